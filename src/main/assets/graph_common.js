// 柱状图、折线图共用：读取 GraphLayout 通过 addJavascriptInterface 注入的对象（toString 取值，单位为设备像素），准备画布
function val(name, def) {
	try { var s = window[name].toString(); return s === '' ? def : s; } catch (e) { return def; }
}
function num(name, def) { var n = parseFloat(val(name, '')); return isNaN(n) ? def : n; }
var dpr = window.devicePixelRatio || 1;
var W = num('widthObj', window.innerWidth * dpr), H = num('heightObj', window.innerHeight * dpr);
var fs = num('fontSizeObj', 12 * dpr), lw = num('lineWidthObj', 2 * dpr), pr = num('pointRadiusObj', 4 * dpr);
var mTop = num('xLabelMarginTopObj', 16 * dpr), step = Math.max(1, Math.round(num('xLabelStepObj', 1)));
var move = num('xLabelMoveDistanceObj', 10 * dpr);
var data = [], labels = [];
try { data = (new Function('return ' + val('resultDataObj', '{data:[]}')))().data || []; } catch (e) {}
labels = val('xAxisDataObj', '').split('@');
var cv = document.getElementById('c'), g = cv.getContext('2d');
cv.width = W; cv.height = H; cv.style.width = (W / dpr) + 'px'; cv.style.height = (H / dpr) + 'px';
g.font = fs + 'px sans-serif';
var vs = data.filter(function (v) { return v !== null && v !== undefined; });
