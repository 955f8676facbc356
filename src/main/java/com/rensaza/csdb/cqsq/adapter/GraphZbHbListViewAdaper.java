/*
 * Binds rows of string maps to graph_zb_hb_list_item views, each showing a period name and a ratio
 * value coloured by its sign, and can highlight at most one row in blue. The hasChecked flags are
 * sized to the rows by the constructor and by setDataSource. setchecked changes the flags and
 * getView reads them when it draws a row. setchecked does not notify the list, so callers must
 * refresh it before the new highlight shows.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * function：指标环比对比列表
 * 
 */
public class GraphZbHbListViewAdaper extends SimpleAdapter {

	// 上下文
	private Context context = null;
	private ArrayList<HashMap<String, String>> listItems;// 整个列表的信息
	private LayoutInflater listContainer;// 视图容器
	/**
	 * One flag per row; true means getView paints that row blue, false paints it white.
	 */
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();

	// 自定义控件集合
	public final class ZdListItemView {
		public TextView bgq_mc;
		public TextView hb_tv;
	}

	public GraphZbHbListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器且设置上下文的Inflater
		listItems = data;
		// Creates one false flag per starting row so setchecked can index any of them.
		for (int i = 0; i < getCount(); i++) {
			hasChecked.add(false);
		}
	}

	public void setListItem(ArrayList<HashMap<String, String>> listItem) {
		this.listItems = listItem;
	}

	/**
	 * The count comes from listItems rather than the superclass data, so it follows setListItem
	 * and setDataSource.
	 */
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ZdListItemView listItemView ;
		listItemView = new ZdListItemView();
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(R.layout.graph_zb_hb_list_item,null);

		listItemView.bgq_mc = (TextView) convertView.findViewById(R.id.bgq_tv);
		
		listItemView.hb_tv = (TextView) convertView.findViewById(R.id.hb_tv);

		// A row past the end of the flags gets a new false flag and keeps the layout's own
		// background; only one flag is added per call, so with 3 flags only position 3 is added
		// here.
		if (position + 1 > hasChecked.size()) {
			hasChecked.add(false);
		} else {
			if (hasChecked.get(position)) {
				convertView.setBackgroundResource(R.color.blue);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}
		}

		convertView.setTag(listItemView);
		listItemView.bgq_mc.setText(listItems.get(position).get(
				"bgq_mc"));
		String hbValue = listItems.get(position).get("hb_value");
		// hb_value must be present. "-" is shown as is in grey; anything else must parse as a
		// double. For example "3.2" shows red as "+3.2", "-1.5" shows green, and "0" shows as is.
		if(hbValue.equals("-")){
			listItemView.hb_tv.setTextColor(Color.parseColor("#333333"));
			listItemView.hb_tv.setText(hbValue);
		}
		else if (Double.parseDouble(hbValue) > 0) {
			listItemView.hb_tv.setTextColor(Color.parseColor("#ff0000"));
			listItemView.hb_tv
					.setText("+"+listItems.get(position).get("hb_value"));
		} else if (Double.parseDouble(hbValue) < 0) {
			listItemView.hb_tv.setTextColor(Color.parseColor("#00bc1f"));
			listItemView.hb_tv
					.setText(listItems.get(position).get("hb_value"));
		} else {
			// Zero keeps the layout's default text colour; only positive and negative values are
			// recoloured.
			listItemView.hb_tv.setText(hbValue);
		}
		
		return convertView;
	}

	public void setchecked(int checkedID) {
		// Every flag is cleared before one is set, so at most one row is true. A checkedID of -1
		// leaves none selected, and any other value must be below the flag count.
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID == -1)
			return;
		else
			hasChecked.set(checkedID, true);
	}

	public void setDataSource(ArrayList<HashMap<String, String>> datas) {
		listItems = datas;
		// One cleared flag per new row, so setchecked can mark any of them.
		hasChecked.clear();
		for (int i = 0; i < getCount(); i++) {
			hasChecked.add(false);
		}
		// Runs after the flags are rebuilt, so every row redraws without a highlight.
		notifyDataSetChanged();
	}
}
