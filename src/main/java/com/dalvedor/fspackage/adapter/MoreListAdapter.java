/*
 * Binds a list of string maps to month rows: getView inflates more_list_item only when no recycled
 * row is passed in, keeps its two views in a ViewHoler tag, then sets the row background by
 * position and the text from the map's "content" value. The adapter keeps the caller's list itself
 * rather than a copy and reads it on every call, so the list must be changed on the UI thread and
 * followed by notifyDataSetChanged.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

import java.util.List;
import java.util.Map;

/**
 * The full list of salary months ("更多"); each map's "content" entry is the month's label.
 */
public class MoreListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;

	public MoreListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so an id points to a different month whenever rows are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		// A null convertView means the list has no row to recycle; otherwise the holder stored in
		// its tag is reused, which avoids repeating findViewById on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.more_list_item, parent, false);
			holder = new ViewHoler();
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.moreRootLayout);
			holder.monthText = (TextView) convertView.findViewById(R.id.monthText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		// Same backgrounds as the wage detail rows: top, middle, bottom. A single row gets the top.
		if (position == 0) {
			holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_top_bg);
		} else if (position == data.size() - 1) {
			holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_bottom_bg);
		} else {
			holder.rootLayout.setBackgroundResource(R.drawable.today_timetable_middle_bg);
		}
		holder.monthText.setText(data.get(position).get("content"));
		return convertView;
	}

	static class ViewHoler {
		RelativeLayout rootLayout;
		TextView monthText;
	}
}
