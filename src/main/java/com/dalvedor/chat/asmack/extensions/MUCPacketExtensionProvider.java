package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.dalvedor.chat.entity.MUCInfo;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.ZBLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the user's rooms. The stored group list is replaced by the rooms in the reply, the last
 * logout time is saved, and a broadcast marks the end.
 */
public class MUCPacketExtensionProvider implements IQProvider {
    
    private ZBApplication app;
	
	public MUCPacketExtensionProvider(Application appI) {
		super();
		app = (ZBApplication)appI;
	}
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
	
		
		ZBLog.e("有没有到这里来啊", "来了 来了 ");
		int eventType = parser.getEventType();
		
		app.getMsgArrayList().clear();
		
		while (true) {
	        switch (eventType) {
	        case XmlPullParser.START_TAG:
	        	// Room elements are children of query. deleteAllGroups therefore runs at the query
	        	// start tag before any room is inserted, and the reload starts from an empty group
	        	// table.
	        	if("room".equals(parser.getName())){
	        		 
	        		//开始获取数据并且存储
	        		 String accountStr = parser.getAttributeValue("", "account");
	        		 String roomNameStr = parser.getAttributeValue("", "roomname");
	        		// Both attributes are read first, because nextText moves the parser past the
	        		// room start tag.
	        		final String roomStr = parser.nextText();
	        		 
	        		 MUCInfo mucInfo = new MUCInfo();
	        		 mucInfo.setAccount(accountStr);
	        		 mucInfo.setRoom(roomStr);
	        		 // The account doubles as the nickname.
	        		 mucInfo.setNickname(accountStr);
	        		 mucInfo.setRoomname(roomNameStr);
	        		 
	        		 ContentValues values = new ContentValues();
	        		 
	        		 values.put("user", app.getUser_2().getUserid());
	        		 values.put("groupID", mucInfo.getRoom());
	        		 values.put("gname", mucInfo.getRoomname());
	        		 //暂时没有群组头像image
	        		 values.put("gimage", "");
	        		 // Each inserted group starts with no image and a gnumber of 0.
	        		 values.put("gnumber", 0);
	        		 
	        		 DBManager.getInstance(app).insertGroup(app.getUser_2().getUserid(),mucInfo.getRoom(), values);
	        		 
	        		 
	        		 ZBLog.e("群消息", mucInfo.toString());
	        		
	        	}else if("time".equals(parser.getName())){
	        		
	        		   String  timeStr = parser.nextText();
	        		   app.setOfLogoutDate(timeStr);
	        		   
	        		   ZBLog.e("最后离线时间：", timeStr);
	        		   
	        	}else if("query".equals(parser.getName())){
	        		
	        		//执行到这里，就是要去清空数据库中，全部群数据，从新加载
	        		DBManager.getInstance(app).deleteAllGroups(app.getUser_2().getUserid());
	        		
	        	}
	        	
	            break;
	        case XmlPullParser.END_TAG:
	            // The broadcast fires only when query closes, after every room has been stored.
	            if("query".equals(parser.getName())){
	            	//发送广播告诉群信息加载完成
	            	Intent intent = new Intent("com.dalvedor.fspackage.LOAD_USER_ROOM_INFO_DONE"); 
		    		app.sendBroadcast(intent);
		    		
	                return null;
	            }
	                  
	            break;
	        }
	        eventType = parser.next();
	    }
	}


}
