package com.dalvedor.chat.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.Constant;

/**
 * The status bar notification for chat messages that arrive while the app is in the background.
 * There is one, under Constant.NOTIFICATION_ID, and each new message replaces it.
 */
public class NotiManager {

	private static final String CHANNEL_ID = "chat_message";

	public static void cleanNotification(Activity activity) {
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(Constant.NOTIFICATION_ID);
	}

	/**
	 * Shows the sender (the room's name for a group) and the message; a group message is prefixed
	 * with the member's nickname. A tap opens that conversation.
	 */
	public static void showDefaultNotification(Context context, ChatEntity msg) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String content = msg.getMessage();
		if (msg.getMsgType() == MsgEntity.MsgType.groupchat) {
			content = msg.getNickname() + ":" + msg.getMessage();
		}

		Intent intent = new Intent(context, ChatWindowActivity.class);
		intent.putExtra("User", msg.getUser());
		intent.putExtra("Username", msg.getUserName());
		intent.putExtra("chattype", String.valueOf(msg.getMsgType()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(msg.getUserName())
				.setContentText(content)
				.setTicker(msg.getUserName() + ":" + content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(Constant.NOTIFICATION_ID, builder.build());
	}

}
