/*
 * Shows a message bar at the top of the screen in one of three styles. All three public methods go
 * through show, which skips the message when there is no live activity to attach it to.
 */
package com.dalvedor.fspackage.utils;

import android.app.Activity;

import com.dalvedor.fspackage.customui.AppMsg;

/**
 * 在当前界面顶部弹出的提示条：错误（alert）、成功（confirm）、一般信息（info）
 */
public class AppMsgUtils {

	public static void showAlert(Activity activity, String msg) {
		show(activity, msg, AppMsg.STYLE_ALERT);
	}

	public static void showConfirm(Activity activity, String msg) {
		show(activity, msg, AppMsg.STYLE_CONFIRM);
	}

	public static void showInfo(Activity activity, String msg) {
		show(activity, msg, AppMsg.STYLE_INFO);
	}

	private static void show(Activity activity, String msg, AppMsg.Style style) {
		// 没有前台界面时（例如推送到达时应用在后台）不提示
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AppMsg.makeText(activity, msg, style).show();
	}
}
