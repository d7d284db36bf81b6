/*
 * Lists the accounts bound to the signed-in user and lets them be added or unbound. queryData
 * rebuilds the list from local storage and always appends an "add" row, which opens
 * BindNumberActivity. Tapping a real row opens a dialog chosen by the row's bind status. The plain
 * unbind path chains removeBindUser → RemoveBindImp → outLogin → OutLoginImp. removeBeiBind calls
 * removeBindUser with the two ids swapped. Each completed unbind deletes local rows and that
 * account's messages, lowers the badge by their count, then broadcasts BINDUSERSUCCESS. The
 * activity's own receiver answers that broadcast by reloading the list.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.BindUserListAdapter;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.BindUserManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.dbmanager.BindingAccountMessagePersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

public class BindUserActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "BindUserActivity";
	private ListView bind_list;
	private List<BindUser> bindUsers;
	private BindUserListAdapter adapter;

	private Dialog removeDialog;
	private Dialog allRemoveDialog;
	/**
	 * Set when a row is clicked and read later by OutLoginImp, so it holds the status of the most
	 * recently clicked row.
	 */
	private int currBindStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_bind_user);
		// Registered for the lifetime of the activity and unregistered in onDestroy. Reload
		// requests, including this activity's own broadcasts, come through it.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.BINDUSERSUCCESS", myReceiver);
		bind_list = (ListView) findViewById(R.id.bind_list);
		bindUsers = new ArrayList<BindUser>();
		adapter = new BindUserListAdapter(this, bindUsers, imageLoader);
		bind_list.setAdapter(adapter);
		bind_list.setOnItemClickListener(this);
		queryData();
	}

	/**
	 * The list is cleared and refilled in place because the adapter holds this same list instance.
	 */
	private void queryData() {
		bindUsers.clear();
		bindUsers.addAll(BindUserPersistence.selectAllBindUser(this, app.getUser_2().getUserid()));
		// 如果一个绑定账号也没有，就删除绑定请求的最近消息
		if (bindUsers.size() == 0) {
			// When no bound accounts remain, the latest-message entry for this conversation id is
			// removed, and other screens are told to refresh.
			DBManager.getInstance(app).deleteLastestMessage(app.getUser_2().getUserid(),
					"40004041@127.0.0.1");
			Intent intent = new Intent("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
			sendBroadcast(intent);
		}
		// The placeholder row is always last, so the list is never empty and onItemClick can find
		// it by position.
		BindUser user = new BindUser();
		user.setUsername(getString(R.string.add_bind_number));
		bindUsers.add(user);
		adapter.notifyDataSetChanged();
	}

	private void initActionBar() {
		navTitleText.setText("账号绑定");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindUserActivity.this.finish();
				BindUserActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ZBLog.e(TAG, "action=" + action);
			if (action.equals("com.dalvedor.jspackage.BINDUSERSUCCESS")) {
				queryData();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is always the "add" placeholder appended by queryData.
		if (position == bindUsers.size() - 1) {
			Intent bindNumberintent = new Intent(this, BindNumberActivity.class);
			startActivity(bindNumberintent);
		} else {
			final BindUser tempUser = bindUsers.get(position);
			currBindStatus = tempUser.getBindStatus();
			// Status 0 gets a two-button dialog: verify the binding, or unbind through
			// removeBeiBind. Every other status gets a single unbind confirmation.
			if (tempUser.getBindStatus() == 0) {
				allRemoveDialog = DialogManager.showCommonDialog(this, getResources().getString(
						R.string.bei_bind_dialog_hint), "验证绑定", "解除绑定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allRemoveDialog.dismiss();
						Intent intent = new Intent(BindUserActivity.this, VerifyBindPasswordActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("userid", tempUser.getBindId());
						intent.putExtra("loginname", tempUser.getLoginName());
						intent.putExtra("isrefresh", false);
						startActivity(intent);
						BindUserActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allRemoveDialog.dismiss();
						removeBeiBind(tempUser.getBindId());
					}
				});

			} else {
				removeDialog = DialogManager.showCommonDialog(this, getResources().getString(R.string.remove_bind_hint),
						"解除绑定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog.dismiss();
								LoadDialog.showPressbar(BindUserActivity.this, "解除关联..");

								// Own user id first and the bound id second; removeBeiBind passes
								// the same ids in the opposite order.
								BindUserManager.removeBindUser(app, app.getUser_2().getUserid(), tempUser.getBindId(),
										new RemoveBindImp(tempUser));
							}
						});
			}
		}
	}

	/**
	 * Carries the row so the follow-up outLogin call and local cleanup know which account to act
	 * on.
	 */
	private class RemoveBindImp implements DataParserComplete {

		public BindUser bindUser;

		public RemoveBindImp(BindUser bindUser) {
			this.bindUser = bindUser;
		}

		@Override
		public void parserCompleteSuccess(Object object) {
			// The progress bar stays up while the bound account is logged out; OutLoginImp
			// dismisses it.
			BasicPareseManager.outLogin(app, bindUser.getBindId(), bindUser.getSchoolCode(), new OutLoginImp(bindUser));
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			// A failure callback with status 0 is handled as a completed unbind and runs the local
			// cleanup without the outLogin step.
			if (status == 0) {
				AppMsgUtils.showConfirm(BindUserActivity.this, "解除绑定成功");
				BindUserPersistence.deleteOnlyBindUser(BindUserActivity.this, app.getUser_2().getUserid(),
						bindUser.getBindId());
				// The unread count is read before the bound account's messages are deleted. For
				// example, 10 unread with 3 from this account writes a badge of "7".
				int badgeCount = DBManager.getInstance(app).msgUnreadCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1");
				int msgCount = BindingAccountMessagePersistence.bindingAcouuntMessageCount(app, app.getUser_2()
						.getUserid(), bindUser.getBindId());
				DBManager.getInstance(app).updateBadgeCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1", "" + (badgeCount - msgCount));
				BindingAccountMessagePersistence.deleteBindingAccountMessage(app, app.getUser_2().getUserid(),
						bindUser.getBindId());
				Intent broadcastIntent = new Intent("com.dalvedor.jspackage.BINDUSERSUCCESS");
				sendBroadcast(broadcastIntent);
				queryData();
			} else {
				AppMsgUtils.showAlert(BindUserActivity.this, GetResponseErrorStr.getRemoveBindErrorStr(status));
			}
		}
	}

	private class OutLoginImp implements DataParserComplete {

		public BindUser bindUser;

		public OutLoginImp(BindUser bindUser) {
			this.bindUser = bindUser;
		}

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showConfirm(BindUserActivity.this, "解除绑定成功");
			// For status 2 the row is kept and marked logged out with bind_status 0. The user is
			// then offered removal of the reverse binding through removeBeiBind.
			if (currBindStatus == 2) {
				ContentValues values = new ContentValues();
				values.put("islogin", 0);
				values.put("bind_status", 0);
				BindUserPersistence.updateBindUser(BindUserActivity.this, app.getUser_2().getUserid(),
						bindUser.getBindId(), values);

				app.showDialog(BindUserActivity.this, "系统提示", getString(R.string.bei_bind_dialog_hint), "确定", "取消",
						true, new DialogButtonClicked() {
							@Override
							public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
								dialog.setCancelable(false);
								// Only the OK button starts the reverse unbind; any other button
								// just dismisses the dialog.
								if (buttonIndex == Constant.DIALOG_BUTTON_OK) {// 确定解除绑定被绑账号
									removeBeiBind(bindUser.getBindId());
								}
								dialog.dismiss();
							}
						});
			} else {
				// Same cleanup order as RemoveBindImp: delete the row, lower the badge by this
				// account's message count, then delete those messages.
				BindUserPersistence.deleteOnlyBindUser(BindUserActivity.this, app.getUser_2().getUserid(),
						bindUser.getBindId());
				int badgeCount = DBManager.getInstance(app).msgUnreadCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1");
				int msgCount = BindingAccountMessagePersistence.bindingAcouuntMessageCount(app, app.getUser_2()
						.getUserid(), bindUser.getBindId());
				DBManager.getInstance(app).updateBadgeCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1", "" + (badgeCount - msgCount));
				BindingAccountMessagePersistence.deleteBindingAccountMessage(app, app.getUser_2().getUserid(),
						bindUser.getBindId());
			}
			// Runs on both branches. The broadcast reaches this activity's receiver, which reloads
			// the list, and queryData also reloads it directly.
			Intent broadcastIntent = new Intent("com.dalvedor.jspackage.BINDUSERSUCCESS");
			sendBroadcast(broadcastIntent);
			queryData();
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showConfirm(BindUserActivity.this, getString(R.string.error_alert_string));
		}
	}

	/**
	 * Removes the binding in which the given account is the binder and the current user is the
	 * bound side. This is the opposite id order to the unbind in onItemClick.
	 */
	public void removeBeiBind(String currBindUserId) {
		final String costBindId = currBindUserId;
		LoadDialog.showPressbar(this, "解除关联..");
		BindUserManager.removeBindUser(app, currBindUserId, app.getUser_2().getUserid(), new DataParserComplete() {

			@Override
			public void parserCompleteSuccess(Object object) {
				LoadDialog.dissPressbar();
				// The badge is computed from the unread count before this account's messages are
				// deleted, as in OutLoginImp.
				int badgeCount = DBManager.getInstance(app).msgUnreadCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1");
				int msgCount = BindingAccountMessagePersistence.bindingAcouuntMessageCount(app, app.getUser_2()
						.getUserid(), costBindId);
				DBManager.getInstance(app).updateBadgeCount(app.getUser_2().getUserid(),
						"40004041@127.0.0.1", "" + (badgeCount - msgCount));
				BindingAccountMessagePersistence.deleteBindingAccountMessage(app, app.getUser_2().getUserid(),
						costBindId);
				BindUserPersistence
						.deleteOnlyBindUser(BindUserActivity.this, app.getUser_2().getUserid(), costBindId);
				Intent broadcastIntent = new Intent("com.dalvedor.jspackage.BINDUSERSUCCESS");
				sendBroadcast(broadcastIntent);
				queryData();
			}

			@Override
			public void parserCompleteFail(int status) {
				LoadDialog.dissPressbar();
				AppMsgUtils.showAlert(BindUserActivity.this, getString(R.string.error_alert_string));
			}
		});
	}
}
