/*
 * Shows search hits held in a JSONArray as two-line rows: a name, then a path built from the theme
 * type, theme, category and data type. buildData must run before any rows appear; until then, and
 * after clearSearchResult, the count is zero. A null or empty input becomes a one-row array
 * holding only indicatrixName, set to the "no result" string. getView shows that name and leaves
 * the second line empty.
 */
package com.rensaza.csdb.cqsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.cqsq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter {
	private JSONArray searchResult;
	private LayoutInflater mInflater;
	private Context context;

	public SearchResultAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void buildData(JSONArray originalDataArray) {
		// Null and empty input are treated the same, so the list always shows at least the "no
		// result" row after buildData.
		if (originalDataArray == null || originalDataArray.length() == 0) {
			searchResult = new JSONArray();
			JSONObject rowData = new JSONObject();
			try {
				rowData.put("indicatrixName", context.getResources().getString(R.string.search_no_result));
			} catch (Exception e) {
				e.printStackTrace();
			}
			searchResult.put(rowData);
		} else {
			// Keeps the caller's array itself, so later changes to it appear in the list on the
			// next redraw.
			searchResult = originalDataArray;
		}
	}
	
	public void clearSearchResult() {
		searchResult = null;
	}

	@Override
	public int getCount() {
		// A null array, before buildData or after clearSearchResult, gives an empty list.
		return searchResult==null ? 0 : searchResult.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject item = null;
		// A null array or a position at or past the end returns null instead of throwing.
		if(searchResult!=null && position < searchResult.length()){
			try {
				item = searchResult.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A recycled view reuses the holder stored in its tag, so findViewById runs only once per
		// inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_result_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.indicatrixName = (TextView) convertView.findViewById(R.id.indicatrixName);
			viewHolder.ztSxName = (TextView) convertView.findViewById(R.id.ztSxNameTv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The name is set first, so the "no result" row, which holds only the name, shows it. Every
		// other key read below must exist; a missing one leaves the second line empty.
		viewHolder.ztSxName.setText("");
		try {
			// Removes all whitespace, including inner spaces, so "a b" is shown as "ab".
			String indicatrixMc = searchResult.getJSONObject(position).getString("indicatrixName").replaceAll("\\s", "");
			viewHolder.indicatrixName.setText(indicatrixMc);
			String themeTypeStr;
			// A themeType of "1" picks the search_nd_result label; any other value picks
			// search_jd_result.
			if (searchResult.getJSONObject(position).getString("themeType").equals("1")) {
				themeTypeStr = context.getString(R.string.search_nd_result);
			} else {
				themeTypeStr = context.getString(R.string.search_jd_result);
			}
			String themeName = searchResult.getJSONObject(position).getString("themename");
			String categoryName = searchResult.getJSONObject(position).getString("categoryName");
			String sxName = searchResult.getJSONObject(position).getString("indicatrixDataType");
			// Produces text of the form label>theme>category(type).
			viewHolder.ztSxName.setText(themeTypeStr + ">" + themeName + ">" + categoryName + "(" + sxName + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView indicatrixName;
		TextView ztSxName;
	}
}
