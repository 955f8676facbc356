/*
 * Expandable-list adapter that groups a flat list of row maps by their "category_mc" value. Group
 * rows show the category name with a down or right arrow, depending on whether the group is
 * expanded. Child rows show each row's "zb_mc". setDataSource rebuilds group (the category names
 * in first-seen order) and child (a map from name to its rows). Every view and count method looks
 * rows up by group name in that pair, and getSelected turns a tapped position back into the row's
 * id, name and category.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandTreeViewAdapter extends BaseExpandableListAdapter
{
	static String YES="yes";
	static String NO="no";
	
	public static final String KEY_NAME = "category_mc"; 
	public static final String CHILD_NAME = "zb_mc";
	
	/**
	 * Each name in group must have a list in child; getChildrenCount and getChildView cast that
	 * list without a null check.
	 */
	public List group = new ArrayList();
	private Map child = new HashMap();
	private Context context;
	public static final int DEFAULT_ITEM_COLOR=0xFFFFFF;
	private LayoutInflater inflater;

	private int groupIndex = -1;
	private int childIndex = -1;
	protected SharedPreferences sp = null;
	protected String isMemory = "";
	
	public ExpandTreeViewAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedIndexes(int group,int child){
		this.groupIndex = group;
		this.childIndex = child;
		this.notifyDataSetChanged();

	}
	/**
	 * Example: rows with categories A, B, A give group [A, B], with child A holding rows 1 and 3
	 * and B holding row 2. The indexOf lookup is linear, so each row scans the names collected so
	 * far.
	 */
	public void setDataSource(List list){

		// New collections are created instead of clearing the old ones, so a list taken earlier
		// from the public group field keeps its old contents.
		group = new ArrayList();
		child = new HashMap();
		for(int i=0;i<list.size();i++){
			Map map = (Map) list.get(i);
			String dczd_mc = (String) map.get(KEY_NAME);
			if(group.indexOf(dczd_mc) == -1){ //如果不存在此key中就进行设置;
				List temp = new ArrayList();
				temp.add(map);
				child.put(dczd_mc, temp);
				group.add(dczd_mc);
			}else{
				((List)child.get(dczd_mc)).add(map);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * This returns {zb_id, zb_mc, category name} for the tapped child. Positions outside the
	 * current data throw IndexOutOfBoundsException.
	 */
	public String[] getSelected(int groupPosition, int childPosition)
	{
		String[] strings =null;
		String key_name = (String) group.get(groupPosition);
		List list = (List) child.get(key_name);
		Map vo = (Map) list.get(childPosition);
		strings = new String[]{(String) vo.get("zb_id"),(String) vo.get("zb_mc"),key_name};
		return strings;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		// This returns the child position itself, not the row map; callers needing row data use
		// getSelected.
		return childPosition;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View myView, ViewGroup parent)
	{
		// A recycled view is reused when one is given, so the child layout must always contain
		// TextView001.
		myView = (myView == null) ? inflater.inflate(R.layout.child, null) : myView;
		TextView textview = (TextView) myView.findViewById(R.id.TextView001);
		
		String bgq_dm = (String) group.get(groupPosition);
		textview.setText((String) ((Map) ((List) child.get(bgq_dm)).get(childPosition)).get(CHILD_NAME));
		return myView;
	}

	public int getChildrenCount(int groupPosition)
	{
		String bgq_dm = (String) group.get(groupPosition);
		return ((List) child.get(bgq_dm)).size();
	}

	public Object getGroup(int groupPosition)
	{
		return group.get(groupPosition);
	}

	public int getGroupCount()
	{
		return group.size();
	}

	public long getGroupId(int groupPosition)
	{
		// The group id is just the position, which is consistent with hasStableIds returning
		// false.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View myView, ViewGroup parent)
	{
		myView = (myView == null) ? inflater.inflate(R.layout.secondzd, null) : myView;
		TextView textview = (TextView) myView.findViewById(R.id.TextView01);
		
		textview.setText((String) group.get(groupPosition));
		
		ImageView imageView = (ImageView) myView.findViewById(R.id.expand_image);
		// The arrow is set on every call because recycled group views may carry the other icon.
		if (isExpanded) {
			imageView.setImageResource(R.drawable.expandlist_icon_down);
		} else {
			imageView.setImageResource(R.drawable.expandlist_icon_right);
		}
		
		return myView;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
