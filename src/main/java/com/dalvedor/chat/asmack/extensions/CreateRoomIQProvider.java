package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ZBLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Maps the result text of a class-room creation reply to broadcasts: "none" sends MUC_NONE_ROOM,
 * "success" MUC_CREATE_ROOM_DONE and "waiting" MUC_WAITING_CREATE_ROOM. Any other value is
 * ignored. No IQ object is built.
 */
public class CreateRoomIQProvider implements IQProvider {

	/**
	 * These use the same namespace and element name as CreateRoomIQ.
	 */
	public final static String NAMESPACE = "muc:manager:process";

	public final static String ELEMENT = "manager";

	private ZBApplication app;

	public CreateRoomIQProvider(Application appI) {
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
					String subName = parser.nextText();
					if (subName.equals("none")) {

						ZBLog.e("CreateRoomIQ", "none 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.MUC_NONE_ROOM");
						app.sendBroadcast(intent);

					} else if (subName.equals("success")) {

						ZBLog.e("CreateRoomIQ", "success 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.MUC_CREATE_ROOM_DONE");
						app.sendBroadcast(intent);

					} else if (subName.equals("waiting")) {

						ZBLog.e("CreateRoomIQ", "waiting 状态");
						Intent intent = new Intent("com.dalvedor.fspackage.MUC_WAITING_CREATE_ROOM");
						app.sendBroadcast(intent);

					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Returning null at the closing manager tag ends parsing.
				if (ELEMENT.equals(parser.getName())) {

					return null;
				}
				break;
			}
			eventType = parser.next();
		}
	}

}
