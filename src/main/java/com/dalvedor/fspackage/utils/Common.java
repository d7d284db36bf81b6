/*
 * Opens the system dialer, SMS composer or mail composer with the recipient filled in, leaving the
 * user to confirm the action.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨号、短信、邮件
 */
public class Common {

	/**
	 * 打开拨号界面并填好号码
	 */
	public static void dail(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK lets these helpers start an activity from a context that is not an activity,
		// such as the application context. If no app handles the intent, startActivity throws
		// ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开短信编辑界面并填好号码
	 */
	public static void sendSMS(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开邮件编辑界面并填好收件人
	 */
	public static void sendEmail(Context context, String email) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
