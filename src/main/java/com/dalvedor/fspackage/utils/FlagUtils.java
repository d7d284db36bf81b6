/*
 * Keeps per-account badge counts keyed by module. Both methods use the file name flag_ plus the
 * userid.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.app.ZBApplication;

/**
 * 各模块未读数（角标）的记录，每个账号一个配置文件，模块号为键
 */
public class FlagUtils {

	private static final String FLAG_FILE_PREFIX = "flag_";

	/**
	 * 记录账号 userid 在模块 key 上的未读数 count，并返回它（字符串）
	 */
	public static String judgeKey(ZBApplication app, String userid, String key, int count) {
		// A negative count is stored as "0". For example, -3 becomes "0" and 5 stays "5".
		String value = String.valueOf(count < 0 ? 0 : count);
		ConfigFileUtils.save(app, FLAG_FILE_PREFIX + userid, key, value);
		return value;
	}

	/**
	 * 打开模块后清除它的未读记录
	 */
	public static void deleteConfig(ZBApplication app, String userid, String key) {
		app.getSharedPreferences(FLAG_FILE_PREFIX + userid, ZBApplication.MODE_PRIVATE).edit()
				.remove(key).commit();
	}
}
