package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.app.Constant;

/**
 * 常用的判断
 */
public class JudgeConstancUtils {

	/**
	 * 模块推送账号：它们的消息内容是 JSON，在会话列表中显示其 "content"
	 */
	private static final String[] SHOW_PUSH_IDS = { Constant.PushId.NOTIC,
			Constant.PushId.STUDENT_WORK, Constant.PushId.STUDENT_SCORE,
			Constant.PushId.STUDENT_ATTACE, Constant.PushId.STUDENT_PERF,
			Constant.PushId.STUDENT_COMMENT, Constant.PushId.VOTE,
			Constant.PushId.XIAODOU_TEAM, Constant.PushId.TIME_TABLE,
			Constant.PushId.WAGE_QUERY, Constant.PushId.FEATURE_RECOMMEND,
			Constant.PushId.GIFT, Constant.PushId.SYS_MSG };

	/**
	 * 不在会话中显示的推送账号：应用更新通知
	 */
	private static final String[] NO_SHOW_PUSH_IDS = { Constant.PushId.APP_UPDATE };

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 从 "用户id@域名/资源" 中取出用户id，例如 "20160001@127.0.0.1" 得到 "20160001"；
	 * 不含 "@" 时原样返回
	 */
	public static String getUserIdForUser(String user) {
		if (user == null) {
			return null;
		}
		int index = user.indexOf("@");
		if (index < 0) {
			return user;
		}
		return user.substring(0, index);
	}

	/**
	 * 是否为模块推送账号
	 */
	public static boolean isShowPashId(String user) {
		return contains(SHOW_PUSH_IDS, user);
	}

	/**
	 * 是否为不显示的推送账号
	 */
	public static boolean isNoShowPashId(String user) {
		return contains(NO_SHOW_PUSH_IDS, user);
	}

	private static boolean contains(String[] ids, String user) {
		if (user == null) {
			return false;
		}
		for (String id : ids) {
			if (id.equals(user)) {
				return true;
			}
		}
		return false;
	}
}
