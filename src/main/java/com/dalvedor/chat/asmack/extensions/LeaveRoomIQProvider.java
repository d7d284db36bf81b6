package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ZBLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the reply to a leave-room request and reports its outcome as an application broadcast. No
 * IQ object is built.
 */
public class LeaveRoomIQProvider implements IQProvider {

    public final static String NAMESPACE = "custom:room:manager";
	
	public final static String ELEMENT = "manager";
	
	private ZBApplication app;

	public LeaveRoomIQProvider(Application application) {
		super();
		app = (ZBApplication)application;
	}
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		int eventType = parser.getEventType();
		
		while (true) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
            	if("result".equals(parser.getName())){
            		// nextText reads the text of result and leaves the parser on its end tag, so
            		// the loop goes on from there.
            		String subName = parser.nextText();
            		Log.e("CustomCreateRoomIQ","1、经跑到这里面来了");
            		// Only "fail", "success" and "waiting" send a broadcast. Any other result text
            		// is ignored.
            		if(subName.equals("fail")){
            			
            			ZBLog.e("LeaveRoomIQ", "fail 状态");
            			Intent intent = new Intent("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_ERROR"); 
            		    app.sendBroadcast(intent);

            		}else if(subName.equals("success")){
            			
            			ZBLog.e("LeaveRoomIQ", "success 状态");
            			Intent intent = new Intent("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE"); 
            		    app.sendBroadcast(intent);
            			
            		}else if(subName.equals("waiting")){
            			
            			ZBLog.e("LeaveRoomIQ", "waiting 状态");
            			Intent intent = new Intent("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_WAITING"); 
            		    app.sendBroadcast(intent);
            			
            		}
            	}
                break;
            case XmlPullParser.END_TAG:
                // Returning null at the closing manager tag ends parsing. The broadcast has
                // already been sent by then.
                if("manager".equals(parser.getName())){
                	
                	return null;
                }
                break;
            }
            eventType = parser.next();
        }
	}

}
