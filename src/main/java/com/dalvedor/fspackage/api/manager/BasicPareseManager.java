/*
 * Calls the account endpoints: login, logout, two forms of user-info fetch, the app update check,
 * and password reset or change. login and updateApp pack their fields into a single "json"
 * parameter, login by turning a HashMap into a JSONObject and updateApp through
 * HashMapToJsonUtils. The other methods send plain fields and a KeyUtils key derived from the user
 * id. Each callback passes a JSONObject reply to its BasicDataParse method and reports -1 to the
 * listener for anything else.
 */
package com.dalvedor.fspackage.api.manager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BasicDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.MD5;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BasicPareseManager {
	/**
	 * Relative paths end with "?", some with a slash before it, such as "teacher/?", and some
	 * without.
	 */
	public static final String LOGIN_PATH="login/new?";//登陆
	public static final String OUTLOGIN_PATH="login/outlogin?";//退出登陆
	public static final String USER_INFO_PATH="teacher/?";//用户信息
	public static final String UPDATA_APP_PATH="version/check/?";//软件更新
	public static final String RESETPWD_PATH="account/resetpwd?";//重置密码接口
	public static final String UPDATA_PASSWORD_PATH="updatepwd/?";//修改密码接口

	/**
	 * 用户登陆
	 * @param context
	 * @param username
	 * @param md5Password
	 * @param isPush 0不推送 1推送
	 * @param key
	 * @param listener
	 */
	public static void login(final Context context, final String username,String md5Password,String isPush, String key, final DataParserComplete listener){
		
		// The device token is read from the "UserInfoConfig" config under "DeviceToken"; length()
		// is called on it directly, so a null result throws before any request is built.
		String UUID=ConfigFileUtils.getConfigInfo(context, "UserInfoConfig", "DeviceToken");
		
		HashMap<String, String> json=new HashMap<String, String>();
		json.put("username", username);
		json.put("password", md5Password);
		json.put("key", key);
		// An empty stored token is sent as "", so the JSON always carries a "token" field.
		if(UUID.length()!=0){
			json.put("token", UUID);	
		}else{
			json.put("token", "");
		}
	
		// type is always "0" for this login call; ispush is the caller's "0" or "1", sent as
		// given.
		json.put("type", "0");
		json.put("ispush", isPush);
		
		RequestParams params = new RequestParams();
		// The whole map becomes one JSON string under "json", so username, password, key, token,
		// type and ispush reach the server as a single encoded value, with only v outside it.
		params.put("json", new JSONObject(json).toString());
		params.put("v", VersionUtils.getVersionName(context));
		JsonHttpRequestEngine.httpGet(LOGIN_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if(obj!=null && obj instanceof JSONObject){
							// The parser also receives context and username, which this is the
							// only callback here to need.
							BasicDataParse.loginDataParser(context, username,(JSONObject)obj, listener);
						}else{
							listener.parserCompleteFail(-1);
						}
					}
				});		
	}
	
    /**
     * 退出登录接口
     * @param app
     * @param userid
     * @param code
     * @param listener
     */
    public static void outLogin(final ZBApplication app, String userid, final String code, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        // userid and code come from the arguments, not from app.getUser_2(), and app supplies only
        // the context for the version name.
        params.put("userid", userid);
        params.put("code", code);
        params.put("key",new KeyUtils().getKey(userid));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(OUTLOGIN_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int state, Object obj) {
                    	if(obj!=null && obj instanceof JSONObject){
                    		BasicDataParse.outLoginDataParse((JSONObject)obj, listener);
                    	}else{
                    		listener.parserCompleteFail(-1);
                    	}
                    }
                });
    }
    
    /**
     * 获取用户信息
     * @param app
     * @param listener
     */
    public static void userinfo(final ZBApplication app, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(USER_INFO_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int state, Object obj) {
                    	if(obj!=null && obj instanceof JSONObject){
                    		// userinfo hands app to its parser, while basicUserinfo below sends
                    		// the identical request and passes only the JSON.
                    		BasicDataParse.userinfoDataParse(app, (JSONObject)obj, listener);
                    	}else{
                    		listener.parserCompleteFail(-1);
                    	}
                    }
                });
    }
    
    /**
     * new 获取用户信息
     * @param app
     * @param listener
     */
    public static void basicUserinfo(final ZBApplication app, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(USER_INFO_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int state, Object obj) {
                    	if(obj!=null && obj instanceof JSONObject){
                    		BasicDataParse.basicUserinfoDataParse((JSONObject)obj, listener);
                    	}else{
                    		listener.parserCompleteFail(-1);
                    	}
                    }
                });
    }
    
    /**
     * 更新软件接口
     * @param context
     * @param scode
     * @param listener
     */
    public static void updateApp(final Context context, final String scode, final DataParserComplete listener) {
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		// The version code is read twice, once as vcode and once as the input to
		// UpdateKeyUtils.getAPPKey, so the key always matches the vcode sent beside it.
		jsonHash.put("vcode", VersionUtils.getVersionCode(context));
		jsonHash.put("scode", scode);
		jsonHash.put("key", new UpdateKeyUtils().getAPPKey(VersionUtils.getVersionCode(context)));
        RequestParams params = new RequestParams();
		// The update check uses its own key source instead of KeyUtils, and scode comes from the
		// caller rather than the logged-in user.
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(context));
		// Sent through httpGetUpdateApp rather than httpGet, unlike every other request in this
		// class.
		JsonHttpRequestEngine.httpGetUpdateApp(UPDATA_APP_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
                    	if(obj!=null && obj instanceof JSONObject){
                    		BasicDataParse.updateAppDataParse((JSONObject)obj, listener);
                    	}else{
                    		listener.parserCompleteFail(-1);
                    	}
					}
				});
	}


    /**
     * 重置密码接口
     * @param app
     * @param newpwd
     * @param listener
     */
    public static void resetpwd(final ZBApplication app, final String newpwd,  final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        // Only the new password is sent, as the MD5.getMD5Str result of the plain text passed in.
        params.put("pwd", MD5.getMD5Str(newpwd));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(RESETPWD_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int state, Object obj) {
                        if (obj != null && obj instanceof JSONObject) {
                            BasicDataParse.resetPwdDataParse((JSONObject) obj, listener);
                        } else {
                            listener.parserCompleteFail(-1);
                        }
                    }
                });
    }
    
    /**
     * 修改密码
     * @param app
     * @param newpwd
     * @param oldpwd
     * @param listener
     */
    public static void updatePwd(final ZBApplication app, final String newpwd, String oldpwd,  final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        // Both passwords are passed through MD5.getMD5Str, the new one as npwd and the old one as
        // opwd.
        params.put("npwd", MD5.getMD5Str(newpwd));
        params.put("opwd", MD5.getMD5Str(oldpwd));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(UPDATA_PASSWORD_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int state, Object obj) {
                        if (obj != null && obj instanceof JSONObject) {
                            BasicDataParse.updatePwdDataParse((JSONObject) obj, listener);
                        } else {
                            listener.parserCompleteFail(-1);
                        }
                    }
                });
    }
}
