package com.dalvedor.fspackage.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播的注册与发送（普通的全局广播，接收者用 unregisterReceiver 注销）
 */
public class RegisterBroadCastUtils {

	public static void registerMyReceiver(Context context, String action, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(action);
		context.registerReceiver(receiver, filter);
	}

	public static void sendMyBroadCast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
