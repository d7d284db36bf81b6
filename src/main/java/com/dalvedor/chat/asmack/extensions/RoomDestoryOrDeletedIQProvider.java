package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;

import com.dalvedor.fspackage.app.ZBApplication;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns each room element of a notice into one broadcast carrying a map with the keys room, name
 * and type.
 */
public class RoomDestoryOrDeletedIQProvider implements IQProvider {

public final static String NAMESPACE = "delete:room:info";
	
	public final static String ELEMENT = "notice";
	
	private ZBApplication app;
	
	public RoomDestoryOrDeletedIQProvider(Application appI) {
		super();
		
		app = (ZBApplication)appI;
	}
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		int eventType = parser.getEventType();
		
		while (true) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                
            	if("room".equals(parser.getName())){
            		
            		//只拿属性 来判断
            		String nameStr = parser.getAttributeValue("", "name");
            		String roomId = parser.getAttributeValue("", "roomid");
            		String typeStr =parser.getAttributeValue("", "type");
            		
            		HashMap<String, String> map = new HashMap<String, String>();
            		map.put("room", roomId);
            		map.put("name", nameStr);
            		map.put("type", typeStr);
            		
            		
            		 Intent intent = new Intent("com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED");  
                     //把map放到intent中  
		             intent.putExtra("info", map);  
		             app.sendBroadcast(intent);
		             
            		
            	}
            	
            	
                break;
            case XmlPullParser.END_TAG:
            	
                // Parsing ends at the closing notice tag. Nothing is returned.
                if("notice".equals(parser.getName())){
                	
                	return null;
                }   
                break;
            }
            eventType = parser.next();
        }
	}

}
