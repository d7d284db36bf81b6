/*
 * Shows each ChatGroup as a row of the contacts list-item layout, with a fixed group icon and the
 * group's name. Positions map directly to list indexes, and the caller changes the list and then
 * calls notifyDataSetChanged.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.entity.ChatGroup;
import com.dalvedor.fspackage.R;

import java.util.List;

/**
 * The user's group rooms, one row each with the group icon and the group's name. The list is
 * kept by reference.
 */
public class GroupsAdapter extends BaseAdapter {

	private Context context;
	private List<ChatGroup> listGroups;

	public GroupsAdapter(Context context, List<ChatGroup> listGroups) {
		this.context = context;
		this.listGroups = listGroups;
	}

	@Override
	public int getCount() {
		return listGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return listGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contacts_child_list_item, parent, false);
			holer = new ViewHoler();
			holer.headImg = (ImageView) view.findViewById(R.id.headImageView);
			holer.nameText = (TextView) view.findViewById(R.id.childName);
			holer.statuText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		ChatGroup group = listGroups.get(position);
		// Every row uses the same static icon with no image loader, so a recycled view needs no
		// load to be cancelled.
		holer.headImg.setImageResource(R.drawable.group_default);
		holer.nameText.setText(group.getGroupName());
		// The status text in this shared layout is always cleared, so no recycled view keeps stale
		// text.
		holer.statuText.setText("");
		return view;
	}

	static class ViewHoler {
		ImageView headImg;
		TextView nameText;
		TextView statuText;
	}
}
