package com.dalvedor.fspackage.sdkmanager;

import android.app.Activity;
import android.content.Context;

import com.dalvedor.fspackage.utils.ZBLog;
import com.duanqu.qupai.sdk.android.QupaiService;

/**
 * 趣拍云短视频录制 SDK 的入口（单例）。录制结果在调用界面的 onActivityResult 中以
 * RECORD_REQUEST_CODE 返回，录好的视频路径用 EditorResult 读取。
 */
public enum QuPaiSDKManager {
	INSTANCE;

	private static final String TAG = "QuPaiSDKManager";

	/**
	 * 录制界面返回结果时的 requestCode（ChatWindowActivity 按此值处理视频）
	 */
	public static final int RECORD_REQUEST_CODE = 10021;

	private Context appContext;

	/**
	 * 初始化趣拍云SDK，在 Application 启动时调用一次
	 */
	public void initQuPaiSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * 打开视频录制界面
	 *
	 * @param activity 接收录制结果的界面
	 * @param maxDuration 最长录制时间（秒）
	 */
	public void showRecordUI(Activity activity, int maxDuration) {
		if (appContext == null) {
			ZBLog.e(TAG, "趣拍云SDK未初始化");
			return;
		}
		QupaiService.showRecordPage(activity, RECORD_REQUEST_CODE, maxDuration);
	}
}
