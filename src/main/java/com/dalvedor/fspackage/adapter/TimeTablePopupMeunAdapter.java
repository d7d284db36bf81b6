/*
 * Lists plain strings, one per timetable_popup_meun_item row, and getItem returns the string
 * itself so a click handler can read the chosen entry. The single TextView is cached in a
 * ViewHoler tag when the row is first inflated and reused when the list recycles that row.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

import java.util.List;

/**
 * Text lines of the popup shown for a timetable cell.
 */
public class TimeTablePopupMeunAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;

	/**
	 * The caller's list is kept rather than copied, so the count and texts follow any later
	 * changes to it.
	 */
	public TimeTablePopupMeunAdapter(Context context, List<String> meunItems) {
		this.context = context;
		this.items = meunItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.timetable_popup_meun_item, parent, false);
			holer = new ViewHoler();
			holer.meunText = (TextView) convertView.findViewById(R.id.popupMeunText);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		holer.meunText.setText(items.get(position));
		return convertView;
	}

	static class ViewHoler {
		TextView meunText;
	}
}
