/*
 * Backs a single-choice list: each row is inflated from the zxfb_firstzd layout, shows its
 * "theme_mc" value, and sets its radio button from a parallel list of boolean flags called
 * hasChecked. Callers mark a row with setchecked, read the flags with getHasChecked or hasChecked,
 * and swap the data with setDataSource, which also redraws the list. The row count comes from
 * listItems, so the flags and the data rows line up by position.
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

public class ZxfbSingleSelectZdListViewAdaper extends SimpleAdapter {

    static String YES = "yes";
    static String NO = "no";
    // 填充数据的list
    private ArrayList<HashMap<String, String>> listItems;
    // 布局装载器对象
    private LayoutInflater listContainer;
    // 记录每一项radiobutton的选中状态
    private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
    // 设置应用程序首选项的sharedpreferences对象
    protected SharedPreferences sp = null;
    // 判断boolean值
    protected String isMemory = "";
    private Context context;

    public ZxfbSingleSelectZdListViewAdaper(Context context,
                                            ArrayList<HashMap<String, String>> listItems, int resource,
                                            String[] from, int[] to) {
        super(context, listItems, resource, from, to);
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        // 对hasChecked进行填充
        // 判断hasChecked是否有内容，用来同步单选按钮的选择
        if (this.hasChecked.size() != 0) {
            for (int i = hasChecked.size() - 1; i < this.getCount(); i++) {
                this.hasChecked.add(false);
            }
        } else {
            // The flag list is still empty here, so this adds one false per item; for example,
            // three items give [false, false, false].
            for (int i = 0; i < this.getCount(); i++) {
                this.hasChecked.add(false);
            }
        }
    }

    public void setListItem(ArrayList<HashMap<String, String>> listItems) {
        this.listItems = listItems;
    }

    public ArrayList<Boolean> getHasChecked() {
        return hasChecked;
    }

    @Override
    public int getCount() {
        // Counts the rows held in this class, not in SimpleAdapter, so setListItem and
        // setDataSource change the count.
        return listItems.size();// 返回数组的长度
    }

    /**
     * 以下get方法直接由adapter管理类来处理，在此方法里面不设置返回值
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int selectID, View convertView, ViewGroup parent) {
        // 每次都重新创建视图，不复用convertView
        ZdListItemView listItemView = new ZdListItemView();// 创建一个视图容器对象

        // 获取list_item布局文件的视图
        convertView = listContainer.inflate(R.layout.zxfb_firstzd, null);

        // 获取控件对象
        listItemView.zd_icon = (ImageView) convertView.findViewById(R.id.zd_icon);
        listItemView.firstzd_mc = (TextView) convertView.findViewById(R.id.firstzd_mc);
        listItemView.firstzd_radioButton = (RadioButton) convertView.findViewById(R.id.firstzd_radioButton);
        listItemView.zd_list_item = (LinearLayout) convertView
                .findViewById(R.id.firstzd_list_item);


        // 设置radiobutton的状态
        if ((selectID + 1) > hasChecked.size()) {
            listItemView.firstzd_radioButton.setChecked(false);
            hasChecked.add(false);
        } else {
            if (hasChecked.get(selectID)) {
                listItemView.firstzd_radioButton.setChecked(true);
            }
        }


        convertView.setTag(listItemView);

        listItemView.firstzd_mc.setText(listItems.get(selectID).get("theme_mc"));

        return convertView;
    }

    // 单选按钮的逻辑
    public void setchecked(int checkedID) {

        // Clears every flag first, so at most one row stays checked. An ID of -1 leaves every row
        // unchecked, and an index at or past the flag count makes ArrayList.set throw.
        for (int i = 0; i < this.hasChecked.size(); i++) {
            hasChecked.set(i, false);
        }
        if (checkedID != -1) {
            hasChecked.set(checkedID, true);
        }
    }

    public boolean hasChecked(int checkedID) {
        return hasChecked.get(checkedID);
    }

    /**
     * Replaces the rows without touching hasChecked. Rows beyond the old flag count get their
     * flags later, in getView.
     */
    public void setDataSource(ArrayList<HashMap<String, String>> list) {
        this.listItems = list;
        super.notifyDataSetChanged();
    }

    public final class ZdListItemView { // 自定义控件集合
        public ImageView zd_icon;
        public TextView firstzd_mc;
        public RadioButton firstzd_radioButton;
        public LinearLayout zd_list_item;
    }

}
