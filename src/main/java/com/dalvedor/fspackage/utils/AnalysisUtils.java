/*
 * Thin static forwarders that pass a custom event id, optionally with a label, straight to Umeng's
 * MobclickAgent without adding or checking anything.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class AnalysisUtils {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
