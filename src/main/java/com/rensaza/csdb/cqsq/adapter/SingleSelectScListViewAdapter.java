/*
 * Builds sclist_item rows from maps keyed ZB_MC, THEME_MC, XZQH_MC and THEME_TYE, and keeps one
 * selection flag per row. The public showRadio field decides which of two icons each row shows.
 * setchecked, setAllUnChecked and checkedChange change the flags, and getView reads them when it
 * draws a row. Callers can also reach the flag list itself through getHasChecked. setDataSource
 * swaps the rows but not the flags; getView adds a flag when it draws a row past the end.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import java.util.ArrayList;
import java.util.Map;

public class SingleSelectScListViewAdapter extends SimpleAdapter {

	// 上下文
	private Context context = null;
	/**
	 * True shows the selectIcon image and hides the XXXXX image; false does the reverse.
	 */
	public boolean showRadio = false;
	private ArrayList<Map<String, String>> listItems;// 整个列表的信息
	private LayoutInflater listContainer;// 视图容器
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();

	// 自定义控件集合
	public final class ZdListItemView {
		public TextView zb_mc;
		public TextView theme_xzqh_mc;
		public LinearLayout zb_list_item;
		public RadioButton zb_radioButton;
	}

	public SingleSelectScListViewAdapter(Context context,
			ArrayList<Map<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;

		if (hasChecked.size() != 0) {
			for (int i = hasChecked.size() - 1; i < getCount(); i++) {
				hasChecked.add(false);// 添加一个记录项的点击状态hasChecked

			}
		} else {
			for (int i = 0; i < getCount(); i++) {
				hasChecked.add(false);
			}
		}

	}

	public void setListItem(ArrayList<Map<String, String>> listItem) {
		this.listItems = listItem;
	}

	/**
	 * Returns the live list, so the caller's changes alter what getView draws next.
	 */
	public ArrayList<Boolean> getHasChecked() {
		return hasChecked;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 记录当前点击radioButton的position
		final int selectID = position;

		ZdListItemView listItemView;

		listItemView = new ZdListItemView();
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(R.layout.sclist_item, null);

		listItemView.zb_mc = (TextView) convertView.findViewById(R.id.sczb_mc);
		listItemView.theme_xzqh_mc = (TextView) convertView
				.findViewById(R.id.sc_zd1);
		listItemView.zb_radioButton = (RadioButton) convertView
				.findViewById(R.id.sc_radioButton);
		ImageView iv = (ImageView)convertView.findViewById(R.id.XXXXX);//收藏单选按钮
		ImageView select_iv = (ImageView)convertView.findViewById(R.id.selectIcon);//选择单选按钮
		listItemView.zb_list_item = (LinearLayout) convertView
				.findViewById(R.id.sc_list_item);

		// 获取指标名称
		String zbmc = listItems.get(position).get("ZB_MC");
		// 获取主题名称
		String themeMc = listItems.get(position).get("THEME_MC");
		// 获取行政区划名称
		String xzqhMc = listItems.get(position).get("XZQH_MC").replaceAll("\\s", "");
		String themeTypeStr;
		// THEME_TYE must be present; "1" gives the 年度 label and any other value gives 进度.
		if (listItems.get(position).get("THEME_TYE").equals("1")) {
			themeTypeStr = "年度";
		} else {
			themeTypeStr = "进度";
		}

		// 设置内容
		listItemView.zb_mc.setText(zbmc);
		listItemView.theme_xzqh_mc.setText(themeTypeStr + ">" + themeMc + ">"
				+ xzqhMc);

		// A position past the end of the flags is drawn unselected and appends one false flag;
		// with 3 flags, position 3 adds a fourth.
		if (selectID + 1 > hasChecked.size()) {
			listItemView.zb_radioButton.setChecked(false);
			select_iv.setImageResource(R.drawable.btn_unselect);
			hasChecked.add(false);
		} else {
			// A false flag changes nothing, so the row keeps the layout's initial image and an
			// unchecked radio button.
			if (hasChecked.get(selectID)) {
				select_iv.setImageResource(R.drawable.btn_select);
				listItemView.zb_radioButton.setChecked(true);
			}
		}
		
		if (showRadio) {
			select_iv.setVisibility(View.VISIBLE);// 选择单选按钮
			iv.setVisibility(View.GONE);// 收藏单选按钮
		} else {
			select_iv.setVisibility(View.GONE);// 选择单选按钮
			iv.setVisibility(View.VISIBLE);// 收藏单选按钮
		}
		convertView.setTag(listItemView);
		return convertView;
	}

	/**
	 * @Description:设置点击的radiobutton(点击一个,其他的即便是已点击过,都再次设置false.只能有一个点击item)
	 */
	public void setchecked(int checkedID) {
		// checkedID must be -1 or below the flag count, or ArrayList.set throws.
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID == -1)
			return;
		else
			hasChecked.set(checkedID, true);
	}
	
	/**
	 * @Description:将所有记录项设置为未选中
	 */
	public void setAllUnChecked() {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
	}

	/**
	 * @Description:返回无论是否点击记录的状态
	 */
	public boolean hasChecked(int checkedID) {
		// Throws if checkedID is outside the flag list.
		return hasChecked.get(checkedID);
	}

	public void setDataSource(ArrayList<Map<String, String>> datas) {
		// The flags are not reset, so selections keep their old indices against the new rows.
		listItems = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * @Description:切换选中状态
	 */
	public void checkedChange(int position) {
		// Flips one flag and leaves the others, so unlike setchecked it can leave several rows
		// selected.
		this.hasChecked.set(position, !hasChecked.get(position));
	}
}
