/*
 * Sends requests to the push server on behalf of one user: uploading a device token, logging out,
 * switching offline alerts, reading and writing a per-room group-chat setting, and checking for
 * offline messages. Every method fills RequestParams whose "key" is PushKeyUtils.getPushKey(user)
 * for the same user string, then calls JsonHttpRequestEngine's push POST or, for the group-chat
 * read, push GET with one of the path constants. In the callbacks that handle a reply, only a
 * JSONObject reaches an ApnsPushDataParser method; any other value, null included, reports -1 to
 * the listener, and the int state is never read.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.dataparse.ApnsPushDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.PushKeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONObject;

public class ApnsPushManager {
	
	/**
	 * Push paths start with "/" and end with "?"; the log in postGroupchatSetting shows them
	 * placed between Constant.PUSH_SERVER_ADDRESS and the encoded parameters.
	 */
	private static final String TOKENT_PATH="/token?";
	private static final String LOGOUT_PATH="/logout?";
	private static final String SETTING_PATH="/setting?";
	private static final String GROUPCHAT_SETTING="/groupchat?";
	private static final String USER_CHECK="/check?";

	/**
	 * 上传token
	 * @param user
	 * @param token
	 * @param v
	 * @param listener
	 */
	public static void token(String user,String token,String v,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		// The type field is always the fixed string "0" here.
		params.put("type","0");
		params.put("token",token);
		params.put("v",v);
		JsonHttpRequestEngine.httpPushPost(TOKENT_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						
					}
				});
	}
	
	/**
	 * 退出登录
	 * @param user
	 * @param listener
	 */
	public static void logout(String user,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// Logout sends only the key and the user, with no token or version.
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		JsonHttpRequestEngine.httpPushPost(LOGOUT_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
					}
				});	
	}
	
	/**
	 * 离线消息推送设置
	 * @param user
	 * @param status 0为关闭，1为开启
	 * @param listener
	 */
	public static void setting(String user,String status,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		// Per the Javadoc, status is the text "0" or "1", passed through unchanged, so callers
		// must convert any boolean themselves.
		params.put("status",status);
		JsonHttpRequestEngine.httpPushPost(SETTING_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if(obj!=null && obj instanceof JSONObject){
							ApnsPushDataParser.settingOfflineMsgAlertDataParser((JSONObject)obj, listener);
						}else{
							// The listener is called here without a null check, so setting needs a
							// non-null listener whenever the reply is not a JSONObject.
							listener.parserCompleteFail(-1);
						}
					}
				});		
	}
	
	public static void postGroupchatSetting(String user,String status,String room,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		params.put("room",room);
		params.put("status",status);
		// Logs the full target address, built from the push server address, the path and the
		// encoded parameters, before the request is sent.
		ZBLog.e("setting", "setting path = "+Constant.PUSH_SERVER_ADDRESS+GROUPCHAT_SETTING+params.toString());
		JsonHttpRequestEngine.httpPushPost(GROUPCHAT_SETTING, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if(obj!=null && obj instanceof JSONObject){
							// The reply goes to the same parser as setting, so offline-alert and
							// group-chat writes share one success and failure path.
							ApnsPushDataParser.settingOfflineMsgAlertDataParser((JSONObject)obj, listener);
						}else{
							listener.parserCompleteFail(-1);
						}
					}
				});		
	}
	
	public static void getGroupchatSetting(String user,String room,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		params.put("room",room);
		ZBLog.e("setting", "setting path = "+Constant.PUSH_SERVER_ADDRESS+GROUPCHAT_SETTING+params.toString());
		// The read uses GET on the same GROUPCHAT_SETTING path without a status field, and its
		// reply goes to groupchatMsgSetting instead of the setting parser.
		JsonHttpRequestEngine.httpPushGet(GROUPCHAT_SETTING, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if(obj!=null && obj instanceof JSONObject){
							ApnsPushDataParser.groupchatMsgSetting((JSONObject)obj, listener);
						}else{
							listener.parserCompleteFail(-1);
						}
					}
				});		
	}
	
	/**
	 * 检查用户是否有离线消息
	 * @param user
	 * @param listener
	 */
	public static void check(String user,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key",PushKeyUtils.getPushKey(user));
		params.put("user",user);
		// The offline-message check is a POST carrying only key and user, like logout, but unlike
		// logout its reply is parsed.
		JsonHttpRequestEngine.httpPushPost(USER_CHECK, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if(obj!=null && obj instanceof JSONObject){
							ApnsPushDataParser.userCheckDataParser((JSONObject)obj, listener);
						}else{
							listener.parserCompleteFail(-1);
						}
					}
				});		
	}
	
	
}
