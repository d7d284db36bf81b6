/*
 * Lists the binding-account messages stored for the logged-in user and lets the user switch to one
 * of the bound accounts. Messages are loaded once in onCreate into a list shared with the adapter.
 * switchToAccount arrives through SwitchAccountListener, clears that account's unread count and
 * starts the switch. The screen closes itself when the switch-success broadcast arrives, through a
 * receiver registered in onCreate and removed in onDestroy.
 */
package com.dalvedor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalvedor.chat.adapter.BindingAccountMessageAdapter;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.dbmanager.BindingAccountMessagePersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.entity.BindingUserMessageEntity;
import com.dalvedor.fspackage.listener.SwitchAccountListener;
import com.dalvedor.fspackage.listener.SwitchAccountResult;
import com.dalvedor.fspackage.utils.SwitchAccountManager;

import java.util.ArrayList;

/**
 * 绑定账号请求的信息
 */
public class BindingAccountMessageActivity extends BaseSunshineActivity implements SwitchAccountListener, SwitchAccountResult {
	private ListView listView;
	private BindingAccountMessageAdapter adapter;
	/**
	 * Backing list shared with the adapter, filled once in onCreate from the messages stored for
	 * the current user id.
	 */
	private ArrayList<BindingUserMessageEntity> listMessages;
	private SwitchAccountBroadcastReciver saReciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_request);
		initActionBar();
		listView = (ListView) findViewById(R.id.friend_request_list);
		listMessages = new ArrayList<BindingUserMessageEntity>();
		ArrayList<BindingUserMessageEntity> tmpArrays = BindingAccountMessagePersistence.loadBindingAccountMessage(this, app.getUser_2()
				.getUserid());
		listMessages.addAll(tmpArrays);
		adapter = new BindingAccountMessageAdapter(this, this, listMessages, imageLoader, options);
		listView.setAdapter(adapter);
		
		saReciver = new SwitchAccountBroadcastReciver();
		IntentFilter filter = new IntentFilter("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS");
		registerReceiver(saReciver, filter);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		navTitleText.setText("绑定账号");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Finishes the activity whenever a switch-success broadcast arrives. switchSuccess and
	 * switchFail do nothing, so this receiver is what closes the screen after a switch.
	 */
	public class SwitchAccountBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			BindingAccountMessageActivity.this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (saReciver != null) {
			unregisterReceiver(saReciver);
		}
	}

	@Override
	public void switchToAccount(BindingUserMessageEntity entity) {
		// Takes this entity's message count off the stored badge count and writes the result back
		// as a string. With 7 unread and a count of "3", 7 - 3 is evaluated before the string
		// concatenation, so "4" is stored. getMessageCount must hold a decimal integer or parseInt
		// throws.
		int badgeCount = DBManager.getInstance(app).msgUnreadCount(app.getUser_2().getUserid(), "40004041@127.0.0.1");
		DBManager.getInstance(app).updateBadgeCount(app.getUser_2().getUserid(), "40004041@127.0.0.1", badgeCount - Integer.parseInt(entity.getMessageCount()) + "");
		// Resets this binding account's stored message count to "0", so it no longer counts as
		// unread.
		BindingAccountMessagePersistence.updateBindingAccountMessage(app, app.getUser_2().getUserid(), entity.getBindingUserid(), entity.getBindingUserName(), "0");
		BindUser user = BindUserPersistence.selectSingleBindUser(app, app.getUser_2().getUserid(), entity.getBindingUserid());

		// The login name and password come from the stored bind record for this pair of user ids,
		// and the activity itself is passed as the SwitchAccountResult callback.
		SwitchAccountManager.getInstance().switchOperation(app, user.getLoginName(), user.getPwd(), app.getUser_2().getUserid(), entity.getBindingUserid(), this);
	}

	@Override
	public void switchSuccess() {
	}

	@Override
	public void switchFail() {
	}

}
