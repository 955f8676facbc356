/*
 * Turns a JSON array of indicator objects into ready-made display rows and binds them to a
 * three-cell list item. buildData keeps each source JSONObject in jsonValueList and, at the same
 * index, a RowValues built by extractRowValues. That method reads the name, the absolute value,
 * its unit and the tongbi value, then hands them to three process methods that fill in text,
 * colors, gravity and size. getView only copies those fields onto recycled TextViews and passes
 * taps on any cell to the host context, which must implement OnZxfbItemClickListener. Until
 * buildData runs, getCount reports zero.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.OnZxfbItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 最新发布 数据指标列表 适配器
 */
public class ZxfbAdapter extends BaseAdapter {

	public static final int ROW_TYPE_NORMAL = 1;
	public static final int ROW_TYPE_BLANK = 2;
	
	/**
	 * Shown in a cell that has no value: an empty name, an absolute value that filters down to
	 * empty or "-", or a tongbi value that is missing, empty or "-".
	 */
	public static final String NO_DATA_FLAG = "--";
	
	/**
	 * Heights are in dp and go through dip2px; only the name TextView gets rowHeight, and the row
	 * wraps around it.
	 */
	public static final int NORMAL_ROW_HEIGHT = 28;
	public static final int BLANK_ROW_HEIGHT = 6;
	
	private Context context;
	private LayoutInflater mInflater;
	private OnZxfbItemClickListener zxfbClickListener;
	
	/**
	 * Holds the raw source objects at the same indexes as rowValuesList, so a position from a
	 * click can be mapped back to its record through getJsonItem or getZbJsonList.
	 */
	private List<JSONObject> jsonValueList;
	private List<RowValues> rowValuesList;
	/**
	 * Formats positive and zero tongbi doubles with exactly one decimal place and no grouping.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Matches every character that is not a digit, space, dot or minus sign; filterUnNumber
	 * deletes these.
	 */
	private final Pattern unNumberPattern = Pattern.compile("[^0-9 .-]");
	private final Pattern pattern2 = Pattern.compile("[0-9 . -]");
	/**
	 * Read once here; processIndicatrixName uses it to choose 14 sp below DENSITY_XHIGH and 15 sp
	 * at or above it.
	 */
	private int densityDpi;
	
	public ZxfbAdapter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The cast fails with ClassCastException at construction if the context does not implement
		// OnZxfbItemClickListener.
		zxfbClickListener = (OnZxfbItemClickListener)context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
	}
	
	/**
	 * @description 构建数据
	 * @param originalDataArray
	 */
	public void buildData(JSONArray originalDataArray){
		// Null or empty input leaves rowValuesList null, so getCount() returns 0 and getView binds
		// nothing, and empties jsonValueList, so no earlier row is read or saved again.
		if (originalDataArray == null || originalDataArray.length() == 0){
			rowValuesList = null;
			jsonValueList = new ArrayList<JSONObject>();
			return;
		}
		
		rowValuesList = new ArrayList<RowValues>();
		jsonValueList = new ArrayList<JSONObject>();
		
		// An element that fails in get() is skipped in both lists, so their indexes stay aligned
		// and getView's position matches getJsonItem's.
		for (int i = 0; i < originalDataArray.length(); i++) {
			try {
				JSONObject originalData = (JSONObject) originalDataArray.get(i);
				jsonValueList.add(originalData);
				RowValues rowValues = extractRowValues(originalData);
				rowValuesList.add(rowValues);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		return rowValuesList == null ? 0 : rowValuesList.size();
	}

	@Override
	public Object getItem(int position) {
		return rowValuesList == null ? null : rowValuesList.get(position);
	}
	
	public JSONObject getJsonItem(int position){
		return jsonValueList == null ? null : jsonValueList.get(position);
	}
	
	public List<JSONObject> getZbJsonList(){
		return jsonValueList;
	}

	/**
	 * The list does not dispatch row clicks; taps reach the listener only through the three cell
	 * listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null){
            convertView = mInflater.inflate(R.layout.zxfb_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.indicatrixName = (TextView) convertView.findViewById(R.id.indicatrixName);
            viewHolder.indicatrixValueAbs = (TextView) convertView.findViewById(R.id.indicatrixValueAbs);
            viewHolder.indicatrixValueTongbi = (TextView) convertView.findViewById(R.id.indicatrixValueTongbi);
            convertView.setTag(viewHolder);
            
            // Lets a long name scroll inside the fixed height set below, instead of stretching the
            // row.
            viewHolder.indicatrixName.setMovementMethod(ScrollingMovementMethod.getInstance());  
		}else{  
            viewHolder = (ViewHolder) convertView.getTag();  
        }
		
		if (rowValuesList != null){
			RowValues rowValues = rowValuesList.get(position);
			convertView.setBackgroundColor(rowValues.rowBgColor);
			
			// A view inflated with a null parent has no layout params yet, so list params are
			// created; a recycled view is reset to WRAP_CONTENT so the row follows the name cell's
			// height.
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if(null == lp){
            	lp = new AbsListView.LayoutParams(
	                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	            convertView.setLayoutParams(lp);
            }else{
            	convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            
            // Listeners are rebuilt on every bind so the captured position belongs to the row now
            // shown, not the one this recycled view held before.
            viewHolder.indicatrixName.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
			});
            
            viewHolder.indicatrixValueAbs.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
			});
            
            viewHolder.indicatrixValueTongbi.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
			});
            
            viewHolder.indicatrixName.setHeight(rowValues.rowHeight);
            viewHolder.indicatrixName.setText(rowValues.indicatrixName);
            viewHolder.indicatrixName.setTextSize(rowValues.indicatrixTextSize);
            
            viewHolder.indicatrixValueAbs.setText(rowValues.indicatrixAbs);
            viewHolder.indicatrixValueAbs.setTextColor(rowValues.indicatrixAbsTextColor);
            viewHolder.indicatrixValueAbs.setGravity(rowValues.indicatrixAbsGravity);
            
            viewHolder.indicatrixValueTongbi.setText(rowValues.indicatrixTongbi);
            viewHolder.indicatrixValueTongbi.setTextColor(rowValues.indicatrixTongbiTextColor);
		}
		
		return convertView;
	}
	
	/**
	 * @description 取json数据
	 * @param originalData
	 * @return
	 */
	private RowValues extractRowValues(JSONObject originalData){
		RowValues rowValues = new RowValues();
		rowValues.type = ROW_TYPE_NORMAL;
		rowValues.rowBgColor = Color.parseColor("#F5F5F5");
		rowValues.rowHeight = dip2px(context, NORMAL_ROW_HEIGHT);
		
		String indicatrixName = "";
		String indicatrixValueAbs = "";
		Object indicatrixValueTongbi = null;
		String indicatrixAbxMean = "";
		
		try {
			// A missing name makes get() throw before the value pairs are read, so all three cells
			// fall back to "--".
			indicatrixName = (String)originalData.get("indicatrixName"); //指标名称
			// optJSONObject gives null when the key is absent or not an object; the opt/optString
			// calls give null or "" for missing keys, which the process methods treat as no data.
			JSONObject indicatrixNewsValuePairs = originalData.optJSONObject("indicatrixNewsValuePairs");
			if (indicatrixNewsValuePairs != null){
				indicatrixValueAbs = indicatrixNewsValuePairs.optString("indicatrixValueAbs"); //指标绝对值
				indicatrixValueTongbi = indicatrixNewsValuePairs.opt("indicatrixValueTongbi"); //指标同比值
				indicatrixAbxMean = indicatrixNewsValuePairs.optString("indicatrixAbxMean"); //指标绝对值单位
			}
		} catch (JSONException e) {
			Log.e("ZxfbAdapter transformData", "取json数据异常");
		}
		
		//处理指标名称
		processIndicatrixName(rowValues, indicatrixName, indicatrixAbxMean);
		//处理指标绝对值
		processIndicatrixValueAbs(rowValues, indicatrixValueAbs);
		//处理指标同比值
		processIndicatrixValueTongbi(rowValues, indicatrixValueTongbi);
		
		return rowValues;
	}
	
	/**
	 * @description 处理指标名称
	 * @param rowValues
	 * @param indicatrixName
	 * @param indicatrixAbxMean
	 */
	private void processIndicatrixName(RowValues rowValues, String indicatrixName, String indicatrixAbxMean){
		//处理指标名称
		String valueStr = "";
		if (indicatrixName == null || "".equals(indicatrixName)){
			valueStr = NO_DATA_FLAG;
		}else{
			//部分指标预设了绝对量的默认显示数据
			if (indicatrixName.equals(context.getString(R.string.zb_mc_csjmxfjgzs))
					|| indicatrixName.equals(context.getString(R.string.zb_mc_gysczgjjgzs))
					|| indicatrixName.equals(context.getString(R.string.zb_mc_gysczccjgzs))){
				// These three names take the preset default text in parentheses instead of the
				// unit; any other name with unit "U" becomes "Name(U)", and without a unit just
				// "Name".
				valueStr = indicatrixName + "(" + context.getString(R.string.zb_abs_default_value) + ")";
			}else if(!"".equals(indicatrixAbxMean)){
				valueStr = indicatrixName + "(" + indicatrixAbxMean + ")";
			}else{
				valueStr = indicatrixName;
			}
		}
		rowValues.indicatrixName = valueStr;
		rowValues.indicatrixTextSize = densityDpi < DisplayMetrics.DENSITY_XHIGH ? 14 : 15;
	}
	
	/**
	 * @description 处理指标绝对值
	 * @param rowValues
	 * @param indicatrixValueAbs
	 */
	private void processIndicatrixValueAbs(RowValues rowValues, String indicatrixValueAbs){
		//处理指标绝对值
		String filteredValue = filterUnNumber(indicatrixValueAbs);
		// Only digits, spaces, dots and minus signs survive filtering. "1,234.5亿" becomes "1234.5",
		// "-3.2" stays "-3.2", and a lone "-" counts as no data.
		if (!"".equals(filteredValue) && !"-".equals(filteredValue)){
			rowValues.indicatrixAbs = filteredValue;
			// Numbers are right-aligned, while the "--" placeholder is centered.
			rowValues.indicatrixAbsGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		}else{
			rowValues.indicatrixAbs = NO_DATA_FLAG;
			rowValues.indicatrixAbsGravity = Gravity.CENTER;
		}
		
		rowValues.indicatrixAbsTextColor = Color.parseColor("#686868");
	}
	
	/**
	 * @description 处理指标同比值
	 * @param rowValues
	 * @param indicatrixValueTongbi
	 */
	private void processIndicatrixValueTongbi(RowValues rowValues, Object indicatrixValueTongbi){
		//处理指标同比值
		String valuetStr = "";
		boolean noData = false;
		boolean isNegative = false;
		
		if (indicatrixValueTongbi != null){
			// Integers skip formatting: 5 gives "+5", -2 gives "-2" and is flagged negative, and 0
			// gives "0" and is colored as non-negative.
			if (indicatrixValueTongbi instanceof Integer) {
				int value = (Integer)indicatrixValueTongbi;
				if (value > 0){
					valuetStr = "+" + value;
				}else{
					if (value < 0){
						isNegative = true;
					}
					valuetStr = value + "";
				}
			}else if (indicatrixValueTongbi.toString().equals("-") || indicatrixValueTongbi.toString().equals("")){
				noData = true;
			}else{
				// The exact text "0.0" is shown as is; a string "0" instead goes through
				// parseDouble and formats to "0.0", with neither sign branch taken.
				if (indicatrixValueTongbi.toString().equals("0.0")){
					valuetStr = String.valueOf(indicatrixValueTongbi);
				}else{
					// A Double from JSON such as 12.34 is formatted with "0.0" as "+12.3", and 0.5
					// as "+0.5". A negative such as -3.456 is rounded to one decimal as well,
					// Math.round(-34.56) / 10.0, giving "-3.5".
					double value = Double.parseDouble(indicatrixValueTongbi.toString());
					valuetStr = decimalFormat.format(value);
					if (value > 0){
						valuetStr = "+" + valuetStr;
					}else if (value < 0) {
						valuetStr = String.valueOf(Math.round(value * 10) / 10.0);
						isNegative = true;
					}
				}
			}
		}else{
			noData = true;
		}
		
		if (! noData){
			// Negative values get code 2 and the green color, every other value gets code 1 and
			// red, and no data gets code 0 and gray.
			if (isNegative){
				rowValues.indicatrixTongbiBg = 2;
				rowValues.indicatrixTongbiTextColor = context.getResources().getColor(R.color.green);
			}else{
				rowValues.indicatrixTongbiBg = 1;
				rowValues.indicatrixTongbiTextColor = context.getResources().getColor(R.color.red);
			}
		}else{
			valuetStr = NO_DATA_FLAG;
			rowValues.indicatrixTongbiBg = 0;
			rowValues.indicatrixTongbiTextColor = Color.parseColor("#8C8C8C");
		}
		
		rowValues.indicatrixTongbi = valuetStr;
	}
	
	/**
	 * Drops disallowed characters, then trims only the ends: " 12.5 万" gives "12.5", while "1 234"
	 * keeps its inner space.
	 */
	public String filterUnNumber(String str) { 
		Matcher m = unNumberPattern.matcher(str); 
		return m.replaceAll("").trim(); 
	}
	
	class ViewHolder {  
        TextView indicatrixName;  
        TextView indicatrixValueAbs;
        TextView indicatrixValueTongbi;
    } 
	
    //RowType rowValues
	class RowValues{
		int type;
		int rowBgColor;
		int rowHeight;
		//NormalRowValues
		String indicatrixName;
		int indicatrixTextSize;
		String indicatrixAbs;
		int indicatrixAbsGravity;
		int indicatrixAbsTextColor;
    	String indicatrixTongbi;
    	int indicatrixTongbiBg;
    	int indicatrixTongbiTextColor;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 28 dp at density 1.5 gives 42.5,
	 * truncated to 42.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
}
