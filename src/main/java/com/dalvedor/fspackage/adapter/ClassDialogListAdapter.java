/*
 * Feeds class names to the class-switching dialog. getView inflates a one-text row once, keeps its
 * TextView in a ViewHolder set as the row's tag, and on each bind sets the name from
 * classes.get(position). The adapter holds the caller's list itself, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.TeachClassEntity;

import java.util.List;

/**
 * Class names for the class-switching dialog of the class space; position i is classes.get(i).
 */
public class ClassDialogListAdapter extends BaseAdapter {
	private Context context;
	private List<TeachClassEntity> classes;

	public ClassDialogListAdapter(Context context, List<TeachClassEntity> classes) {
		this.context = context;
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the row's position in classes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and looked up; a recycled row reuses the ViewHolder stored
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_dialog_list_item, parent, false);
			holder = new ViewHolder();
			holder.classNameText = (TextView) convertView.findViewById(R.id.classNameText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.classNameText.setText(classes.get(position).getClassName());
		return convertView;
	}

	static class ViewHolder {
		TextView classNameText;
	}
}
