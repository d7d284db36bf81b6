/*
 * Manages links between the logged-in account and colleague accounts: a flag request, listing
 * bindings, adding one and removing one. Every method builds GET parameters that include a
 * KeyUtils key and the app version v, then calls JsonHttpRequestEngine.httpGet. A JSONObject reply
 * goes to a BindUserDataParse method, and a null or non-JSON reply becomes parserCompleteFail(-1).
 * All methods except bindUserFlag read the school code from app.getUser_2(), so a user must be set
 * on the application before they are called.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BindUserDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONObject;

public class BindUserManager {
	/**
	 * This mt? path is the endpoint bindUserFlag calls.
	 */
	public static final String MESSAGE_COUNT_PATH = "mt?";
	private static final String TAG = "BindUserManager";

	public static final String BIND_PATH = "bind/add?";
	
	public static final String BIND_LIST_PATH = "bind/list?";
	
	public static final String BIND_REMOVE_PATH = "bind/remove?";
	/**
	 * PC端兼容标识
	 * @param app
	 * @param userid
	 * @param code
	 * @param listener
	 */
	public static void bindUserFlag(final ZBApplication app, final String userid,String code, final DataParserComplete listener) {
		// Takes userid and code as arguments rather than reading them from app.getUser_2(); userid
		// is also forwarded to bindUserFlagDataParse together with app.
		RequestParams params = new RequestParams();
		
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(userid));// 加密
		params.put("uid", userid); //老师标识
		params.put("code", code);  //老师所属单位
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(MESSAGE_COUNT_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindUserDataParse.bindUserFlagDataParse(app, userid, ((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取绑定列表
	 * @param app
	 * @param listener
	 */
	public static void bindUserList(final ZBApplication app, final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		
		params.put("code", app.getUser_2().getSchoolCode()); 
		params.put("userid", app.getUser_2().getUserid());
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(app.getUser_2().getUserid()));// 加密
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(BIND_LIST_PATH, params,new RequestResponseComplete(){
			@Override 
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// The list parser receives app as well as the reply and listener.
					BindUserDataParse.bindUserListDataParse(app, ((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 绑定同事
	 * @param app
	 * @param bindId
	 * @param bindCode
	 * @param loginName
	 * @param bindPwd
	 * @param bindType
	 * @param listener
	 */
	public static void bindUser(final ZBApplication app,String bindId,String bindCode,String loginName,
			String bindPwd, String bindType, final DataParserComplete listener) {
		// aid, acode, logincode, pwd and usertype describe the account being bound, while code,
		// userid and key identify the current user, whose id also seeds the key.
		RequestParams params = new RequestParams();
		
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(app.getUser_2().getUserid()));// 加密
		params.put("aid", bindId);
		params.put("acode", bindCode);
		params.put("logincode", loginName);
		params.put("pwd", bindPwd);
		params.put("usertype", bindType);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e(TAG, "bindUser");
		JsonHttpRequestEngine.httpGet(BIND_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// This parser is given only the reply and listener, not app.
					BindUserDataParse.bindUser((((JSONObject) data)), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 移除绑定同事
	 * @param app
	 * @param userid
	 * @param aid
	 * @param listener
	 */
	public static void removeBindUser(final ZBApplication app,String userid,String aid, final DataParserComplete listener) {
		
		
		// userid comes from the caller and seeds the key, while the school code still comes from
		// the current user; aid names the binding to remove.
		RequestParams params = new RequestParams();
		params.put("userid",userid); 
		params.put("code", app.getUser_2().getSchoolCode()); 
		params.put("aid",aid);
		KeyUtils keyUtils = new KeyUtils(); 
		params.put("key", keyUtils.getKey(userid));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(BIND_REMOVE_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					BindUserDataParse.removeBindUser(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
}
