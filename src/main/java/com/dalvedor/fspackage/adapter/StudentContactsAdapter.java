/*
 * Fills student_contacts_list_item rows from a list of Contacts_Teacher, one row per teacher, with
 * getName in the first text and getRole in the second. Views are inflated once per recycled row
 * and cached in a ViewHolder tag. getItem returns the Contacts_Teacher itself, so a click handler
 * can cast it back.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Contacts_Teacher;

import java.util.List;

/**
 * A parent's list of the child's teachers: name, and the role (subject) under it. Tapping a row
 * opens the contact's details (done by the fragment).
 */
public class StudentContactsAdapter extends BaseAdapter {
	private Context context;
	private List<Contacts_Teacher> teachers;

	public StudentContactsAdapter(Context context, List<Contacts_Teacher> teachers) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params,
			// while leaving the ListView to attach the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.student_contacts_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.teacherNameText);
			holder.roleText = (TextView) convertView.findViewById(R.id.teacherRole);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a reused row never shows an earlier teacher's name
		// or role.
		Contacts_Teacher teacher = teachers.get(position);
		holder.nameText.setText(teacher.getName());
		holder.roleText.setText(teacher.getRole());
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		TextView roleText;
	}
}
