package com.dalvedor.fspackage.utils;

import java.util.Date;

/**
 * 接口请求的校验码，与 UpdateKeyUtils 同一做法：md5(按位取出的 id 字符 + 日期后两位)。
 * 日期取服务器时间（SplashActivity 用 common/getdate 的结果 new KeyUtils(date)），
 * 未取到时用本机日期。
 */
public class KeyUtils {
	private static final String CHECK_KEY = "1342";
	private static String sysTime = null;

	public KeyUtils(String systime) {
		sysTime = systime;
	}

	public KeyUtils() {
		if (sysTime == null) {
			sysTime = DateUtils.dateToString(new Date());
		}
	}

	private int[] spliteCheckKey(String checkKey) {
		int[] result = new int[checkKey.length()];
		for (int i = 0; i < checkKey.length(); i++) {
			Character c = checkKey.charAt(i);
			String idx = String.valueOf(c);
			int index = Integer.valueOf(idx);
			result[i] = index;
		}
		return result;
	}

	/**
	 * 获取当前的校验码
	 * 
	 * @param checkid
	 */
	public String getKey(String checkid) {
		// md5(需要加密的字符串+日期后两位)
		String key = "";
		if (sysTime != null && sysTime.length() >= 2) {
			String datekey = sysTime.substring(sysTime.length() - 2,
					sysTime.length());
			key = MD5.getMD5Str(getTheNeedEncodeString(checkid) + datekey)
					.toLowerCase();
		}
		return key;
	}

	private String getTheNeedEncodeString(String checkid) {
		String tmpId = "00000000" + checkid;
		String result = "";
		int[] indexs = spliteCheckKey(CHECK_KEY);
		for (int i = 0; i < indexs.length; i++) {
			int pos = tmpId.length() - indexs[i];
			Character c = tmpId.charAt(pos);
			result += c;
		}
		return result;
	}

	/**
	 * 校验码所用的日期（服务器时间，未取到时为本机日期）
	 */
	public String getSystemTime() {
		return sysTime;
	}
}
