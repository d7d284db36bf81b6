package com.dalvedor.chat.adapter;

import android.content.Context;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;

import java.util.List;

/**
 * 功能：填充好友的adapter，用于继续添加群成员
 */
public class ContinueSelectUserFriendAdapter extends SelectUserFriendAdapter {

	/**
	 * User ids (without "@...") chosen before this screen opened. They are drawn gray and take
	 * priority over selectData.
	 */
	private List<String> oldSelectId;// 旧的被选中的id

	public ContinueSelectUserFriendAdapter(Context context, List<Friends> listEntries, List<Friends> selectData, List<String> oldSelectId) {
		super(context, listEntries, selectData);
		this.oldSelectId = oldSelectId;
	}

	// Old selections match by user id; current selections match by Friends.equals.
	@Override
	protected int checkIcon(Friends friend) {
		if (oldSelectId.contains(JudgeConstancUtils.getUserIdForUser(friend.getUser()))) {
			return R.drawable.checkbox_status_gray;
		}
		return super.checkIcon(friend);
	}
}
