/*
 * Splash screen: it starts the network state service, requests the server time for KeyUtils, and
 * after a fixed delay sends the user to the login or main screen. On first launch it writes a
 * firstTime flag and a device token to the login config file. A later launch with a stored
 * username goes to the main screen unless the isLogout flag is set. Any extras that started the
 * splash are forwarded, and Back cancels the pending launch and exits the process.
 */
package com.dalvedor.fspackage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkStateService;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class SplashActivity extends BaseActivity {

	private static final String TAG = "FM_SplashActivity";

	private String configFileName;

	/**
	 * 闪屏时间
	 */
	private static final long SPASH_TIME = 2 * 1000;

	/**
	 * 取消文件名
	 */
	private static String filename = "cancelfile";

	private Handler handler = new Handler();

	/**
	 * 程序启动方法
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			init();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		MobclickAgent.openActivityDurationTrack(false);// 统计时长
		
		setContentView(R.layout.activity_splash);

		configFileName = app.loginConfigFileName;

		// 启动网路后台状态监听服务
		Intent intent = new Intent(this, NetworkStateService.class);
		startService(intent);

		loadSysTime();
		// Removed in onKeyDown, so Back during the delay stops the launch.
		handler.postDelayed(runnable, SPASH_TIME);
	}

	/**
	 * 启动应用程序，如果是第一启动创建配置文件
	 */
	private void init() {
		ZBLog.e(TAG, "启动");
		String username = "";
		boolean isFirst = false;

		// 检测是否是第一启动，如果是TRUE如果不是第一启动读取配置文件，自动登录
		String firstUseStr = ConfigFileUtils.getConfigInfo(this, app.loginConfigFileName,"firstTime");
		// An empty value means first launch; writing "false" makes every later launch skip this
		// branch.
		if (firstUseStr.length() == 0) {
			isFirst = true;
			ConfigFileUtils.save(this, configFileName, "firstTime",String.valueOf(false));
			// 生成一个32位的随机字符串，唯一标示设备
			String deviceToken = ConfigFileUtils.getConfigInfo(this, configFileName,"DeviceToken");
			if (deviceToken.length() == 0) {
				// A UUID string is 36 characters with 4 hyphens; removing them leaves 32 hex
				// characters.
				String tempUUID = UUID.randomUUID().toString();
				// 去掉“-”符号
				ConfigFileUtils.save(this, configFileName, "DeviceToken",tempUUID.replace("-", ""));
			}
		}
		username = ConfigFileUtils.getConfigInfo(this, configFileName,"username");
		// A first launch always goes to login, even if a username is already stored.
		if (!isFirst && username != null && username.length() > 0) {
			// parseBoolean gives false for an empty value or anything other than "true" (in any
			// case), so a missing flag counts as logged in.
			boolean isLogout = Boolean.parseBoolean(ConfigFileUtils.getConfigInfo(this, app.loginConfigFileName,"isLogout"));
			ZBLog.e(TAG, "isLogout = " + isLogout);
			if (isLogout) {
				pushLoginActivity();
			} else {
				// The stored user is loaded into the app before the main screen starts.
				app.isNeedToLogin = true;
				User user = FileUtils.readUserInfo(this);
				app.setUser(user);
				pushMainActivity();
			}
		} else {
			pushLoginActivity();
		}
	}

	private void pushLoginActivity() {
		intentEngine(NewLoginActivity.class);
	}

	private void pushMainActivity() {
		intentEngine(NMainActivity.class);
	}

	private void intentEngine(Class<?> c) {
		Intent intent = new Intent(this, c);
		// Extras, such as a push message, are passed on, and the splash finishes so Back never
		// returns to it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			ZBLog.e("SplashActivity", "推送的过来了");
			// 传递消息bundle
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();

	}

	/**
	 * 获取系统时间
	 */
	private void loadSysTime() {
		CommonManager.getServiceSystemTime(new DataParserComplete() {

			@Override
			public void parserCompleteSuccess(Object object) {
				String systemtime = (String) object;
				// The server time is handed to a new KeyUtils instance; a failed request is
				// ignored.
				new KeyUtils(systemtime);
			}

			@Override
			public void parserCompleteFail(int status) {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the pending init, finishes every tracked activity, then ends the process.
			handler.removeCallbacks(runnable);
			for (Activity act : app.activityList) {
				act.finish();
			}
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
