/*
 * Shows rows of key and value text, each built from a map's "key" and "value" entries, with a top,
 * middle or bottom background so the list reads as one grouped block. getView reuses recycled rows
 * through the holder kept in the view tag. It then rebinds every field, background included, so
 * nothing stale survives reuse.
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

public class WageDetailListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;
	
	
	@Override
	public int getCount() {
		
		return data.size();
	}

	public WageDetailListAdapter(Context context,List<Map<String,String>> data){
		this.context=context;
		this.data=data;
	}
	@Override
	public Object getItem(int location) {
		
		return data.get(location);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler mHolder = null;
		
		// Children are inflated and looked up only for new rows; recycled rows carry their holder
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.details_list_item, parent, false);
			mHolder = new ViewHoler();
			mHolder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.wageRootLayout);
			mHolder.key = (TextView) convertView.findViewById(R.id.details_key);
			mHolder.value = (TextView) convertView
					.findViewById(R.id.details_value);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHoler) convertView.getTag();
		}
		// The first match wins, so a single-row list gets the top background, not the bottom one.
		if (position == 0) {// 第一行
			mHolder.rootLayout
					.setBackgroundResource(R.drawable.today_timetable_top_bg);
		} else if (position == (data.size() - 1)) {// 最后一行
			mHolder.rootLayout
					.setBackgroundResource(R.drawable.today_timetable_bottom_bg);
		} else {// 其他行
			mHolder.rootLayout
					.setBackgroundResource(R.drawable.today_timetable_middle_bg);
		}
		mHolder.key.setText(data.get(position).get("key"));
		mHolder.value.setText(data.get(position).get("value"));
		return convertView;
	}

	
	/**
	 * Caches the three child views found once per inflated row.
	 */
	static class ViewHoler {
		RelativeLayout rootLayout;
		TextView key;
		TextView value;
	}
}
