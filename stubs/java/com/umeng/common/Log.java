/*
 * Stand-in for com.umeng.common.Log of the umeng SDK: the umeng analytics 6.0.1 served here has
 * MobclickAgent but not this class. Only the switch the app sets is kept.
 */
package com.umeng.common;

public class Log {

	/**
	 * Whether the umeng SDK writes its own log lines.
	 */
	public static boolean LOG = false;
}
