/*
 * Sends phone-number requests for the account: checking whether a number already has an account,
 * requesting an SMS verification code, and binding a number to the logged-in user. Each static
 * method fills a RequestParams with a key produced by KeyUtils and the app version under v. It
 * then issues an asynchronous request through JsonHttpRequestEngine and hands a JSONObject reply
 * to the matching BindPhoneDataParse method. A null or non-JSON reply is reported to the listener
 * as parserCompleteFail(-1), so callers see one failure path for transport and format problems.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BindPhoneDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

public class BindPhoneManager {
	
	/**
	 * Paths keep a trailing ? and are passed to JsonHttpRequestEngine as they are; both account
	 * checks below use this one path.
	 */
	public static  final String ACCOUNT_EXIST_PATH = "account/exist?";
	
	public static  final String BIND_PHONE_PATH = "bind/mobile?";
	
	public static final String SMSPORT_SENDVERIFY_PATH = "smsport/sendverify?";
	
	private static final String TAG = "BindUserManager";
	
	/**
	 * 验证手机号是否已经绑定
	 * @param app
	 * @param currPhone
	 * @param listener
	 */
	public static void verifyMobile(final ZBApplication app,String currPhone,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		KeyUtils keyUtils = new KeyUtils(); 
		// The key is derived from the phone number itself, which is the same value sent as
		// account.
		params.put("key", keyUtils.getKey(currPhone));// 加密
		params.put("account", currPhone); //身份证号或手机号或用户ID
		params.put("type", "2"); //用户类型1学生,2老师
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(ACCOUNT_EXIST_PATH, params,new RequestResponseComplete(){
			@Override 
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindPhoneDataParse.verifyMobile(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * Sends the same account/exist request as verifyMobile with the same parameters; only the
	 * parser receiving the reply differs.
	 */
	public static void verifyMobileFindPwd(final ZBApplication app,String currPhone,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(currPhone));// 加密
		params.put("account", currPhone); //身份证号或手机号或用户ID
		params.put("type", "2"); //用户类型1学生,2老师
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(ACCOUNT_EXIST_PATH, params,new RequestResponseComplete(){
			@Override 
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindPhoneDataParse.verifyMobileFindPwd(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * Uses httpGetSms rather than httpGet and sends the logged-in user's school code, so
	 * app.getUser_2() must return a user here.
	 */
	public static void loadSMSVerify(final ZBApplication app,final String currPhone,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(currPhone));// 加密
		params.put("code", app.getUser_2().getSchoolCode()); 
		params.put("mobile", currPhone);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGetSms(SMSPORT_SENDVERIFY_PATH, params,new RequestResponseComplete(){
			@Override 
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindPhoneDataParse.SMSVerifyDataParse(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 绑定手机号
	 * @param app
	 * @param currPhone
	 * @param listener
	 */
	public static void bindPhone(final ZBApplication app,String currPhone, final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("code", app.getUser_2().getSchoolCode()); 
		params.put("userid", app.getUser_2().getUserid());
		params.put("mobile", currPhone);
		KeyUtils keyUtils = new KeyUtils(); 
		// Unlike the checks above, the key is derived from the current user's id rather than from
		// the phone number being bound.
		params.put("key", keyUtils.getKey(app.getUser_2().getUserid()));// 加密
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(BIND_PHONE_PATH, params,new RequestResponseComplete(){
			@Override 
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindPhoneDataParse.bindPhoneDataParse((JSONObject) data, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}

}
