package com.dalvedor.fspackage.utils;

/**
 * 正则判断
 */
public class PatternUtils {

	/**
	 * 是否为数字（整数或小数，可带正负号），例如 "12"、"-3.5"
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
	}
}
