/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK, a push cloud service that no
 * registry here serves. There is no push connection: pushes reach the app as broadcasts with the
 * actions and extras below, sent by whoever runs the app (msgalert.NoticeBroadcastRecvier receives
 * them). Only the members the app calls are kept.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Broadcast action of a notification that has arrived. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** Broadcast action of a notification the user has tapped. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** String extra: the notification title. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	/** String extra: the notification text. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** String extra: the JSON the sender attached. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** int extra: the id of the shown notification. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
		if (sDebugMode) {
			Log.d(TAG, "init");
		}
	}

	/**
	 * The alias is accepted as given; the callback answers 0 (success) on the main thread.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	/**
	 * Without a push connection there is nothing to silence.
	 */
	public static void setSilenceTime(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
		if (sDebugMode) {
			Log.d(TAG, "silence " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
		}
	}

	/**
	 * The stand-in shows no notifications of its own, so there is nothing to clear.
	 */
	public static void clearAllNotifications(Context context) {
	}

	public static void clearNotificationById(Context context, int notificationId) {
	}
}
