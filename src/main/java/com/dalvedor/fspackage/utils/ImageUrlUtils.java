package com.dalvedor.fspackage.utils;

import android.content.Context;

import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.app.URLS;

/**
 * 用户头像的地址，与 CommonManager.getUserAvatar 下载头像用的是同一个接口（account/photo）。
 */
public class ImageUrlUtils {

	/**
	 * 按用户id取头像，例如 "http://主机:81/account/photo?uid=20160001&key=...&version=..."
	 */
	public static String getNewUrl(Context context, String uid) {
		return URLS.BASE_URL + CommonManager.GET_USER_HEAD_PATH + "uid=" + uid + "&key="
				+ new KeyUtils().getKey(uid) + "&version=" + VersionUtils.getVersionName(context);
	}

	/**
	 * 通讯录中的头像，带上学校码和用户类型（0 教师，1 学生）
	 */
	public static String getUrl(Context context, String schoolCode, String id, int type) {
		return getNewUrl(context, id) + "&code=" + schoolCode + "&type=" + type;
	}
}
