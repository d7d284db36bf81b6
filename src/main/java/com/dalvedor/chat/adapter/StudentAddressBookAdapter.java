/*
 * Supplies ListView rows for a list of teachers, recycling row views through a ViewHolder stored
 * in each row's tag so the child views are looked up only when a row is first inflated. Every
 * getView call rebinds name and phone, resets the avatar to the default image, then starts an
 * asynchronous avatar load keyed by the teacher's id.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A student's teachers, one row each with avatar, name and phone. The list is kept by reference.
 */
public class StudentAddressBookAdapter extends BaseAdapter {

	private Context context;
	private List<Contacts_Teacher> teachers;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public StudentAddressBookAdapter(Context context, List<Contacts_Teacher> teachers) {
		this.context = context;
		this.teachers = teachers;
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it is not stable when the list's contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the row take its layout params from the
			// ListView, which adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_child_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_text);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avator_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contacts_Teacher teacher = teachers.get(position);
		holder.name.setText(teacher.getName());
		holder.phone.setText(teacher.getPhone());
		// Reset first so a recycled row never shows the previous teacher's avatar while the new
		// one loads or after it fails.
		holder.avatarImageView.setImageResource(R.drawable.user_default);
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, teacher.getId()), holder.avatarImageView);
		return convertView;
	}

	/**
	 * Caches the three child views so findViewById runs once per inflated row, not once per bind.
	 */
	static class ViewHolder {
		TextView name;
		TextView phone;
		ImageView avatarImageView;
	}
}
