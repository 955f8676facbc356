/*
 * List adapter for rows whose "ZB_MC" value is shown as text, each with a two-step delete. Tapping
 * the delete button reveals that row's confirm button, and tapping confirm passes the row position
 * to the hosting context's DeleteZxfbZbListener. The fields showRadio and confirmPosition remember
 * which row is awaiting confirmation, so that a rebuilt row keeps its confirm button.
 * setDataSource swaps in a new list and triggers a redraw.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.utils.DeleteZxfbZbListener;

import java.util.ArrayList;
import java.util.Map;

public class AddJdZbListViewAdaper extends SimpleAdapter {

	private LayoutInflater		listContainer;			// 视图容器
	private ArrayList<Map<String, String>> listItems;	// 存放视图集合
	private Context				context;
	/**
	 * This is true from a delete tap until a confirm tap. It is public and is also exposed through
	 * getRadio.
	 */
	public boolean				showRadio	= false;
	private int					confirmPosition	= -1;	// 显示确认删除按钮的行
	private DeleteZxfbZbListener deleteZbListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 * @param from
	 * @param to
	 */
	public AddJdZbListViewAdaper(Context context, ArrayList<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		// 创建视图容器并设置上下文
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		// The context must implement DeleteZxfbZbListener; otherwise this cast throws
		// ClassCastException and the adapter cannot be built.
		deleteZbListener = (DeleteZxfbZbListener) context;
	}

	public void setListItem(ArrayList<Map<String, String>> data) {
		this.listItems = data;
	}

	@Override
	public int getCount() {
		// The count follows listItems rather than the superclass data, so after setDataSource or
		// setListItem it tracks the new list.
		return listItems.size();// 返回数组的长度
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ZdListItemView listItemView = new ZdListItemView();
		// 获取list_item布局文件的视图
		// 自定义控件集合
		convertView = listContainer.inflate(R.layout.add_zb_list_item, null);
		// A fresh row is inflated on every call, so visibility changes made directly on an older
		// row view are lost. Only showRadio and confirmPosition carry the confirm state across
		// rebuilds.
		listItemView.zb_mc = (TextView) convertView.findViewById(R.id.zb_tv);
		listItemView.delete_iv = (Button) convertView.findViewById(R.id.deleteNdImage);
		listItemView.zb_mc = (TextView) convertView.findViewById(R.id.zb_tv);
		listItemView.comfirm_delete_iv = (Button) convertView
				.findViewById(R.id.comfirmDeleteNdImage);
		// 设置控件集到convertView
		convertView.setTag(listItemView);

		listItemView.zb_mc.setText(listItems.get(position).get("ZB_MC"));
		// Only the row whose delete button was tapped keeps its confirm button when rebuilt.
		if (!showRadio || position != confirmPosition) {
			listItemView.comfirm_delete_iv.setVisibility(View.INVISIBLE);
		}

		listItemView.delete_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button is found through the delete button's parent, so both buttons
				// must sit directly in the same parent layout.
				Button deleteImage = (Button)
						((View) v.getParent()).findViewById(R.id.comfirmDeleteNdImage);
				deleteImage.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				showRadio = true;
				confirmPosition = position;
			}
		});

		listItemView.comfirm_delete_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the adapter position is handed over; the listener owns removing the data
				// and refreshing. confirmPosition is left as it is, but it has no effect while
				// showRadio is false.
				deleteZbListener.onDeleteZb(position);
				showRadio = false;
			}
		});
		return convertView;
	}

	/**
	 * 刷新listview显示
	 * 
	 * @param arrayList
	 */
	public void setDataSource(ArrayList<Map<String, String>> arrayList) {
		this.listItems = arrayList;
		this.notifyDataSetChanged();
	}

	public Boolean getRadio() {
		return showRadio;
	}

	final public class ZdListItemView { // 自定义控件集合
		public Button	comfirm_delete_iv;
		public Button	delete_iv;
		public TextView	zb_mc;

	}

}
