/*
 * Confirms the password of a bound account and, on success, marks that binding usable in the local
 * database. A click reads the password and, if it is not empty, loadLogin looks up the
 * bind_userinfo row for the current user and the bound id, keeps its bind type and school code,
 * and logs in with the bound login name and the MD5 of the password. The activity itself receives
 * the login reply: on success it calls BindUserManager.bindUser with a RequestBindImp, which
 * updates the local row, broadcasts success and closes the screen. Both failure paths close the
 * progress dialog and show an error dialog. pwd, bindType and bindCode are fields shared by these
 * asynchronous callbacks, so they must be set before the replies arrive.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.BindUserManager;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.MD5;

/***
 * 功能：验证绑定用户密码
 * 
 */
public class VerifyBindPasswordActivity extends BaseSunshineActivity implements
		View.OnClickListener, DataParserComplete {

	private static final String TAG = "FindPasswordActivity";
	private EditText nameEt; // 用户名
	private ClearEditText pwdEt;// 密码
	private String loginname;// 登录名
	private String pwd; // 密码
	private String userid;// 用户编号
	private Button verifyBto; // 验证用户按钮
	private String bindType;
	private String bindCode;
	private Boolean isrefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verfy_bind_password);
		nameEt = (EditText) findViewById(R.id.bindnumber);
		pwdEt = (ClearEditText) findViewById(R.id.bindpwd);
		verifyBto = (Button) findViewById(R.id.bindBtn);
		verifyBto.setOnClickListener(this);

		// The intent must carry an extras bundle with "userid" (the bound account's id, not the
		// current user's), "loginname" and "isrefresh"; with no bundle this line throws a
		// NullPointerException.
		userid = this.getIntent().getExtras().getString("userid");
		loginname = this.getIntent().getExtras().getString("loginname");
		isrefresh = this.getIntent().getExtras().getBoolean("isrefresh");
		nameEt.setText(loginname);

	}

	@Override
	public void onResume() {
		super.onResume();
		initActionBar();
	}

	/***
	 * 功能:初始化ActionBar
	 * 
	 */
	private void initActionBar() {
		navLeftBtn.setVisibility(View.VISIBLE);
		navTitleText.setText("验证绑定用户密码");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VerifyBindPasswordActivity.this.finish();
				VerifyBindPasswordActivity.this.overridePendingTransition(
						R.anim.push_up_in, R.anim.push_bottom_out);
			}
		});
	}

	private void loadLogin() {
		LoadDialog.showPressbar(VerifyBindPasswordActivity.this, "正在绑定...");
		// The query is keyed by the logged-in user's id plus the bound id, and only its first row
		// is read.
		Cursor cursor = app.helper
				.rawQueryquery(
						"select  * from bind_userinfo  where userid=? and bind_id=?",
						new String[] { app.getUser_2().getUserid(), userid });
		// With no matching row the progress dialog is closed and no login request is sent, so the
		// user sees no message.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			bindType = cursor.getString(cursor.getColumnIndex("bind_type"));
			bindCode = cursor.getString(cursor
					.getColumnIndex("bind_schoolcode"));
			// The login reply comes back to this activity's parserCompleteSuccess or
			// parserCompleteFail, and the progress dialog stays open until then.
			BasicPareseManager
					.login(this, loginname, MD5.getMD5Str(pwd), "1", new KeyUtils()
									.getKey(loginname), this);
		} else {
			LoadDialog.dissPressbar();
		}
		// The cursor is closed on both branches.
		cursor.close();
	}

	@Override
	public void parserCompleteSuccess(Object object) {

		// The cast assumes the login result is a User, and its school name is carried into
		// RequestBindImp so it can be stored after binding.
		User user = (User) object;
		String bindSchoolName = user.getSchoolname();
		// bindCode and bindType are the values read in loadLogin, and the password is hashed again
		// from the pwd field.
		BindUserManager.bindUser(app, userid, bindCode, loginname,
				MD5.getMD5Str(pwd), bindType, new RequestBindImp(
						bindSchoolName));
	}

	/**
	 * Holds the school name from the login reply so that it can be written only after the server
	 * confirms the binding.
	 */
	private class RequestBindImp implements DataParserComplete {
		private String bindSchoolName;

		public RequestBindImp(String bindSchoolName) {
			super();
			this.bindSchoolName = bindSchoolName;
		}

		@Override
		public void parserCompleteSuccess(Object object) {
			// 绑定成功，修改本地数据库
			ContentValues values = new ContentValues();
			// The row updated uses the same two keys as the query in loadLogin, so the same
			// binding record is changed.
			values.put("islogin", 1); // 有密码，可以登录
			values.put("bind_pwd", MD5.getMD5Str(pwd));
			values.put("bind_schoolname", bindSchoolName);
			values.put("bind_status", 2); // 绑定成功，可以登录
			BindUserPersistence.updateBindUser(
					VerifyBindPasswordActivity.this, app.getUser_2()
							.getUserid(), userid, values);

			// The broadcast carries no extras and only tells receivers that a binding succeeded.
			Intent intent = new Intent("com.dalvedor.jspackage.BINDUSERSUCCESS");
			sendBroadcast(intent);
			LoadDialog.dissPressbar();
			VerifyBindPasswordActivity.this.finish();
			VerifyBindPasswordActivity.this.overridePendingTransition(
					R.anim.push_up_in, R.anim.push_down_out);

		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			// Binding errors are mapped through getBindErrorStr, which is separate from the
			// mapping used for login errors below.
			app.showDialog(VerifyBindPasswordActivity.this, "绑定失败",
					GetResponseErrorStr.getBindErrorStr(status), "确定", null,
					true, new DialogButtonClicked() {

						@Override
						public void DialogButtonClicked(Dialog dialog,
								int buttonIndex) {
							if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
								dialog.dismiss();
							}

						}
					});
		}
	}

	@Override
	public void parserCompleteFail(int status) {
		// Login failure ends the flow here, so bindUser is never called.
		LoadDialog.dissPressbar();
		app.showDialog(this, "系统提示", GetResponseErrorStr.getRrrorResult(status), "确定",
				null, true, new DialogButtonClicked() {

					@Override
					public void DialogButtonClicked(Dialog dialog,
							int buttonIndex) {
						if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
							dialog.dismiss();
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// pwd is read again on every click and kept in the field for the later callbacks.
		pwd = pwdEt.getText().toString();
		if (JudgeConstancUtils.isEmpty(pwd)) {
			AppMsgUtils.showAlert(VerifyBindPasswordActivity.this, "请输入密码");
		} else {
			loadLogin();
		}

	}

}
