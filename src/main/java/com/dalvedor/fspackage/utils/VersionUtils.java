package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用的版本信息
 */
public class VersionUtils {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号（versionCode）的字符串，例如 "12"
	 */
	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return String.valueOf(info == null ? 0 : info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			ZBLog.e("VersionUtils", e.toString());
			return null;
		}
	}
}
