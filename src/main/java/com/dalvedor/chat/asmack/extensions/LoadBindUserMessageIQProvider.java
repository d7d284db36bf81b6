package com.dalvedor.chat.asmack.extensions;

import android.app.Application;
import android.content.Intent;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.dbmanager.BindingAccountMessagePersistence;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles the offline reply. Each info element updates the stored counts for one bound account,
 * and the closing offline tag sends one broadcast.
 */
public class LoadBindUserMessageIQProvider implements IQProvider{

	private ZBApplication app;

	public LoadBindUserMessageIQProvider(Application appI) {
		super();
		app = (ZBApplication) appI;
	}
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		 
		int eventType = parser.getEventType();
			
		while (true) {
	        switch (eventType) {
	        case XmlPullParser.START_TAG:
	        	
	        	if("info".equals(parser.getName())){
	        		
	        		
	        		String binduser = parser.getAttributeValue("", "binduser");
	        		// count must be a decimal integer. If it is missing or not numeric, parseInt
	        		// throws and parsing stops before the broadcast.
	        		String countStr = parser.getAttributeValue("", "count");
	        		
	        		
	        		String binduserName = BindUserPersistence.loadBindingUserName(app, app.getUser_2()
	        				.getUserid(), binduser);
	        		ZBLog.e("绑定账号的离线消息数量","username:"+binduser+"  count:"+countStr+" bindName"+binduserName);
	        		
	        		//获取离线推送总数
	        		int countTotal = DBManager.getInstance(app).msgUnreadCount(app.getUser_2().getUserid(),
	  			            "40004041"+"@"+"127.0.0.1") + Integer.parseInt(countStr);
	        		
	        		//开始把对应的Bind插入数据库
	        		BindingAccountMessagePersistence.insertOrUpdateBindingAcountMessage
	        		(app, app.getUser_2().getUserid(), binduser, binduserName, countStr);
	        		
	        		// countTotal adds only this element's count to the stored unread count. For
	        		// example, 3 stored plus count 5 gives 8 and the text "绑定账号共有8条未读消息".
	        		String lastStr;
	        		if(countTotal == 0){
	        			lastStr = "绑定账号暂时没有未读消息";
	        		}else{
	        			lastStr = "绑定账号共有"+countTotal+"条未读消息";
	        		}
	        		
	        		// The summary row stores the total as a string, stamped with the current time.
	        		DBManager.getInstance(app).insertBindingAccountMessage(app.getUser_2().getUserid(),
	  						""+countTotal, lastStr, DateUtils.detaildateToLong(new Date()));
	        		
	        		
	        		
	        	}
	        	
	        	
	            break;
	        case XmlPullParser.END_TAG:
                
	            // The broadcast is sent once, after every info element has been stored, so
	            // receivers see the finished rows.
	            if("offline".equals(parser.getName())){
	            	//发送广播告诉 更新绑定号
	            	Intent intent = new Intent("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE"); 
		    		app.sendBroadcast(intent);

	            	  
	            	return null;
	            }
	                  
	            break;
	        }
	        eventType = parser.next();
	    }
		
	}

}
