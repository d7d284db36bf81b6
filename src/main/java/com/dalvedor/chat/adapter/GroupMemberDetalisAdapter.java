/*
 * Lists every member of a room in order, each row showing the name, a role marker and an avatar.
 * The avatar is loaded from the member id after a default placeholder is set. The list is held by
 * reference, and positions map directly to indexes.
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
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * All members of a room, one row each with avatar and name; the admin (role 2) is marked 群主.
 */
public class GroupMemberDetalisAdapter extends BaseAdapter {

	private Context context;
	private List<GroupMember> memberList;
	private ImageLoader imageLoader;

	public GroupMemberDetalisAdapter(Context context, List<GroupMember> memberList, ImageLoader imageLoader) {
		this.context = context;
		this.memberList = memberList;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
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
			holer.roleText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		GroupMember member = memberList.get(position);
		holer.nameText.setText(member.getMemberName());
		// Only role 2 gets the marker. Any other value sets empty text, which also clears the
		// marker from a recycled row.
		holer.roleText.setText(member.getRole() == 2 ? "(群主)" : "");
		// The placeholder comes first so a recycled row does not show the previous member's avatar
		// while the new one loads.
		holer.headImg.setImageResource(R.drawable.user_default);
		// The id is passed through getUserIdForUser before building the URL, as the other member
		// adapters do.
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, JudgeConstancUtils.getUserIdForUser(member.getMemberID())), holer.headImg);
		return view;
	}

	static class ViewHoler {
		ImageView headImg;
		TextView nameText;
		TextView roleText;
	}
}
