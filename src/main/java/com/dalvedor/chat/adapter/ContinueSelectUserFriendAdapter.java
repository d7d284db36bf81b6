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
import com.dalvedor.fspackage.utils.JudgeConstancUtils;

import java.util.List;

/**
 * 功能：填充好友的adapter，用于继续添加群成员
 */
public class ContinueSelectUserFriendAdapter extends BaseAdapter {

	private Context context;
	private List<Friends> listfriend;
	private List<Friends> selectData;

	/**
	 * User ids (without "@...") chosen before this screen opened. They are drawn gray and take
	 * priority over selectData.
	 */
	private List<String> oldSelectId;// 旧的被选中的id

	public ContinueSelectUserFriendAdapter(Context context, List<Friends> listEntries, List<Friends> selectData, List<String> oldSelectId) {
		this.context = context;
		this.listfriend = listEntries;
		this.selectData = selectData;
		this.oldSelectId = oldSelectId;
	}

	public List<Friends> getListfriend() {
		return listfriend;
	}

	/**
	 * Replaces the list reference and redraws; the selection lists are kept.
	 */
	public void updateListView(List<Friends> listfriend) {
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
		// Old selections match by user id; current selections match by Friends.equals.
		if (oldSelectId.contains(JudgeConstancUtils.getUserIdForUser(friend.getUser()))) {
			holer.check_tag.setImageResource(R.drawable.checkbox_status_gray);
		} else if (selectData.contains(friend)) {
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
