/*
 * Shows at most twelve member cells in a grid, taken from the tail of the member list. Position p
 * always shows memberList[p + offset()], in both getItem and getView. The two special ids get
 * fixed button icons; every other id gets a default image and then an avatar load.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.activity.GroupDetalisActivity;
import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The member grid of the group details screen: avatar and name per cell, and the trailing "add"
 * and "remove" cells (ids GroupDetalisActivity.ADD_ID and MINUS). At most MAX_SHOW cells are
 * shown, the last ones of the list; GroupDetalisActivity maps a tapped position back the same way.
 */
public class GroupMemberAdapter extends BaseAdapter {

	private static final int MAX_SHOW = 12;

	private Context context;
	private List<GroupMember> memberList;
	private ImageLoader imageLoader;

	public GroupMemberAdapter(Context context, List<GroupMember> memberList, ImageLoader imageLoader) {
		this.context = context;
		this.memberList = memberList;
		this.imageLoader = imageLoader;
	}

	/**
	 * Index in memberList of the first cell shown.
	 */
	private int offset() {
		// Example: 15 entries give offset 3, so positions 0..11 show indexes 3..14; with 12 or
		// fewer entries the offset is 0.
		return memberList.size() >= MAX_SHOW ? memberList.size() - MAX_SHOW : 0;
	}

	@Override
	public int getCount() {
		// With 15 entries this returns 12; with 5 it returns 5.
		return Math.min(memberList.size(), MAX_SHOW);
	}

	@Override
	public Object getItem(int position) {
		// Uses the same offset as getView, so a tapped position and the drawn cell refer to the
		// same member.
		return memberList.get(position + offset());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoler holer;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
			holer = new ViewHoler();
			holer.headImg = (ImageView) view.findViewById(R.id.gridview_img);
			holer.nameText = (TextView) view.findViewById(R.id.gridview_name);
			holer.checkText = (TextView) view.findViewById(R.id.check_text);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		GroupMember member = memberList.get(position + offset());
		// Hidden on every bind, so this grid never shows the check text, even on recycled cells.
		holer.checkText.setVisibility(View.GONE);
		holer.nameText.setText(member.getMemberName());
		String memberId = member.getMemberID();
		if (GroupDetalisActivity.ADD_ID.equals(memberId)) {
			// Cancels a pending avatar load left on this recycled cell, so it cannot replace the
			// button icon.
			imageLoader.cancelDisplayTask(holer.headImg);
			holer.headImg.setImageResource(R.drawable.add_member_btn_selector);
		} else if (GroupDetalisActivity.MINUS.equals(memberId)) {
			imageLoader.cancelDisplayTask(holer.headImg);
			holer.headImg.setImageResource(R.drawable.delete_icon_button_selector);
		} else {
			holer.headImg.setImageResource(R.drawable.user_default);
			// The member id goes through getUserIdForUser before the avatar URL is built.
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, JudgeConstancUtils.getUserIdForUser(memberId)), holer.headImg);
		}
		return view;
	}

	static class ViewHoler {
		ImageView headImg;
		TextView nameText;
		TextView checkText;
	}
}
