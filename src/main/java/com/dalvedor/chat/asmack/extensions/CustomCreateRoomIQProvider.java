package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ZBLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Maps the result text of a create-room reply to broadcasts: "fail" sends the error action,
 * "success" the done action and "waiting" the waiting action. Any other value is ignored. No IQ
 * object is built.
 */
public class CustomCreateRoomIQProvider implements IQProvider {

	/**
	 * These use the same namespace and element name as CustomCreateRoomIQ.
	 */
	public final static String NAMESPACE = "custom:create:proccess";

	public final static String ELEMENT = "status";

	private ZBApplication app;

	public CustomCreateRoomIQProvider(Application appI) {
		super();

		app = (ZBApplication) appI;
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		int eventType = parser.getEventType();

		while (true) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("result".equals(parser.getName())) {
					// nextText leaves the parser on the result end tag, so the loop goes on from
					// there.
					String subName = parser.nextText();
					ZBLog.e("CustomCreateRoomIQ", "1、经跑到这里面来了");
					if (subName.equals("fail")) {

						ZBLog.e("CustomCreateRoomIQ", "fail 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_ERROR");
						app.sendBroadcast(intent);

					} else if (subName.equals("success")) {

						ZBLog.e("CustomCreateRoomIQ", "success 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_DONE");
						app.sendBroadcast(intent);

					} else if (subName.equals("waiting")) {

						ZBLog.e("CustomCreateRoomIQ", "waiting 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_WAITING");
						app.sendBroadcast(intent);

					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Returning null at the closing status tag ends parsing.
				if (ELEMENT.equals(parser.getName())) {

					return null;
				}
				break;
			}
			eventType = parser.next();
		}
	}

}
