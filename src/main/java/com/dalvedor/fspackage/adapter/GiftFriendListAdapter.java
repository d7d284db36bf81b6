/*
 * Shows a list of Friends as rows that reuse the contacts child row layout, filling in each
 * friend's name. The friend list can be swapped through updateListView, which also refreshes the
 * view, or through setListfriend, which does not.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;

import java.util.List;

public class GiftFriendListAdapter extends BaseAdapter {
	private Context context;
	private List<Friends> listfriend;

	public GiftFriendListAdapter(Context context,
			List<Friends> listEntries) {
		this.context = context;
		this.listfriend = listEntries;
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged so the attached list view rebinds
	 * its rows at once.
	 */
	public void updateListView(List<Friends> listfriend) {
		this.listfriend = listfriend;
		notifyDataSetChanged();
	}

	public List<Friends> getListfriend() {
		return listfriend;
	}

	/**
	 * Unlike updateListView, this does not notify observers, so the caller must trigger a refresh
	 * before the new list appears.
	 */
	public void setListfriend(List<Friends> listfriend) {
		this.listfriend = listfriend;
	}

	@Override
	public int getCount() {
		return listfriend.size();
	}

	@Override
	public Object getItem(int i) {
		return listfriend.get(i);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.contacts_child_list_item, parent, false);
			holer = new ViewHoler();
			holer.headImg = (CircleImageView) view
					.findViewById(R.id.headImageView);
			holer.nameText = (TextView) view.findViewById(R.id.childName);
			holer.statuText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holer);

		} else {
			holer = (ViewHoler) view.getTag();
		}
		Friends friend = listfriend.get(position);
		holer.nameText.setText(friend.getName());

		return view;
	}

	static class ViewHoler {
		CircleImageView headImg;
		TextView nameText;
		TextView statuText;
	}
}
