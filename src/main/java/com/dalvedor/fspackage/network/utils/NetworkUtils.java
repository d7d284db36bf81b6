/*
 * Answers connectivity questions from the currently active network. Every public method goes
 * through getActiveNetworkInfo and treats a missing or disconnected network as no network,
 * returning false, TYPE_NONE or an empty string.
 */
package com.dalvedor.fspackage.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	/** getNetworkType 的返回值：没有网络 */
	public static final int TYPE_NONE = -1;

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：0 为移动数据（ConnectivityManager.TYPE_MOBILE），1 为 WIFI，
	 * 没有网络时为 -1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		// Returns the raw ConnectivityManager type constant, so types other than mobile and WIFI
		// pass through unchanged.
		return info.getType();
	}

	/**
	 * 当前网络类型的名称，如 "WIFI"、"MOBILE"；没有网络时为 ""
	 */
	public static String networkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		// a network described only by its type number (no name) is named from it
		if (info.getTypeName() == null) {
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
		}
		return info.getTypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager is treated like having no active network, so callers only
		// need to handle a null NetworkInfo.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
