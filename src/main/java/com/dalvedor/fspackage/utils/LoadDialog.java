package com.dalvedor.fspackage.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载进度框：同一时间只显示一个，dissPressbar 关闭它。
 */
public class LoadDialog {

	private static final String DEFAULT_MESSAGE = "正在加载...";

	private static ProgressDialog progressDialog;

	public static void show(Context context) {
		showPressbar(context, DEFAULT_MESSAGE);
	}

	public static void showPressbar(Context context) {
		showPressbar(context, DEFAULT_MESSAGE);
	}

	/**
	 * 显示进度框并关掉之前的那个
	 */
	public static void showPressbar(Context context, String message) {
		dissPressbar();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 修改正在显示的进度框的文字
	 */
	public static void setTitle(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public static void dissPressbar() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属界面已经销毁
				ZBLog.e("LoadDialog", e.toString());
			}
			progressDialog = null;
		}
	}
}
