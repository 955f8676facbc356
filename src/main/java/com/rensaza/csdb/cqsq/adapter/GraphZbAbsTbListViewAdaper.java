/*
 * List adapter for rows with "bgq_mc", "jdl_value" and "tb_value" entries. The tb value is
 * coloured by its sign. A parallel Boolean list, hasChecked, marks at most one highlighted row:
 * getView paints that row blue and the others white. setchecked moves the mark, and setDataSource
 * replaces the rows and resets every flag. setchecked does not request a redraw, so the new
 * highlight appears only when rows are next rebuilt.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphZbAbsTbListViewAdaper extends SimpleAdapter {

	private LayoutInflater listContainer;			// 视图容器
	private ArrayList<HashMap<String, String>> listItems;	// 存放视图集合
	private Context context;
	/**
	 * There is one flag per row, indexed by position. It is sized in the constructor and
	 * setDataSource, and getView also extends it.
	 */
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();

	public final class ZdListItemView { // 自定义控件集合
		public TextView bgq_mc;
		public TextView jdl_tv;
		public TextView tb_tv;
	}

	public GraphZbAbsTbListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		// This logs at error level on every construction.
		Log.e("GraphZbListViewAdaper....", "init......");
		this.context = context;
		// 创建视图容器并设置上下文
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		// getCount reads listItems, so this loop must run after the assignment above.
		for (int j = 0; j < this.getCount(); j++) {
			hasChecked.add(false);
		}
	}

	public void setListItem(ArrayList<HashMap<String, String>> data) {
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ZdListItemView listItemView = new ZdListItemView();
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(R.layout.graph_zb_abs_tb_list_item, null);
		// 自定义控件集合
		listItemView.bgq_mc = (TextView) convertView.findViewById(R.id.bgq_tv);
		listItemView.jdl_tv = (TextView) convertView.findViewById(R.id.jdl_tv);
		listItemView.tb_tv = (TextView) convertView.findViewById(R.id.tb_tv);

		// When the position is past the end of the flags, a single false flag is appended and no
		// background is set, so the row keeps its layout default. For example, with 3 flags and
		// position 3, a fourth flag is added.
		if (position + 1 > hasChecked.size()) {
			hasChecked.add(false);
		} else if (hasChecked.get(position)) {
			convertView.setBackgroundResource(R.color.blue);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		// 设置控件集到convertView
		convertView.setTag(listItemView);
		listItemView.bgq_mc.setText(listItems.get(position).get("bgq_mc"));
		listItemView.jdl_tv.setText(listItems.get(position).get("jdl_value"));
		
		String tbValue = listItems.get(position).get("tb_value");
		// "-" is shown in grey. Any other value must parse as a double or a NumberFormatException
		// is thrown. "3.2" shows as "+3.2" in red, "-1.5" shows unchanged in green, and exactly
		// zero shows unchanged in the layout's colour.
		if (tbValue.equals("-")) {
			listItemView.tb_tv.setTextColor(Color.parseColor("#333333"));
			listItemView.tb_tv.setText(tbValue);
		} else if (Double.parseDouble(tbValue) > 0) {
			listItemView.tb_tv.setTextColor(Color.parseColor("#ff0000"));
			// The "+" sign is added only for positive values; negative values already carry their
			// own "-".
			listItemView.tb_tv.setText("+" + listItems.get(position).get("tb_value"));
		} else if (Double.parseDouble(tbValue) < 0) {
			listItemView.tb_tv.setTextColor(Color.parseColor("#00bc1f"));
			listItemView.tb_tv.setText(listItems.get(position).get("tb_value"));
		} else {
			listItemView.tb_tv.setText(tbValue);
		}
		return convertView;
	}

	/**
	 * All flags are cleared first, so at most one row stays marked. Passing -1 only clears. Any
	 * other index must be below the flag count, or set throws IndexOutOfBoundsException.
	 */
	public void setchecked(int checkedID) {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID != -1) {
			hasChecked.set(checkedID, true);
		}

	}

	/**
	 * 刷新listview显示
	 * 
	 * @param arrayList
	 */
	public void setDataSource(ArrayList<HashMap<String, String>> arrayList) {
		this.listItems = arrayList;
		// One cleared flag per new row, so setchecked can mark any of them.
		hasChecked.clear();
		for (int j = 0; j < this.getCount(); j++) {
			hasChecked.add(false);
		}
		this.notifyDataSetChanged();
	}

}
