/*
 * Builds a lowercase MD5 check code from an id. Characters of the zero-padded id are picked at
 * offsets from its end, in the order given by the digits of CHECK_KEY, and FIX_TAG is appended
 * before hashing.
 */
package com.dalvedor.fspackage.utils;

public class PushKeyUtils {

	private static final String CHECK_KEY = "2451";
	private static final String FIX_TAG = "xd";

	/**
	 * 获取当前的校验码
	 * 
	 * @param checkid
	 */
	public static String getPushKey(String checkid) {
		String key = MD5.getMD5Str(getPushEncodeString(checkid) + FIX_TAG)
				.toLowerCase();
		return key;
	}

	private static String getPushEncodeString(String checkid) {
		// The eight-zero padding keeps every pick in range for short ids; for id "12345678" the
		// padded length is 16, and offsets 2, 4, 5, 1 pick indexes 14, 12, 11, 15, giving "7548".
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
	 * Turns each character of the key into its digit value; a non-digit character would make
	 * Integer.valueOf throw NumberFormatException.
	 */
	private static int[] spliteCheckKey(String checkKey) {
		int[] result = new int[checkKey.length()];
		for (int i = 0; i < checkKey.length(); i++) {
			Character c = checkKey.charAt(i);
			String idx = String.valueOf(c);
			int index = Integer.valueOf(idx);
			result[i] = index;
		}
		return result;
	}
}
