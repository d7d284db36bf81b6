/*
 * Switches the app from one account to another in two chained network steps. switchOperation shows
 * a progress dialog and logs out the current account, passing the new credentials to
 * RemoveBindOutLoginImp. When logout succeeds, that callback clears the old push and chat
 * sessions, reads the stored push flag for the new login name and starts a login whose result goes
 * to SwichLoginImpComplete. A successful login makes the returned user current, saves it and
 * notifies the listener. A failed step reports failure to the listener, and a status of 5 also
 * opens the bound-password verify screen.
 */
package com.dalvedor.fspackage.utils;

import android.content.Intent;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.VerifyBindPasswordActivity;
import com.dalvedor.fspackage.api.manager.ApnsPushManager;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.listener.SwitchAccountResult;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

/**
 * 切换账户
 * 
 */
public class SwitchAccountManager {

	/**
	 * Held volatile so that a thread reading a non-null reference sees a fully constructed object.
	 */
	private volatile static SwitchAccountManager manager = null;

	private SwitchAccountManager() {

	}

	public static SwitchAccountManager getInstance() {
		if (manager == null) {
			synchronized (SwitchAccountManager.class) {
				manager = new SwitchAccountManager();
			}
		}
		return manager;
	}
	
	/**
	 * 切换账号。
	 */
	public void switchOperation(ZBApplication app,final String loginname,final String loginpwd,String pervuser,String bindId,
			SwitchAccountResult listener){
		// The dialog is dismissed by RemoveBindOutLoginImp on either logout result, or later by
		// SwichLoginImpComplete when login fails.
		LoadDialog.showPressbar(app.getCurrentActivity(), "正在切换账号..");
		
		// Logs out the account held as user_2, by its id and school code; the new credentials
		// travel in the callback, so login starts only after logout succeeds.
		BasicPareseManager.outLogin(app, app.getUser_2().getUserid(), app
				.getUser_2().getSchoolCode(), new RemoveBindOutLoginImp(app,
				loginname, loginpwd,pervuser,bindId,listener));
	}
	

	/**
	 * Handles the login result for the account being switched to; it needs the login name, bind id
	 * and password from the earlier step.
	 */
	public class SwichLoginImpComplete implements DataParserComplete {

		private ZBApplication app;
		public String loginname;
		public String bindId;
		/**
		 * Holds the password exactly as passed into switchOperation, and it is saved under
		 * "password" unchanged.
		 */
		public String md5Pwd;
		private SwitchAccountResult listener;

		public SwichLoginImpComplete(String loginname, String bindId,
				String md5pwd, ZBApplication app,SwitchAccountResult listener) {
			this.loginname = loginname;
			this.bindId = bindId;
			this.app = app;
			this.md5Pwd = md5pwd;
			this.listener = listener;
		}

		@Override
		public void parserCompleteSuccess(Object object) {

			User user = (User) object;
			// Setting the login name from the one used to log in makes the second login_flag
			// mapping below use the same key as the first.
			user.setLoginName(loginname);
			// From here the new user is current; below, its id is saved in login_flag with value
			// "1", which RemoveBindOutLoginImp reads back as the push flag on a later switch to
			// this name.
			app.setUser(user);
			app.setLoadBindUserTag(false);
			// 设置登录标志位
			app.isNeedToLogin = false;
			app.isNeedToReconnectOF = true;
			// 登录成功后，保存用户信息
			FileUtils.saveUserInfo(app, user);
			// 设置登录标志
			ConfigFileUtils.save(app, "login_flag",
					user.getUserid(), "1");

			// 每次登录成功，都保存一份登录账号与id的对应关系
			// 1. 当前登录账号与登录用户id的对应关系
			ConfigFileUtils.save(app, "login_flag", loginname,
					user.getUserid());
			// 2. 用户对象中的登录名与登录用户id的对应关系
			ConfigFileUtils.save(app, "login_flag",
					user.getLoginName(), user.getUserid());
			// Records the new account's name, password and a false isLogout in the login config
			// file.
			ConfigFileUtils.save(app, app.loginConfigFileName,
					"username", loginname);
			ConfigFileUtils.save(app, app.loginConfigFileName,
					"password", md5Pwd);
			ConfigFileUtils.save(app, app.loginConfigFileName,
					"isLogout", String.valueOf(false));

			Intent intent = new Intent("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS");
			app.sendBroadcast(intent);

			// The progress dialog was already closed after logout, so success only broadcasts and
			// then notifies the listener.
			listener.switchSuccess();
		}

		@Override
		public void parserCompleteFail(int status) {
			// By this point the old account is already logged out, yet nothing about the new user
			// has been stored.
			LoadDialog.dissPressbar();
			listener.switchFail();
			// Per the alert text, status 5 means password verification failed; the verify screen
			// gets the bind id as userid, the login name and isrefresh true.
			if (status == 5) {
				AppMsgUtils.showAlert(app.getCurrentActivity(), "密码验证失败，请重新验证！");
				Intent intent = new Intent(app.getCurrentActivity(),
						VerifyBindPasswordActivity.class);
				// CLEAR_TOP brings an existing verify screen forward, closing the activities above
				// it, instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("userid", bindId);
				intent.putExtra("loginname", loginname);
				intent.putExtra("isrefresh", true);
				app.getCurrentActivity().startActivity(intent);
				app.getCurrentActivity().overridePendingTransition(
						R.anim.push_up_in, R.anim.push_right_out);
			}
		}

	}

	/**
	 * 登出旧账号后，用新账号执行登录
	 */
	private class RemoveBindOutLoginImp implements DataParserComplete {

		String loginname;
		String loginpwd;
		String bindId;
		ZBApplication app;
		/**
		 * Id of the account being left; its push token is cleared once logout succeeds.
		 */
		String pervUserId;
		private SwitchAccountResult listener;

		public RemoveBindOutLoginImp(ZBApplication app, String loginname,
				String loginpwd,String pervuser,String bindId,SwitchAccountResult listener) {
			this.loginname = loginname;
			this.loginpwd = loginpwd;
			this.bindId = bindId;
			this.pervUserId = pervuser;
			this.app = app;
			this.listener = listener;
		}

		// 登出成功
		@Override
		public void parserCompleteSuccess(Object object) {
			// Dismissed before login starts, so no progress dialog shows while the new account
			// logs in.
			LoadDialog.dissPressbar();
			//退出旧账号清空旧的保存的apns,xmpp token
			ApnsPushManager.logout(pervUserId,null);
			app.xmppapiManager().logout();
			// Looks up the user id saved for this login name by an earlier successful login; that
			// id's own login_flag value then becomes the push argument.
			String userId = ConfigFileUtils.getConfigInfo(app,
					"login_flag", loginname);
			// Stays "0" when no user id is stored for the login name; otherwise it takes the value
			// stored under that id, which is "1" after a successful switch to it.
			String push = "0";
			if (userId != null && userId.length() > 0 && app != null) {
				// 从配置中获取该用户的登录标志
				push = ConfigFileUtils.getConfigInfo(app,
						"login_flag", userId);
			}
			// 启动登录方法
			BasicPareseManager.login(
					app,
					loginname,
					loginpwd,
					push,
					new KeyUtils().getKey(loginname),
					new SwichLoginImpComplete(loginname, bindId, loginpwd, app,listener));
		}

		// 登出失败
		@Override
		public void parserCompleteFail(int status) {
			// Logout failure keeps the current account, attempts no login and reports failure to
			// the listener.
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(app.getCurrentActivity(), "切换账号失败，请稍后再试...");
			listener.switchFail();
		}

	}
}
