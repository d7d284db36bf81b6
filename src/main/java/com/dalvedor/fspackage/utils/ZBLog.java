package com.dalvedor.fspackage.utils;

import android.util.Log;

/**
 * 日志输出的统一入口
 */
public class ZBLog {

	/**
	 * 是否输出日志，发布时可关闭
	 */
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
