/*
 * Wraps the account-level server calls as static methods that return nothing: version check,
 * login, fetching the current user, changing or resetting the password, and logging out. Each
 * method builds a RequestParams set and sends it through JsonHttpRequestEngine. Most sets carry a
 * key, the school code, the user id and the client version name under "v". The reply goes to the
 * matching BasicDataParse method. The caller learns the outcome only through the
 * DataParserComplete it passes in, and a reply that is not a JSONObject ends in
 * parserCompleteFail(-1). The class keeps no state besides its path constants. The user-scoped
 * methods read the stored user from ZBApplication.getUser_2(), so that user must be set before
 * they are called.
 */
package com.dalvedor.fspackage.datamanager;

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

/**
 * 登陆 登录数据管理
 * 获得当前用户信息
 * 更新当前用户信息
 * 修改密码
 * 
 */
public class BasicPareseManager {
	
	/**
	 * Relative endpoint paths, each ending in '?'; every method passes one of them as the first
	 * argument to an engine request method.
	 */
	public static final String UPDATA_APP_PATH="version/check/?";//版本更新
	public static final String LOGIN_PATH="login/new?";//登录
	public static final String USER_INFO_PATH = "teacher/?";//获取用户信息
	public static final String UPDATA_PASSWORD_PATH = "updatepwd/?";//修改密码
	public static final String OUTLOGIN_PATH = "login/outlogin?";//注销
	public static final String RESETPWD_PATH = "account/resetpwd?";//重置密码
	
	/**
	 * 版本更新
	 * @param context
	 * @param scode
	 * @param dataParserComplete
	 */
	public static void updateApp(final Context context, String scode, final DataParserComplete dataParserComplete) {
		
		// The version check sends its fields as one JSON string under "json", built from this map,
		// rather than as separate query parameters.
		HashMap map = new HashMap();
		
		map.put("vcode", VersionUtils.getVersionCode(context));//客户端版本号
		map.put("scode", scode);//当前学校代码
		
		// The key is derived from the client version code through UpdateKeyUtils, not from a user
		// id, so this call reads no stored user and needs nobody logged in.
		map.put("key", new UpdateKeyUtils().getAPPKey(VersionUtils.getVersionCode(context)));//key
		
		RequestParams params = new RequestParams();
		
		// Serialised with HashMapToJsonUtils here, whereas login builds its string with
		// JSONObject; the version name travels outside the JSON under "v".
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(map));//josn
		params.put("v", VersionUtils.getVersionName(context));
		
		// Uses the engine's dedicated httpGetUpdateApp instead of the httpGet that every other
		// method in this class calls.
		JsonHttpRequestEngine.httpGetUpdateApp(UPDATA_APP_PATH, params,new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				// statusCode is not consulted; only whether content is a JSONObject decides
				// between parsing and parserCompleteFail(-1), and the same rule is applied in
				// every callback of this class.
				if(content != null && content instanceof JSONObject){
					BasicDataParse.updateAppDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 登录
	 * @param context
	 * @param account
	 * @param pwd
	 * @param ispush
	 * @param scode
	 * @param dataParserComplete
	 */
	public static void login(final Context context, final String account,final String pwd, 
			String ispush,String scode,final DataParserComplete dataParserComplete) {
		
		// The device token is read from the "UserInfoConfig" store under the "DeviceToken" entry
		// before the request is built.
		final String DeviceToken = ConfigFileUtils.getConfigInfo(context, "UserInfoConfig", "DeviceToken");//获取设备号
		
		HashMap map = new HashMap();
		
		map.put("username", account);//登录名
		// pwd goes into the JSON unchanged, whereas updatePwd and resetpwd send MD5 strings of
		// their passwords.
		map.put("password", pwd);//登录密码
		// Here the school code travels under "key", unlike the user-scoped calls, where "key"
		// comes from KeyUtils and the school code goes under "code".
		map.put("key", scode);//secode
		
		// Both branches add a token field, so the login JSON carries "token" whether or not a
		// token is stored; an empty stored value is sent as "".
		if(DeviceToken.length() != 0){
			map.put("token", DeviceToken);//设备号
		}else{
			map.put("token", "");//设备号
		}
		
		map.put("type", "0");//终端设备类型，Android为0
		map.put("ispush", ispush);//是否推送
		
		RequestParams params = new RequestParams();
		params.put("json", new JSONObject(map).toString());//josn
		params.put("v", VersionUtils.getVersionName(context));
		
		JsonHttpRequestEngine.httpGet(LOGIN_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if(content != null && content instanceof JSONObject){
					// The entered account and the context are passed to the login parser along
					// with the reply.
					BasicDataParse.loginDataParser(context,account,(JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取用户基本信息
	 * @param application
	 * @param dataParserComplete
	 */
	public static void basicUserinfo(final ZBApplication application,
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		// The authentication set for user-scoped calls has four fields: a KeyUtils key from the
		// current user id, the school code under "code", the user id, and the version name.
		// getUser_2() is dereferenced here, so a null stored user makes these lines throw before
		// any request is sent.
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));//key
		params.put("code", application.getUser_2().getSchoolCode());//secode
		params.put("userid", application.getUser_2().getUserid());//用户名
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(USER_INFO_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BasicDataParse.basicUserinfoDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取用户全部信息
	 * @param application
	 * @param dataParserComplete
	 */
	public static void userinfo(final ZBApplication application,
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));//key
		params.put("code", application.getUser_2().getSchoolCode());//secode
		params.put("userid", application.getUser_2().getUserid());//用户名
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		// Same endpoint and parameters as basicUserinfo; only the parser differs, and this one
		// also receives the application.
		JsonHttpRequestEngine.httpGet(USER_INFO_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BasicDataParse.userinfoDataParse(application,(JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}

	/**
	 * 修改密码
	 * @param application
	 * @param npwd
	 * @param opwd
	 * @param dataParserComplete
	 */
	public static void updatePwd(final ZBApplication application,String npwd,String opwd, 
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));//key
		params.put("code", application.getUser_2().getSchoolCode());//scode
		params.put("userid", application.getUser_2().getUserid());//用户名
		// Both the new and the old password are sent as MD5 strings rather than as entered, each
		// computed with the same MD5.getMD5Str helper.
		params.put("npwd", MD5.getMD5Str(npwd));//新密码
		params.put("opwd", MD5.getMD5Str(opwd));//旧密码
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(UPDATA_PASSWORD_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BasicDataParse.updatePwdDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}

	/**
	 * 注销登录
	 * @param application
	 * @param userid
	 * @param scode
	 * @param dataParserComplete
	 */
	public static void outLogin(final ZBApplication application,String userid,String scode, 
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		// Identity comes from the arguments rather than from getUser_2(). The key is computed from
		// the same userid that is sent, so logout does not read the stored user object.
		params.put("userid",userid);//用户名
		params.put("code",scode);//scode
		params.put("key", new KeyUtils().getKey(userid));//key
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(OUTLOGIN_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BasicDataParse.outLoginDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}

	/**
	 * 重置密码
	 * @param application
	 * @param pwd
	 * @param dataParserComplete
	 */
	public static void resetpwd(final ZBApplication application,String pwd, 
			final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		// Resets the password of the currently stored user; only the new password is sent, as an
		// MD5 string, with no old password alongside it.
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));//key
		params.put("code", application.getUser_2().getSchoolCode());//scode
		params.put("userid", application.getUser_2().getUserid());//用户名
		params.put("pwd", MD5.getMD5Str(pwd));//新密码
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));//客户端版本号
		
		JsonHttpRequestEngine.httpGet(RESETPWD_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if( content != null && content instanceof JSONObject){
					BasicDataParse.resetPwdDataParse((JSONObject) content,dataParserComplete);
				}else{
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}
}
