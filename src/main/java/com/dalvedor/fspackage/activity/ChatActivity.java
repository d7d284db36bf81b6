/*
 * Shows a one-to-one chat with the contact named in the launching intent, drawing past messages
 * from the local "chat" table. Sending posts the text to the server. On success it appends the
 * message to the list, stores it in "chat", and upserts the contact's row in "chatlist". A
 * list-update broadcast, registered in onResume and unregistered in onDestroy, reloads the
 * messages and resets the unread count. For usertype other than 3, the local tables key the
 * contact by chatObjectId with its last two characters removed, while the server request uses the
 * full id.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ChatMsgViewAdapter;
import com.dalvedor.fspackage.entity.ChatMsgEntity;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ChatDateComparator;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseNewActivity implements
		View.OnClickListener, ResponseCompleted {
	private static final String TAG = "ChatActivity";
	private ListView mListView;
	private Button mBtnSend;

	private ChatMsgViewAdapter mAdapter;
	private EditText mEditTextContent;
	/**
	 * Written in onKeyDown just before it is compared, so the comparison there measures only the
	 * time between two consecutive clock reads.
	 */
	private long lastClick;
	private String chatObjectName = "";
	private String chatObjectId = "";
	private int usertype;
	private Intent intent;
	/**
	 * Holds the text of the message in flight, so the response handler stores and shows exactly
	 * what was posted, even if the edit box changed meanwhile.
	 */
	private String contString = "";
	private List<ChatMsgEntity> chatData = new ArrayList<ChatMsgEntity>();

	// 接收聊天列表更新广播
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.dalvedor.jspackage.CHATLISTSUCCEEDBROADCAST")) {
				// Derives the same local key as onCreate, e.g. "12345ab" becomes "12345" unless
				// usertype is 3. The id must have at least two characters or substring throws.
				String cobjID = chatObjectId;
				if (usertype != 3) {
					cobjID = cobjID.substring(0, cobjID.length() - 2);
				}
				initData(cobjID);
				ZBLog.e(TAG, "接收到com.dalvedor.jspackage.CHATLISTSUCCEEDBROADCAST广播");
				// Opening the chat counts as reading it, so the contact's unread count in
				// "chatlist" is set back to 0 after the reload.
				ContentValues values = new ContentValues();
				// 模式0全部已读
				values.put("count", 0);
				app.helper.update("chatlist", values,
						"userid=? and chatobjectid=?", new String[] {
								app.getUser_2().getUserid(), cobjID });
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			lastClick = System.currentTimeMillis();
			if (System.currentTimeMillis() - lastClick > 1000) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				if (myReceiver != null) {
					unregisterReceiver(myReceiver);
				}
			}
		}
		// Every key, back included, still goes to the superclass, so default back handling runs as
		// well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		intent = getIntent();
		chatObjectName = intent.getStringExtra("chatObjectName");
		chatObjectId = intent.getStringExtra("chatObjectId");
		usertype = intent.getIntExtra("usertype", 1);
		ZBLog.e(TAG, "chatObjectName = " + chatObjectName);
		ZBLog.e(TAG, "chatObjectId = " + chatObjectId);
		ZBLog.e(TAG, "usertype = " + usertype);
		initActionBar();
		initView();
		// The local key is derived before loading because the "chat" rows are stored under the
		// shortened id, not the full chatObjectId.
		String cobjID = chatObjectId;
		if (usertype != 3) {
			cobjID = cobjID.substring(0, cobjID.length() - 2);
		}
		initData(cobjID);
		// mAdapter only exists once initData has run, so this scroll to the last message must come
		// after it.
		mListView.setSelection(mAdapter.getCount() - 1);
		// listview触摸事件隐藏键盘
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles taps after the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on every resume, but the only unregister calls are in onDestroy and
		// the back-key branch.
		RegisterBroadCastUtils.registerMyReceiver(this,
				"com.dalvedor.jspackage.CHATLISTSUCCEEDBROADCAST", myReceiver);
	}

	/**
	 * 自定义actionbar
	 */
	private void initActionBar() {
		navNewTitleText.setText(chatObjectName);
		navNewLeftBtn.setText("返回");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		navNewRightBtn.setVisibility(View.GONE);
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);

		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.content_edit);
	}

	/**
	 * 加载本地消息
	 */

	public void initData(String chatObjectId) {
		// Clearing first makes each reload replace the list instead of appending duplicates.
		chatData.clear();
		Cursor cursor = app.helper.rawQueryquery(
				"select * from chat where userid=? and chatobjectid=?",
				new String[] { app.getUser_2().getUserid(), chatObjectId });
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				String content = cursor
						.getString(cursor.getColumnIndex("content"));
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(date);
				entity.setMessage(content);
				// A non-empty name marks a message from the contact (msgType true). An empty name
				// marks one the current user sent; onResponseResult stores sent messages with name
				// "".
				if (name.length() != 0) {
					entity.setChatID(chatObjectId);
					entity.setUserType(usertype);
					entity.setMsgType(true);
				} else {
					entity.setChatID(app.getUser_2().getUserid());
					entity.setUserType(app.getUser_2().getUserType());
					entity.setMsgType(false);
				}
				chatData.add(entity);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Rows come back in table order, so messages are sorted by date here. A new adapter is
		// built on each reload, which is why mAdapter is reassigned.
		Collections.sort(chatData, new ChatDateComparator());
		mAdapter = new ChatMsgViewAdapter(app, this, chatData, chatObjectId);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;
		}
	}

	private void send() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
		contString = mEditTextContent.getText().toString();
		// Text that is empty or only whitespace, such as "   ", matches the pattern and nothing is
		// sent.
		if (!contString.matches("^\\s*$")) {
			// The button stays disabled until onResponseResult re-enables it, which blocks a
			// second send while one is pending.
			mBtnSend.setEnabled(false);
			LoadDialog.showPressbar(this, "发送消息");
			RequestParams params = new RequestParams();
			// The key is computed from the user id by KeyUtils on each request.
			params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
			params.put("code", app.getUser_2().getSchoolCode());
			params.put("sid", app.getUser_2().getUserid());
			params.put("name", app.getUser_2().getUsername());
			params.put("content", contString);
			// The full chatObjectId goes to the server, not the shortened local key.
			params.put("id", chatObjectId);
			NetworkDataEngine.postDataToServerS(this, "chat/exe?", params, this);
		}
	}

	@Override
	public void onResponseResult(JSONObject jsonObject) {
		// A null object stands for a failed request. Only the button is restored here and an alert
		// is shown.
		if (jsonObject == null) {
			ZBLog.e(TAG, "Network Error");
			mBtnSend.setEnabled(true);
			AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
		} else {
			ZBLog.e(TAG, jsonObject.toString());
			try {
				if (jsonObject.getInt("msg") == 1) {
					// 成功
					String cobjID = chatObjectId;
					if (usertype != 3) {
						cobjID = cobjID.substring(0, cobjID.length() - 2);
					}
					// The server's "date" is used as the message time, so the list, "chat" and
					// "chatlist" all carry the same timestamp.
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setName("");
					String currDate = jsonObject.getString("date");
					entity.setDate(currDate);
					entity.setMessage(contString);
					entity.setMsgType(false);
					entity.setChatID(app.getUser_2().getUserid());
					entity.setUserType(app.getUser_2().getUserType());
					// The new entry is appended without re-sorting, on the assumption that the
					// server date is the newest.
					chatData.add(entity);
					mAdapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
					mEditTextContent.setText(""); // 清空编辑框数据
					mListView.setSelection(mListView.getCount() - 1); // 发送一条消息时，ListView显示选择最后一项
					// 加载到 chat数据库表中
					ContentValues values = new ContentValues();
					values.put("userid", app.getUser_2().getUserid());
					values.put("chatobjectid", cobjID);
					values.put("content", contString);
					values.put("name", "");
					values.put("date", currDate);
					app.helper.insert("chat", values);
					// chatlist数据表
					Cursor cursor = app.helper
							.rawQueryquery(
									"select * from chatlist where userid=? and chatobjectid=?",
									new String[] { app.getUser_2().getUserid(),
											cobjID });
					// No existing row means this is the first message to this contact, so a full
					// "chatlist" row is inserted. Otherwise only the last content, date and a zero
					// count are updated.
					if (cursor.getCount() == 0) {
						ContentValues values2 = new ContentValues();
						values2.put("userid", app.getUser_2().getUserid());
						values2.put("chatobjectid", cobjID);
						values2.put("aftercontent", contString);
						values2.put("afterdate", currDate);
						values2.put("name", chatObjectName);
						values2.put("usertype", usertype);
						values2.put("count", 0);
						app.helper.insert("chatlist", values2);
					} else {
						ContentValues values3 = new ContentValues();
						values3.put("count", 0);
						values3.put("aftercontent", contString);
						values3.put("afterdate", currDate);
						app.helper
								.update("chatlist", values3,
										"userid=? and chatobjectid=?",
										new String[] {
												app.getUser_2().getUserid(),
												cobjID });
					}
					cursor.close();
					RegisterBroadCastUtils
							.sendMyBroadCast(this,
									"com.dalvedor.jspackage.CHATSENDSUCCEEDBROADCAST");
				} else {
					AppMsgUtils.showAlert(this,
							getString(R.string.error_alert_string));
				}
			} catch (JSONException e) {
				mBtnSend.setEnabled(true);
				e.printStackTrace();
			}
			mBtnSend.setEnabled(true);
			LoadDialog.dissPressbar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myReceiver is a field initialised at construction, so this check is always true.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}
}
