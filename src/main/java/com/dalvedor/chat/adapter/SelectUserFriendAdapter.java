/*
 * Binds friends to picker rows, each with a name and a check mark chosen by checkIcon, which
 * subclasses override to add states. updateListView swaps the displayed list while selectData
 * stays the same object. The caller mutates selectData and redraws to move the marks.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;

import java.util.List;

/**
 * Friends to pick for a new group. A friend in selectData shows the green check, any other the
 * white one.
 */
public class SelectUserFriendAdapter extends BaseAdapter {

	private Context context;
	private List<Friends> listfriend;
	private List<Friends> selectData;

	public SelectUserFriendAdapter(Context context, List<Friends> listEntries, List<Friends> selectData) {
		this.context = context;
		this.listfriend = listEntries;
		this.selectData = selectData;
	}

	public List<Friends> getListfriend() {
		return listfriend;
	}

	/**
	 * Replaces the list reference (e.g. with a filtered list) and redraws; the selection is kept.
	 */
	public void updateListView(List<Friends> listfriend) {
		// After this, positions refer to the new list, so click handlers must look items up
		// through getListfriend rather than an older copy.
		this.listfriend = listfriend;
		this.notifyDataSetChanged();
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.picker_contact_list_item, parent, false);
			holer = new ViewHoler();
			holer.headerImage = (ImageView) view.findViewById(R.id.headerImageview);
			holer.nameText = (TextView) view.findViewById(R.id.nameTextview);
			holer.check_tag = (ImageView) view.findViewById(R.id.checkStatus);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		Friends friend = listfriend.get(position);
		holer.nameText.setText(friend.getName());
		holer.check_tag.setVisibility(View.VISIBLE);
		// Goes through the overridable hook; for example, ContinueSelectUserFriendAdapter returns
		// the gray mark for earlier members before this default check runs.
		holer.check_tag.setImageResource(checkIcon(friend));
		return view;
	}

	/** The check mark a friend's row shows. */
	protected int checkIcon(Friends friend) {
		// contains uses Friends.equals, so a selected friend matches even in a filtered list, as
		// long as equality holds between the entries.
		return selectData.contains(friend) ? R.drawable.checkbox_status_green : R.drawable.checkbox_status_white;
	}

	static class ViewHoler {
		ImageView headerImage;
		ImageView check_tag;
		TextView nameText;
	}
}
