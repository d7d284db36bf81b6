/*
 * Builds a lowercase MD5 check code from an id plus the last two characters of a system time
 * string. The time lives in a static field: the one-argument constructor always overwrites it,
 * while the no-argument constructor sets it from the current date only if it is still null. Once
 * set, the value holds for the whole process and can be read through getSysTime.
 */
package com.dalvedor.fspackage.utils;

import java.util.Date;

public class UpdateKeyUtils {
	private static String sysTime = null;

	public UpdateKeyUtils(String systime) {
		sysTime = systime;
	}
	public UpdateKeyUtils() {
		if (sysTime == null) {
			sysTime = DateUtils.dateToString(new Date());
		}
	}

	private int[] spliteRandom(String checkKey) {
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
	public String getAPPKey(String checkid) {
		// md5(需要加密的字符串+日期后两位)
		String key = "";
		// A time string shorter than two characters leaves the key empty instead of hashing.
		if (sysTime != null && sysTime.length() >= 2) {
			String datekey = sysTime.substring(sysTime.length() - 2,
					sysTime.length());
			key = MD5.getMD5Str(getAPPTheNeedEncodeString(checkid) + datekey)
					.toLowerCase();
		}
		return key;
	}

	private String getAPPTheNeedEncodeString(String checkid) {
		// The zero padding keeps picks in range; for id "12345678" (padded length 16), offsets 3,
		// 4, 1, 2 pick indexes 13, 12, 15, 14, giving "6587".
		String tmpId = "00000000" + checkid;
		String result = "";
		int[] indexs = spliteRandom("3412");
		for (int i = 0; i < indexs.length; i++) {
			int pos = tmpId.length() - indexs[i];
			Character c = tmpId.charAt(pos);
			result += c;
		}
		return result;
	}

	public static String getSysTime() {
		return sysTime;
	}
}
