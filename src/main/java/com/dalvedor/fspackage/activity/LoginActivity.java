/*
 * Shows the login form, prefilled from a config file that holds the saved username, the saved
 * password hash and the two checkbox flags, and writes each checkbox change straight back to that
 * file. The login button checks that both fields are filled, picks either the stored hash or the
 * MD5 of the typed password, reads a push value from the "login_flag" file, and sends the request
 * with this activity as the callback. On success the user is stored and a per-user secure
 * "firstLogin" entry picks the guide screen or the main screen; on failure an error dialog is
 * shown. Two back presses within 2 seconds stop the network service, finish every listed activity
 * and end the process.
 */
package com.dalvedor.fspackage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkStateService;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.JudgeServiceisRun;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.MD5;
import com.dalvedor.fspackage.utils.ZBLog;

public class LoginActivity extends BaseActivity implements DataParserComplete {

	private static final String TAG = "FM_LoginActivity";
	// 账号文本
	private ClearEditText userNameText;
	// 密码文本
	private ClearEditText passwordText;
	// 记住密码复选框
	private CheckBox rememberPsdBtn;
	// 自动登录复选框
	private CheckBox autoLoginBtn;
	// 登录按钮
	private Button loginBtn;
	// 账号
	private String username;
	// 密码
	private String md5Psd;
	// 是否保存密码
	private boolean isSavePassword;
	// 是否自动登录
	private boolean isAutoLogin;
	// 配置文件的文件名
	private String configFileName;
	/**
	 * Set true by either text watcher. Once true, login hashes the typed password instead of
	 * reusing the stored hash.
	 */
	private boolean isTextChanged;
	private LinearLayout userRootLayout;
	private LinearLayout psdRootLayout;
	private TextView findpsw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// 软键盘默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_login);
		// 获取关于用户登录信息的配置文件
		configFileName = app.loginConfigFileName;
		app.setUser(null);
		// Reset here so the prefill done in initWidget cannot count as an edit.
		isTextChanged = false;
		// initWidget must run before configListener. Its setText calls happen before the watchers
		// exist, so they neither set isTextChanged nor trigger the username watcher, which would
		// wipe the password field.
		initWidget();
		configListener();
	}

	/**
	 * 初始化所有的视图
	 */
	private void initWidget() {
		userNameText = (ClearEditText) findViewById(R.id.userName);
		passwordText = (ClearEditText) findViewById(R.id.password);
		rememberPsdBtn = (CheckBox) findViewById(R.id.rememberPsdRadio);
		autoLoginBtn = (CheckBox) findViewById(R.id.autoLoginRadio);
		userRootLayout = (LinearLayout) findViewById(R.id.userEditBg);
		psdRootLayout = (LinearLayout) findViewById(R.id.psdEditBg);
		findpsw = (TextView) findViewById(R.id.find_textview);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		// This local username shadows the field; the field is only set when the login button is
		// clicked.
		String username = ConfigFileUtils.getConfigInfo(this, configFileName,
				"username");
		String password = ConfigFileUtils.getConfigInfo(this, configFileName,
				"password");
		// Boolean.valueOf gives true only for "true" in any case, so an absent or other value
		// leaves both flags false.
		isSavePassword = Boolean.valueOf(ConfigFileUtils.getConfigInfo(this,
				configFileName, "isSavePsd"));
		isAutoLogin = Boolean.valueOf(ConfigFileUtils.getConfigInfo(this,
				configFileName, "isAutoLogin"));
		ZBLog.e(TAG, String.valueOf(isSavePassword));
		ZBLog.e(TAG, String.valueOf(isAutoLogin));
		rememberPsdBtn.setChecked(isSavePassword);
		autoLoginBtn.setChecked(isAutoLogin);
		userNameText.setText(username);
		// The "password" entry is written from md5Psd, so the field shows the stored hash. The
		// click handler sends that hash unchanged as long as nothing was edited.
		if (isSavePassword)
			passwordText.setText(password);
	}

	/**
	 * 注册监听器
	 */
	private void configListener() {
		rememberPsdBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ConfigFileUtils.save(LoginActivity.this,
								configFileName, "isSavePsd",
								String.valueOf(isChecked));
					}
				});
		autoLoginBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ConfigFileUtils.save(LoginActivity.this, configFileName,
						"isAutoLogin", String.valueOf(isChecked));
				ZBLog.e(TAG, "isAutoLogin = " + isChecked);
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userNameText.getWindowToken(), 0);
				username = userNameText.getText().toString();
				String password = passwordText.getText().toString();
				// Both checks are evaluated, and an empty value in either field shows the alert.
				if (JudgeConstancUtils.isEmpty(password)
						| JudgeConstancUtils.isEmpty(username))
					AppMsgUtils.showAlert(LoginActivity.this, "账号或者密码不能为空");
				else {
					// 如果密码不为空
					String savedPsd = ConfigFileUtils.getConfigInfo(
							LoginActivity.this, configFileName, "password");
					// 获取保存的用户账号
					String saveUsername = ConfigFileUtils.getConfigInfo(
							LoginActivity.this, configFileName, "username");
					boolean isSameUser = false;
					// The saved and typed usernames are matched ignoring case, so "Tom" and "tom"
					// count as the same user.
					if (saveUsername.equalsIgnoreCase(username)) {
						isSameUser = true;
					}
					ZBLog.e(TAG, "Login");
					// Example: same user, remember-password on, a non-empty stored hash and no
					// edits means the stored hash is sent as is. If one character is typed,
					// isTextChanged becomes true and MD5 of the field text is sent instead.
					md5Psd = (isSameUser && isSavePassword && null != savedPsd
							&& !savedPsd.equalsIgnoreCase("") && !isTextChanged) ? savedPsd
							: MD5.getMD5Str(password);
					String key = new KeyUtils().getKey(username);
					if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
						LoadDialog.showPressbar(LoginActivity.this,
								"正在登录....");
						// "login_flag" maps a username to a user id (written on success) and that
						// user id to a push value. The only value the success path writes there is
						// "1", so push stays "0" for a username with no recorded login.
						String userId = ConfigFileUtils.getConfigInfo(
								LoginActivity.this, "login_flag", username);
						String push = "0";

						if (userId != null && userId.length() > 0) {
							push = ConfigFileUtils.getConfigInfo(
									LoginActivity.this, "login_flag", userId);
						}
						// The reply arrives in parserCompleteSuccess or parserCompleteFail, and
						// both dismiss the progress dialog shown above.
						BasicPareseManager.login(LoginActivity.this, username,
								md5Psd, push, key, LoginActivity.this);
					} else {
						AppMsgUtils.showAlert(LoginActivity.this,
								"您的设备与网络断开连接了...");
					}
				}

			}

		});
		userNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the cursor moves to the end of the text and the clear icon shows only
				// when there is text. The password clear icon is hidden and the background
				// switches to the focused drawable.
				if (hasFocus) {
					CharSequence text = userNameText.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
					userNameText
							.setClearIconVisible(userNameText.getText()
									.length() > 0);
					passwordText.setClearIconVisible(false);
					userRootLayout
							.setBackgroundResource(R.drawable.login_input_background_focse);
				} else {
					userRootLayout
							.setBackgroundResource(R.drawable.login_input_background);
					userNameText.setClearIconVisible(false);
				}
			}
		});
		passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordText.setClearIconVisible(passwordText.getText()
							.length() > 0 ? true : false);
					psdRootLayout
							.setBackgroundResource(R.drawable.login_input_background_focse);
				} else {
					passwordText.setClearIconVisible(false);
					psdRootLayout
							.setBackgroundResource(R.drawable.login_input_background);
				}
			}
		});

		userNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ZBLog.e(TAG, "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				ZBLog.e(TAG, "beforTextChanged");

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any username edit clears the password field, which fires the password watcher.
				// With the password now empty, both watchers leave the login button disabled until
				// a password is typed.
				isTextChanged = true;
				passwordText.setText("");
				ZBLog.e(TAG, "afterTextChanged");
				if (userNameText.getText().toString().length() != 0
						&& passwordText.getText().toString().length() != 0)
					loginBtn.setEnabled(true);
				else
					loginBtn.setEnabled(false);
			}
		});
		passwordText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// If typing starts in the password field while the username is empty, the username
				// hint turns red; it returns to gray when the password becomes empty again.
				if (userNameText.getText().toString().length() == 0)
					userNameText.setHintTextColor(getResources().getColor(
							R.color.red));
			}

			public void afterTextChanged(Editable s) {
				isTextChanged = true;
				if (passwordText.getText().toString().length() == 0)
					userNameText.setHintTextColor(getResources().getColor(
							R.color.gray));
				if (userNameText.getText().toString().length() != 0
						&& passwordText.getText().toString().length() != 0)
					loginBtn.setEnabled(true);
				else
					loginBtn.setEnabled(false);
			}
		});

		findpsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPasswordActivity.class);
				LoginActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});

	}

	/**
	 * Finishing here removes the login screen, so back from the guide does not return to it.
	 */
	private void goGuide() {
		Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转的方法
	 * 
	 * @param activity
	 *            跳转的目标
	 */
	private void intentEngine(Class activity) {
		Intent intent = new Intent(LoginActivity.this, activity);
		startActivity(intent);
		finish();
	}

	/**
	 * Time of the last back press that showed the hint. Starting at 0 makes the first press always
	 * show the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCompelete = false;
		// Back is routed to exit() without calling super; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			isCompelete = false;

		} else {
			isCompelete = super.onKeyDown(keyCode, event);
		}
		return isCompelete;
	}

	public void exit() {
		// Example: presses at 10000 ms and 11500 ms differ by 1500, which is not over 2000, so the
		// app exits. Presses at 10000 ms and 12500 ms differ by 2500, so the hint shows again and
		// the timer restarts.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			AppMsgUtils.showInfo(LoginActivity.this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			if (JudgeServiceisRun.isRun(LoginActivity.this,
					NetworkStateService.class.getName())) {
				Intent intent = new Intent(LoginActivity.this,
						NetworkStateService.class);
				stopService(intent);
			}
			// Finishes every activity recorded in app.activityList before the process is ended.
			for (Activity act : app.activityList) {
				act.finish();
			}
			System.exit(0);
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// The login call is expected to deliver a User here.
		User user = (User) object;
		app.setUser(user);
		FileUtils.saveUserInfo(this, user);
		// Records user id → "1" and both the typed username and the login name → user id. The
		// click handler reads these as the push value for later logins.
		ConfigFileUtils.save(this, "login_flag", user.getUserid(), "1");
		ConfigFileUtils.save(this, "login_flag", username, user.getUserid());
		ConfigFileUtils.save(this, "login_flag", user.getLoginName(),
				user.getUserid());
		ConfigFileUtils.save(this, configFileName, "username", username);
		// The hash is saved only while remember-password is checked. When unchecked, the existing
		// "password" entry is left untouched.
		if (rememberPsdBtn.isChecked()) {
			ConfigFileUtils.save(this, configFileName, "password", md5Psd);
			ConfigFileUtils.save(this, configFileName, "isLogout",
					String.valueOf(false));
		}
		// The key is the user id followed by "firstLogin", for example "u1firstLogin". An empty
		// read means first login, and storing "false" makes every later login go straight to the
		// main screen.
		String s = ConfigFileUtils.readSecureString(
				LoginActivity.this,
				app.getUser_2().getUserid() + "firstLogin", "");
		boolean isFirstLogin;
		if (s.length() == 0) {
			ZBLog.e(TAG, "s" + s);
			isFirstLogin = true;
			ConfigFileUtils.saveSecure(LoginActivity.this, app.getUser_2()
					.getUserid() + "firstLogin", String.valueOf(false));
		} else {
			isFirstLogin = Boolean.valueOf(s);
		}
		app.isNeedToLogin = false;
		if (isFirstLogin) {
			goGuide();
		} else {
			intentEngine(NMainActivity.class);
		}

	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		ZBLog.e(TAG, "status = " + status);
		// Shows the message for the failure status. The callback makes the dialog non-cancelable
		// and dismisses it only when which is 1.
		app.showDialog(this, "系统提示", GetResponseErrorStr.getRrrorResult(status),
				"确定", null, true, new DialogButtonClicked() {

					@Override
					public void DialogButtonClicked(Dialog dialog, int which) {
						dialog.setCancelable(false);
						if (which == 1) {
							dialog.dismiss();
						}
					}
				});
	}
}
