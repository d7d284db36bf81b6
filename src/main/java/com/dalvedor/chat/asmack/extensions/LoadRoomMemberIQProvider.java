package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;

import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Collects every jid element into a GroupMember list and broadcasts the list when the load element
 * closes.
 */
public class LoadRoomMemberIQProvider implements IQProvider {


private ZBApplication app;
   
	
	public LoadRoomMemberIQProvider(Application appI) {
		super();
		
		app = (ZBApplication)appI;
	}
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		 
		int eventType = parser.getEventType();
		ArrayList<GroupMember > members = new ArrayList<GroupMember>();
		while (true) {
	        switch (eventType) {
	        case XmlPullParser.START_TAG:
	        	
	        	
	        	if("jid".equals(parser.getName())){
	        	
	        		if(members == null){
	        			members = new ArrayList<GroupMember>();
	        		}
	        		
	        		//获取到jid对应的字符串
	        		String nameStr = parser.getAttributeValue("", "name");
	        		// role must be an integer attribute. A missing or non-numeric value throws,
	        		// and no broadcast is sent.
	        		int  roleInt = Integer.valueOf(parser.getAttributeValue("", "role"));
	        		
	        		// Attributes are read before nextText, because nextText moves the parser past
	        		// the start tag.
	        		String subName = parser.nextText();
	        		
	        		
	        		GroupMember member = new GroupMember();
	        		// Group ID and image stay empty, because the reply carries only the member ID,
	        		// name and role.
	        		member.setGroupID("");
	        		member.setMemberID(subName);
	        		member.setMemberName(nameStr);
	        		member.setMemberImage("");
	        		member.setRole(roleInt);
	        		
	        		members.add(member);
	        		
	        		ZBLog.e("LoadRoomIQ", "已经跑到这里面来了"+subName + ": " + nameStr);
	        	}
	        	
	        	
	            break;
	        case XmlPullParser.END_TAG:
                
	            if("load".equals(parser.getName())){
	            	
	            	ZBLog.e("这里有没有","没有啊");
	            	//发送广播，带上解析到的群成员
	        		Intent intent = new Intent("com.dalvedor.fspackage.LOAD_MEMBER_DONE"); 
	        		// putParcelableArrayListExtra requires GroupMember to be Parcelable.
	        		intent.putParcelableArrayListExtra("member", members);
	        		app.getApplicationContext().sendBroadcast(intent);
	        		
	            	
	            	return null;
	            }
	                  
	            break;
	        }
	        eventType = parser.next();
	    }
	}


}
