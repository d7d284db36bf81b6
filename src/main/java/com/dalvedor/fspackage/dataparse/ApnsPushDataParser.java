/*
 * Turns the server's JSON replies for offline-message alert settings, group-chat message settings
 * and user checks into calls on a DataParserComplete callback. Each method reads the integer
 * 'response' field. It calls parserCompleteSuccess when that field equals
 * Constant.RESPONSE_STATUS_SUCESS and parserCompleteFail with the received code otherwise. A
 * missing or unreadable field gives failure code -2.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苹果资讯，离线消息提醒 -- 解析数据
 */

public class ApnsPushDataParser {

	public static void settingOfflineMsgAlertDataParser(JSONObject temObject,
			DataParserComplete parserComplete) {

		JSONObject jsonObject = temObject;

		try {

			ZBLog.e("settingOfflineMsgAlertDataParser", jsonObject.toString());

			int responseStatus = jsonObject.getInt("response");

			if (responseStatus == Constant.RESPONSE_STATUS_SUCESS) {

				// The success payload is the fixed string "success"; nothing beyond 'response' is
				// read from the reply.
				parserComplete.parserCompleteSuccess("success");

			} else {

				parserComplete.parserCompleteFail(responseStatus);
			}

		} catch (JSONException e) {

			parserComplete.parserCompleteFail(-2);
		}

	}
	
	/**
	 * 群聊消息设置
	 * @param temObject
	 * @param parserComplete
	 */
	public static void groupchatMsgSetting(JSONObject temObject,
			DataParserComplete parserComplete) {
		
		JSONObject jsonObject = temObject;
		
		try {
			
			ZBLog.e("settingOfflineMsgAlertDataParser", jsonObject.toString());
			
			int responseStatus = jsonObject.getInt("response");
			
			if (responseStatus == Constant.RESPONSE_STATUS_SUCESS) {
				
				// 'status' is read only after a success code, so a success reply without it is
				// reported as failure -2, not as success.
				int status = jsonObject.getInt("status");
				
				parserComplete.parserCompleteSuccess(status);
				
			} else {
				
				parserComplete.parserCompleteFail(responseStatus);
			}
			
		} catch (JSONException e) {
			
			parserComplete.parserCompleteFail(-2);
		}
		
	}
	public static void userCheckDataParser(JSONObject temObject,
			DataParserComplete parserComplete) {
		
		JSONObject jsonObject = temObject;
		
		try {
			
			ZBLog.e("userCheckDataParser", jsonObject.toString());
			
			int responseStatus = jsonObject.getInt("response");
			
			if (responseStatus == Constant.RESPONSE_STATUS_SUCESS) {
				
				// Success carries the fixed integer 1 rather than any value from the reply.
				parserComplete.parserCompleteSuccess(1);
				
			} else {
				
				parserComplete.parserCompleteFail(responseStatus);
			}
			
		} catch (JSONException e) {
			
			parserComplete.parserCompleteFail(-2);
		}
		
	}

}
