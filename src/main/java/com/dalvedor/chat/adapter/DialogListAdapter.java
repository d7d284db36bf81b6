/*
 * Supplies a list dialog with one text row per string in the given array; the item and the id both
 * correspond to the array index.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

/**
 * The choices of a list dialog, one text row each.
 */
public class DialogListAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public DialogListAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_dailog, parent, false);
			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.txtItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry shows as an empty row, because TextView treats null text as empty.
		holder.itemText.setText(items[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView itemText;
	}
}
