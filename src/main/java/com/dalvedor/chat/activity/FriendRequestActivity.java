/*
 * Lists pending friend-request messages for the current user, loaded once from the database in
 * onCreate. A long press opens a dialog where choosing reject removes the request from the list
 * and the database and rejects the roster request through the XMPP manager. When the last request
 * is rejected, the stored latest check message is also deleted and a LASTMESSAGE_INFO_CHANGE
 * broadcast is sent.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.adapter.FriendRequstAdapter;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.database.utils.DBManager;

import java.util.List;

/**
 * 申请好友界面
 */
public class FriendRequestActivity extends BaseSunshineActivity implements
		AdapterView.OnItemLongClickListener {

	private ListView listView;
	private FriendRequstAdapter adapter;
	/**
	 * Loaded once and handed to the adapter; rejections remove entries from this same list, so
	 * notifyDataSetChanged reflects them.
	 */
	private List<MsgEntity> listMessages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_request);

		initActionBar();
		
		listView = (ListView) findViewById(R.id.friend_request_list);
		listMessages = DBManager.getInstance(this).queryApplyMessage(
				app.getUser_2().getUserid());
		adapter = new FriendRequstAdapter(FriendRequestActivity.this,
				listMessages, imageLoader, options);
		listView.setAdapter(adapter);
		// The ListView shows this view whenever the adapter is empty, including right after the
		// last request is rejected.
		listView.setEmptyView(findViewById(android.R.id.empty));

		listView.setOnItemLongClickListener(this);
	}

	private void initActionBar() {
		navTitleText.setText("好友请求");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Overwritten on each long press and read later by the dialog callback as the user ID to
	 * reject.
	 */
	private String user;

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int position, long arg3) {
		// Captured now because the dialog callback runs later, after the user picks an option.
		user = listMessages.get(position).getUserID();
		DialogManager.showDialog(this, "好友请求", new String[] { "拒绝", "取消" },
				new DialogItemOnClicked() {

					@Override
					public void itemOnClicked(int pos) {
						// Index 0 is "拒绝" (reject); index 1, cancel, does nothing.
						if (pos == 0) {
							MsgEntity tempMe = listMessages.get(position);
							listMessages.remove(tempMe);
							// This check runs after the removal, so it fires only when the
							// rejected request was the last one.
							if (listMessages.size() == 0) {
								DBManager.getInstance(FriendRequestActivity.this)
										.deleteLastestCheckMessage(
												app.getUser_2().getUserid());
								Intent intent = new Intent(
										"com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
								sendBroadcast(intent);
							}
							DBManager.getInstance(FriendRequestActivity.this)
									.deleteApplyMsg(
											app.getUser_2().getUserid(), user);
							// Besides the local deletion, the rejection is sent to the server for
							// that user.
							app.xmppapiManager().rejectRosterRequest(
									user);
							adapter.notifyDataSetChanged();
						}
					}
				});
		// Returning true consumes the long press.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;
		switch (item.getItemId()) {
		// The home item finishes with a slide-out animation; every other item goes to the base
		// class.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			rtn = true;
			break;

		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}

}
