/*
 * Lists a room's members for removal, each row showing the member's name and a check mark. Both
 * lists are held by reference, so the caller changes selectData and then calls
 * notifyDataSetChanged to redraw the marks.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.fspackage.R;

import java.util.List;

/**
 * Members of a room to pick for removal. A member in selectData shows the green check, any other
 * the white one.
 */
public class DeleteMemberListAdapter extends BaseAdapter {

	private Context context;
	private List<GroupMember> members;
	private List<GroupMember> selectData;

	public DeleteMemberListAdapter(Context context, List<GroupMember> members, List<GroupMember> selectData) {
		this.context = context;
		this.members = members;
		this.selectData = selectData;
	}

	@Override
	public int getCount() {
		// Counts only members; nothing is added for headers.
		return members.size();
	}

	@Override
	public Object getItem(int i) {
		return members.get(i);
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
		GroupMember member = members.get(position);
		holer.nameText.setText(member.getMemberName());
		// Made visible on every bind rather than relying on the layout's default state.
		holer.check_tag.setVisibility(View.VISIBLE);
		// contains uses GroupMember.equals, so a match depends on how that class defines equality;
		// with identity equality only the same instances count as selected.
		if (selectData.contains(member)) {
			holer.check_tag.setImageResource(R.drawable.checkbox_status_green);
		} else {
			holer.check_tag.setImageResource(R.drawable.checkbox_status_white);
		}
		return view;
	}

	static class ViewHoler {
		ImageView headerImage;
		ImageView check_tag;
		TextView nameText;
	}
}
