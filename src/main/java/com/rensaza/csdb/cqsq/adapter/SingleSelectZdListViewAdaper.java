/*
 * Builds firstzd rows from maps keyed theme_mc, each showing a theme name and a radio button. When
 * the SharedPreferences file named by zt_icon_sp has isMemory set to "yes", the row also shows an
 * icon whose drawable name is stored under that theme name. One flag per row sets the radio
 * button's checked state when the row is drawn. setchecked keeps a single selection and hasChecked
 * reads it. setDataSource swaps the rows without touching the flags.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.HashMap;

public class SingleSelectZdListViewAdaper extends SimpleAdapter {
	/**
	 * Compared with the stored isMemory value; NO is the default when the key is absent.
	 */
	static String YES = "yes";
	static String NO = "no";
	// 上下文
	private Context context = null;
	private ArrayList<HashMap<String, String>> listItems;// 整个列表的信息
	private LayoutInflater listContainer;// 视图容器
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
	/**
	 * sp and isMemory are reloaded on each getView call, so they hold whatever the last drawn row
	 * read.
	 */
	protected SharedPreferences sp = null;// SharedPreferences对象
	protected String isMemory = "";

	// 自定义控件集合
	public final class ZdListItemView {
		public ImageView zd_icon;
		public TextView firstzd_mc;
		public LinearLayout zd_list_item;
		public RadioButton firstzd_radioButton;
	}

	public SingleSelectZdListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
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

	public void setListItem(ArrayList<HashMap<String, String>> listItem) {
		this.listItems = listItem;
	}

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

		ZdListItemView listItemView = null;
		convertView = null;
		if (convertView == null) {

			listItemView = new ZdListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.firstzd, null);

			listItemView.zd_icon = (ImageView) convertView
					.findViewById(R.id.zd_icon);
			listItemView.firstzd_mc = (TextView) convertView
					.findViewById(R.id.firstzd_mc);
			listItemView.firstzd_radioButton = (RadioButton) convertView
					.findViewById(R.id.firstzd_radioButton);
			listItemView.zd_list_item = (LinearLayout) convertView
					.findViewById(R.id.firstzd_list_item);

			// A position past the end of the flags appends one false flag; a stored false leaves
			// the radio button in its layout state.
			if (selectID + 1 > hasChecked.size()) {
				listItemView.firstzd_radioButton.setChecked(false);
				hasChecked.add(false);
			} else {
				if (hasChecked.get(selectID)) {
					listItemView.firstzd_radioButton.setChecked(true);
				}
			}

			convertView.setTag(listItemView);
		}

		// 根据主题名称动态设置图片
		String ztFileName = context.getResources().getString(R.string.zt_icon_sp);

		// Preferences are read per row, so a changed stored icon shows the next time that row is
		// drawn.
		sp = context.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		if (sp != null && isMemory.equals(YES)) {
			// With no name stored for the theme, the icon name falls back to the zt_dqsczz_icon
			// string.
			String imgname = sp.getString(listItems.get(position).get("theme_mc"),"");
			if(imgname.equals("")){
				imgname = context.getResources().getString(R.string.zt_dqsczz_icon);
			}
			// Resolves the stored name to a drawable id by name.
			int imgid = context.getResources().getIdentifier(imgname,"drawable", "com.rensaza.csdb.cqsq");
			listItemView.zd_icon.setImageResource(imgid);
		}

		// 获取主题名称
		String themeMc = listItems.get(position).get("theme_mc");
		// 设置内容
		listItemView.firstzd_mc.setText(themeMc);
		return convertView;
	}

	/**
	 * @Description:设置点击的radiobutton(点击一个,其他的即便是已点击过,都再次设置false.只能有一个点击item)
	 */
	public void setchecked(int checkedID) {
		// Clears every flag, then sets only checkedID; -1 leaves none selected, and other values
		// must be below the flag count.
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID == -1)
			return;
		else
			hasChecked.set(checkedID, true);
	}

	/**
	 * @Description:返回无论是否点击记录的状态
	 */
	public boolean hasChecked(int checkedID) {
		// Throws if checkedID is outside the flag list.
		return hasChecked.get(checkedID);
	}

	public void setDataSource(ArrayList<HashMap<String, String>> datas) {
		// Flags keep their old indices; getView adds missing ones as rows past their end are
		// drawn.
		listItems = datas;
		notifyDataSetChanged();
	}
}
