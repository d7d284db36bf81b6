/*
 * Shows the user's friends from the local database as gift receivers and returns the chosen one to
 * the host activity. The friends are queried once in onActivityCreated. A tap passes the friend's
 * user value through JudgeConstancUtils.getUserIdForUser and sends the result with the friend's
 * name as the activity result before finishing.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.GiftFriendListAdapter;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友（礼物接收人）
 * The friend page of SelectGiftReceivePeopleActivity: the user's friends from the local friend
 * table. A tap ends the activity with the receiver's id ("sid") and name ("name"), the result
 * ContinuAddGroupMemberActivity gives in single mode.
 */
public class GiftFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View rootView;
	private ListView friendListView;
	private GiftFriendListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_gift_receiver_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<Friends> friends = new ArrayList<Friends>();
		// Skips the database when there is no user id, so the adapter gets an empty list instead
		// of a query with null.
		if (app.getUser_2().getUserid() != null) {
			friends = DBManager.getInstance(getActivity()).queryFriendByUser(app.getUser_2().getUserid());
		}
		friendListView = (ListView) rootView.findViewById(R.id.giftReceiverList);
		adapter = new GiftFriendListAdapter(getActivity(), friends);
		friendListView.setAdapter(adapter);
		friendListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from the adapter's list because the local friends variable does not outlive
		// onActivityCreated.
		Friends friends = adapter.getListfriend().get(position);
		Intent intent = new Intent();
		intent.putExtra("sid", JudgeConstancUtils.getUserIdForUser(friends.getUser()));
		intent.putExtra("name", friends.getName());
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
