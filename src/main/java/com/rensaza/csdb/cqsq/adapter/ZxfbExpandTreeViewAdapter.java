/*
 * Groups a flat list of indicator maps by their category_mc value into a two-level expandable list
 * and tracks which indicators the user checks. setDataSource fills group with category names in
 * first-seen order and child with each name's list of maps; getSelected and the group and child
 * callbacks read both by position. Check state lives in three maps: hasSelectedZbHs, supplied by
 * setSelectedZbHs and read to draw each radio button, and selectedZbHs and unSelectedZbHs, created
 * by clearZbSelectState, which record ids checked and unchecked since then. Both setters must run
 * before a row with ZB_ID is shown or tapped, because getChildView and its listeners use all three
 * maps without null checks.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新发布指标选择页面左侧可展开指标目录区展示指标适配器
 */
public class ZxfbExpandTreeViewAdapter extends BaseExpandableListAdapter {

    /**
     * Category names, each listed once in order of first appearance; setDataSource replaces the
     * list rather than appending to it.
     */
    public List group = new ArrayList();
    
    public static final String KEY_NAME = "category_mc";
    public static final String CHILD_NAME = "ZB_MC";
    
    public static final int DEFAULT_ITEM_COLOR = 0xffffff;

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's own map, held by reference, so taps that add or remove ids change the
     * caller's map directly.
     */
    private Map<String, Map<String, String>> hasSelectedZbHs;
    /**
     * Maps ids checked since the last clearZbSelectState to their row maps; unSelectedZbHs maps
     * ids unchecked since then to themselves.
     */
    private Map<String, Map<String, String>> selectedZbHs;
    private Map<String, String> unSelectedZbHs;
    private ArrayList<Map<String, String>> select_zb_list;

    /**
     * Maps each category name to the list of row maps that carry it, in input order.
     */
    private Map child = new HashMap();
    
    private int groupIndex = -1;
    private int childIndex = -1;
    protected SharedPreferences sp = null;
    static String YES = "yes";
    static String NO = "no";
    protected String isMemory = "";

    public ZxfbExpandTreeViewAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndexes(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        notifyDataSetChanged();
    }

    /**
     * Rows with categories A, B, A give group [A, B], with child A holding rows 1 and 3 and child
     * B holding row 2.
     */
    public void setDataSource(List list) {
        group = new ArrayList();
        child = new HashMap();
        String dczd_mc;
        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            dczd_mc = (String) map.get(KEY_NAME);
            if (group.indexOf(dczd_mc) == -1) {
                List temp = new ArrayList();
                temp.add(map);
                child.put(dczd_mc, temp);
                group.add(dczd_mc);
            } else {
                ((List) (child.get(dczd_mc))).add(map);
            }
        }
        notifyDataSetChanged();
    }

    // 清除左侧选中状态
    public void clearZbSelectState() {
        // Clearing keeps the same instances, so maps previously returned by getSelectedZbHs and
        // getUnSelectedZbHs are emptied too instead of going stale.
        if (unSelectedZbHs == null) {
            unSelectedZbHs = new HashMap<String, String>();
        } else {
            unSelectedZbHs.clear();
        }

        if (selectedZbHs == null) {
            selectedZbHs = new HashMap<String, Map<String, String>>();
        } else {
            selectedZbHs.clear();
        }

    }

    /**
     * Returns id, name and category in that order; a position past the end of either list throws
     * IndexOutOfBoundsException.
     */
    public String[] getSelected(int groupPosition, int childPosition) {
        String key_name = (String) group.get(groupPosition);
        List list = (List) child.get(key_name);
        Map vo = (Map) list.get(childPosition);
        String args[] = { (String) vo.get("ZB_ID"), (String) vo.get("ZB_MC"), key_name };
        return args;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself, not the row map; callers use getSelected to get at
        // the data.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        View myView = null;
        if (convertView == null) {
            myView = inflater.inflate(R.layout.zxfb_expand_child_item, null);
        } else {
            myView = convertView;
        }

        TextView textview = (TextView) myView.findViewById(R.id.TextView001);
        final String bgq_dm = (String) group.get(groupPosition);
        final Map<String, String> vo = (Map<String, String>) ((List) (child.get(bgq_dm))).get(childPosition);
        textview.setText(vo.get(CHILD_NAME));

        final RadioButton radioBtn = (RadioButton) myView.findViewById(R.id.zxfb_radio_btn);
        final LinearLayout tvLyaout = (LinearLayout) myView.findViewById(R.id.LinearLayoutc02);

        // Only rows with a ZB_ID become checkable; the button's state is redrawn from
        // hasSelectedZbHs every time the view is bound.
        if (vo.containsKey("ZB_ID")) {
            final String zb_id = vo.get("ZB_ID").toString();
            if (hasSelectedZbHs.containsKey(zb_id)) {
                radioBtn.setChecked(true);
            } else {
                radioBtn.setChecked(false);
            }
            
            // Checking or unchecking keeps the three maps consistent. If id 7 starts in
            // hasSelectedZbHs, unchecking it removes it there and from selectedZbHs and records it
            // in unSelectedZbHs; checking it again restores it to hasSelectedZbHs, adds it to
            // selectedZbHs and drops it from unSelectedZbHs.
            textview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (radioBtn.isChecked()) {
		                radioBtn.setChecked(false);
		                hasSelectedZbHs.remove(zb_id);
		                selectedZbHs.remove(zb_id);
		                if (!unSelectedZbHs.containsKey(zb_id)) {
		                    unSelectedZbHs.put(zb_id, zb_id);
		                }
		            } else {
		                radioBtn.setChecked(true);
		                hasSelectedZbHs.put(zb_id, vo);
		                if (!selectedZbHs.containsKey(zb_id)) {
		                    selectedZbHs.put(zb_id, vo);
		                }
		
		                if (unSelectedZbHs.containsKey(zb_id)) {
		                    unSelectedZbHs.remove(zb_id);
		                }
		            }
				}
			});
            
            // The button has already checked itself when this runs, so the id's stored state tells
            // a checking tap from an unchecking one.
            radioBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (hasSelectedZbHs.containsKey(zb_id)) {
		                radioBtn.setChecked(false);
		                hasSelectedZbHs.remove(zb_id);
		                selectedZbHs.remove(zb_id);
		                if (!unSelectedZbHs.containsKey(zb_id)) {
		                    unSelectedZbHs.put(zb_id, zb_id);
		                }
		            } else {
		                radioBtn.setChecked(true);
		                hasSelectedZbHs.put(zb_id, vo);
		                if (!selectedZbHs.containsKey(zb_id)) {
		                    selectedZbHs.put(zb_id, vo);
		                }
		
		                if (unSelectedZbHs.containsKey(zb_id)) {
		                    unSelectedZbHs.remove(zb_id);
		                }
		            }
				}
			});

            // The surrounding layout toggles the same way as the text, so a tap anywhere on the
            // row counts.
            tvLyaout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioBtn.isChecked()) {
                        radioBtn.setChecked(false);
                        hasSelectedZbHs.remove(zb_id);
                        selectedZbHs.remove(zb_id);
                        if (!unSelectedZbHs.containsKey(zb_id)) {
                            unSelectedZbHs.put(zb_id, zb_id);
                        }
                    } else {
                        radioBtn.setChecked(true);
                        hasSelectedZbHs.put(zb_id, vo);
                        if (!selectedZbHs.containsKey(zb_id)) {
                            selectedZbHs.put(zb_id, vo);
                        }

                        if (unSelectedZbHs.containsKey(zb_id)) {
                            unSelectedZbHs.remove(zb_id);
                        }
                    }
                }

            });
        } else {
            // A recycled view drops the previous row's check state and listeners.
            radioBtn.setChecked(false);
            // Without clearing, a row lacking ZB_ID would keep the listeners a recycled view
            // captured for another indicator.
            textview.setOnClickListener(null);
            radioBtn.setOnClickListener(null);
            tvLyaout.setOnClickListener(null);
        }

        return myView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group name comes from setDataSource with at least one row, so the lookup always
        // finds a list.
        String bgq_dm = (String) group.get(groupPosition);
        return ((List) (child.get(bgq_dm))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View myView = null;
        if (convertView == null) {
            myView = inflater.inflate(R.layout.secondzd, null);
        } else {
            myView = convertView;
        }
        TextView textview = (TextView) myView.findViewById(R.id.TextView01);
        textview.setText((String) group.get(groupPosition));

        ImageView imageView = (ImageView) myView.findViewById(R.id.expand_image);
        // The arrow points down for an expanded group and right for a collapsed one.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.expandlist_icon_down);
        } else {
            imageView.setImageResource(R.drawable.expandlist_icon_right);
        }

        return myView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 设置已经选中指标
     */
    public void setSelectedZbHs(Map<String, Map<String, String>> selectedZbHs) {
        // Stores the reference rather than a copy, which is why check state survives rebinds and
        // shows up in the caller's map.
        hasSelectedZbHs = selectedZbHs;
    }

    public Map<String, Map<String, String>> getSelectedZbHs() {
        return selectedZbHs;
    }

    public Map<String, String> getUnSelectedZbHs() {
        return unSelectedZbHs;
    }

}
