/*
 * Sends phone-related requests: binding a mobile number to the current user, asking the SMS port
 * to send a verification code, and checking whether an account given as a phone number exists.
 * Each static method builds RequestParams from a KeyUtils key, the client version name under "v"
 * and its own fields, then issues a request through JsonHttpRequestEngine. A JSONObject reply goes
 * to the matching BindPhoneDataParse method, and any other reply calls parserCompleteFail(-1).
 * Results reach the caller only through the DataParserComplete argument.
 */
package com.dalvedor.fspackage.datamanager;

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
	private static final String TAG =  "BindUserManager";
	
	/**
	 * Relative endpoint paths ending in '?'; the account check is shared by verifyMobile and
	 * verifyMobileFindPwd.
	 */
	public static final String BIND_PHONE_PATH = "bind/mobile?";//绑定手机号
	public static final String SMSPORT_SENDVERIFY_PATH = "smsport/sendverify?";//短信端口发送短信接口
	public static final String ACCOUNT_EXIST_PATH = "account/exist?";//用来验证用户名、电话、邮箱可用性
	
   /**
    * 绑定手机号
    * @param application
    * @param mobile
    * @param dataParserComplete
    */
	public static void bindPhone(final ZBApplication application, String mobile,
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();		
		// Binding targets the stored user: code, userid and the key are all taken from
		// getUser_2(), and only the mobile number comes from the caller.
		params.put("code", application.getUser_2().getSchoolCode());//用户scode编号
		params.put("userid", application.getUser_2().getUserid());//用户id
		params.put("mobile", mobile);//手机号
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));//key
		params.put("v",  VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(BIND_PHONE_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BindPhoneDataParse.bindPhoneDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	
	}

    /**
     * 短信端口发送短信接口
     * @param application
     * @param userid
     * @param dataParserComplete
     */
	public static void loadSMSVerify(final ZBApplication application,String userid,
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();		
		// The userid argument is used twice: once to derive the key and once as the "mobile"
		// value. Whatever the caller passes here is the number sent to the SMS port, while the
		// school code still comes from the stored user.
		params.put("key", new KeyUtils().getKey(userid));//key
		params.put("code", application.getUser_2().getSchoolCode());//用户scode编号
		params.put("mobile", userid);//手机号
		params.put("v",  VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		// Goes through httpGetSms rather than httpGet, the only call in this class that does so.
		JsonHttpRequestEngine.httpGetSms(SMSPORT_SENDVERIFY_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BindPhoneDataParse.SMSVerifyDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	
	/**
	 * 验证用户名、电话、邮箱可用性
	 * @param application
	 * @param account
	 * @param dataParserComplete
	 */
	public static void verifyMobile(final ZBApplication application,String account,
			final DataParserComplete dataParserComplete) {
		RequestParams params = new RequestParams();
		
		// No stored user is read here: the key is built from the account being checked, and the
		// application is used only for its context to get the version name.
		params.put("key", new KeyUtils().getKey(account));//key
		params.put("account", account);//手机号
		// Per the inline note, type "2" tells the endpoint that account is a phone number.
		params.put("type", "2");//参数类别，2为手机号
		params.put("v",  VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(ACCOUNT_EXIST_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BindPhoneDataParse.verifyMobile((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 验证用户名、电话、邮箱可用性-忘记密码
	 * @param application
	 * @param account
	 * @param dataParserComplete
	 */
	public static void verifyMobileFindPwd(final ZBApplication application,String account,
			final DataParserComplete dataParserComplete) {
		RequestParams params = new RequestParams();
		
		// The request is identical to verifyMobile, same path, key, account and type; the two
		// methods differ only in which parser reads the reply.
		params.put("key", new KeyUtils().getKey(account));//key
		params.put("account", account);//手机号
		params.put("type", "2");//参数类别，2为手机号
		params.put("v",  VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(ACCOUNT_EXIST_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BindPhoneDataParse.verifyMobileFindPwd((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
}
