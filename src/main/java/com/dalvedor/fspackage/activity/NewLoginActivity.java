/*
 * Login screen. It pre-fills the username and the stored password value, enables the login button
 * only while both fields are non-empty, and on a click sends the name and an MD5 hash to
 * BasicPareseManager.login, with this activity as the callback. On success it stores the user and
 * the "login_flag" entries that tie login names to the user id. It then saves the credentials and
 * opens GuideActivity on that user's first login, or NMainActivity otherwise. isTextChanged
 * decides whether the stored hash or a fresh hash is sent, and md5Psd carries that value from
 * onClick to parserCompleteSuccess. Pressing back twice within 2 s stops the network service,
 * finishes the tracked activities and ends the process.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkStateService;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeServiceisRun;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.MD5;
import com.dalvedor.fspackage.utils.ZBLog;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener, DataParserComplete {

	private static final String TAG = "FM_LoginActivity";
	private RelativeLayout bottomLayout;
	private EditText userNameText;
	private EditText passwordText;
	private Button loginBtn;
	private Button forgetBtn;
	/**
	 * Set by either text watcher; once true, the password field no longer holds the stored value.
	 */
	private boolean isTextChanged;
	private String configFileName;
	/**
	 * Value actually sent to login; parserCompleteSuccess saves it as the stored password, so it
	 * must be set before the request.
	 */
	private String md5Psd;
	private long exitTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_new_login);
		this.configFileName = app.loginConfigFileName;
		// Clears any earlier user before a new login.
		app.setUser(null);
		initWidget();
		// Runs after initWidget, so the pre-filled text fires no watcher and isTextChanged stays
		// false.
		configListener();
	}
	private void initWidget() {
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomSectionLayout);
		userNameText = (EditText) findViewById(R.id.usernameEditText);
		passwordText = (EditText) findViewById(R.id.passwordEdit);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		forgetBtn = (Button) findViewById(R.id.forgetPwdBtn);
		String userName = ConfigFileUtils.getConfigInfo(NewLoginActivity.this, configFileName, "username");
		String password = ConfigFileUtils.getConfigInfo(NewLoginActivity.this, configFileName, "password");
		ZBLog.e(TAG, "文件去除username = " + userName);
		userNameText.setText(userName);
		// The stored password is the hash saved by an earlier successful login, not the typed
		// text.
		passwordText.setText(password);
		CharSequence text = userNameText.getText();
		KeyboardUtils.setCursorSeat(text);
		final LinearLayout bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
		bgLayout.setOnClickListener(this);
		// hide the bottom section while the soft keyboard is shown
		bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int steepLayoutHeight = bgLayout.getRootView().getHeight();
				int conetentLayoutHeight = bgLayout.getHeight();
				// Root height minus content height; above 100 px counts as the keyboard being
				// open, e.g. 1920 - 1100 = 820 hides the bottom section.
				int heightDiff = steepLayoutHeight - conetentLayoutHeight;
				ZBLog.e("heightDiff", ""+heightDiff);
				if(heightDiff > 100){
					bottomLayout.setVisibility(View.INVISIBLE);
				}else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		loginBtn.setOnClickListener(this);
		forgetBtn.setOnClickListener(this);
	}
	private void configListener() {
		userNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				ZBLog.e("FM_LoginActivity", "onTextChanged");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, final int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 删除登录名后去除password
				isTextChanged = true;
				// Clearing the password also fires the password watcher, and it leaves the login
				// button disabled until a password is typed again.
				passwordText.setText("");
				if (userNameText.getText().toString().length() != 0 && passwordText.getText().toString().length() != 0) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});
		passwordText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Turns the username hint red when a password is typed while the username is
				// empty; the next watcher turns it gray again once the password is empty.
				if (userNameText.getText().toString().length() == 0) {
					userNameText.setHintTextColor(getResources().getColor(R.color.red));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				isTextChanged = true;
				if (passwordText.getText().toString().length() == 0) {
					userNameText.setHintTextColor(getResources().getColor(R.color.gray));
				}
				if (userNameText.getText().toString().length() != 0 && passwordText.getText().toString().length() != 0) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});
	}
	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	private void intentEngine(Class activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning false after exit() stops the default back handling from closing this
			// screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void exit() {
		// The first press only shows a hint; a press at 10000 ms then 11500 ms exits, but 10000
		// then 12500 shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			AppMsgUtils.showInfo(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {

			// The service is stopped only if it is running.
			if(JudgeServiceisRun.isRun(this, "com.dalvedor.fspackage.network.utils.NetworkStateService")){
				Intent intent = new Intent(this,NetworkStateService.class);
				this.stopService(intent);
			}
			for (Activity act : app.activityList) {
				act.finish();
			}
			System.exit(0);
		}
	}
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		User user_ = (User) object;
		app.setUser(user_);
		FileUtils.saveUserInfo(NewLoginActivity.this, user_);
		// login_flag maps user id to "1", and both the typed name and the login name to the user
		// id, which onClick later reads back.
		ConfigFileUtils.save(NewLoginActivity.this, "login_flag", user_.getUserid(), "1");
		ConfigFileUtils.save(NewLoginActivity.this, "login_flag", userNameText.getText().toString(), user_.getUserid());
		ConfigFileUtils.save(NewLoginActivity.this, "login_flag", user_.getLoginName(), user_.getUserid());
		ZBLog.e(TAG, "有没有跑到这里来。 新的登录界面");
		ConfigFileUtils.save(NewLoginActivity.this, this.configFileName, "username", userNameText.getText().toString());
		ConfigFileUtils.save(NewLoginActivity.this, this.configFileName, "password", md5Psd);
		ConfigFileUtils.save(NewLoginActivity.this, this.configFileName, "isLogout", String.valueOf(false));
		// The key is built from getUser_2's id; an empty value means no record, so the user counts
		// as first-time and "false" is saved, sending later logins to NMainActivity.
		String firstUseStr = ConfigFileUtils.readSecureString(NewLoginActivity.this, app.getUser_2().getUserid()+"firstLogin", "");
		boolean isFirstUse;
		if (firstUseStr.length() == 0) {
			isFirstUse = true;
			ConfigFileUtils.saveSecure(NewLoginActivity.this, app.getUser_2().getUserid()+"firstLogin", String.valueOf(false));
		}else {
			isFirstUse = Boolean.valueOf(firstUseStr);
		}
		app.isNeedToLogin = false;
		if(isFirstUse){
			goGuide();
		}else {
			intentEngine(NMainActivity.class);

		}
	}
	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		ZBLog.e(TAG, "status = " + status);

		app.showDialog(NewLoginActivity.this,
				"系统提示", GetResponseErrorStr.getRrrorResult(status), "确定", null, true, new DialogButtonClicked() {

					@Override
					public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
						dialog.setCancelable(false);
						if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
							dialog.dismiss();
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		KeyboardUtils.dissJianPan(NewLoginActivity.this, passwordText);
		if (v.getId() == R.id.loginBtn) {
			String userName = userNameText.getText().toString();
			String password = passwordText.getText().toString();
			if (userName.length() != 0 && password.length() != 0) {
				// Names need at least 4 characters before any hashing or network call.
				if (userName.length() < 4) {
					AppMsgUtils.showAlert(NewLoginActivity.this, "登录名不能少于4位");
				} else {

					// the field holds the stored hash unless the user has edited it
					String md5Password = ConfigFileUtils.getConfigInfo(NewLoginActivity.this, configFileName, "password");
					password = MD5.getMD5Str(password);
					// An unedited field sends the stored hash unchanged and the freshly computed
					// hash is discarded; an edited field sends the hash of the typed text.
					if (isTextChanged) {
						md5Password = password;
					}
					KeyUtils keyUtils = new KeyUtils();
					// Key derived from the user name and passed to login with the flag.
					String flag_key = keyUtils.getKey(userName);
					md5Psd = md5Password;
					if (NetworkUtils.isNetworkAvailable(this)) {
						LoadDialog.showPressbar(NewLoginActivity.this, "正在登录....");
						// Two lookups: name to user id, then user id to flag, so a name that
						// logged in before sends "1" and an unknown one sends "0".
						String userId = ConfigFileUtils.getConfigInfo(NewLoginActivity.this, "login_flag",
								userName);
						String flag = "0";
						if (userId != null && userId.length() > 0) {
							flag = ConfigFileUtils.getConfigInfo(NewLoginActivity.this, "login_flag",
									userId);
						}
						
						// The result comes back asynchronously to parserCompleteSuccess or
						// parserCompleteFail, and both close the progress bar.
						BasicPareseManager.login(NewLoginActivity.this, userName, md5Psd,
								flag, flag_key, NewLoginActivity.this);
					} else {
						AppMsgUtils.showAlert(NewLoginActivity.this, "您的设备与网络断开连接了...");
					}
				}
			} else {
				AppMsgUtils.showAlert(NewLoginActivity.this, "请输入账号或密码");
			}
		} else if (v.getId() == R.id.forgetPwdBtn) {
			// Opens password recovery without finishing this screen.
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
}
