/*
 * Manages bindings between user accounts: binding another user to the logged-in one, listing bound
 * users, removing a binding, and polling whether new messages exist. Each static method fills
 * RequestParams with a KeyUtils key, a school code, a user id and the client version name, then
 * sends a GET through JsonHttpRequestEngine. A JSONObject reply is routed to the matching
 * BindUserDataParse method, and any other reply leads to parserCompleteFail(-1). bindUserList and
 * bindUserFlag also hand the application to their parsers, and bindUserFlag passes the user id as
 * well.
 */
package com.dalvedor.fspackage.datamanager;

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

/**
 * 用户绑定
 * 绑定一个用户
 * 绑定用户列表
 * 移除绑定用户
 * 获得是否还有新消息
 * 
 */
public class BindUserManager {
private static final String TAG =  "BindUserManager";

	/**
	 * Relative endpoint paths ending in '?'; MESSAGE_COUNT_PATH is the message poll used by
	 * bindUserFlag.
	 */
	public static final String BIND_PATH = "bind/add?";// 绑定用户
    public static final String BIND_LIST_PATH = "bind/list?";//绑定用户列表
    public static final String BIND_REMOVE_PATH = "bind/remove?";//移除绑定用户
	public static final String MESSAGE_COUNT_PATH = "mt?"; //是否还有新消息
	

	/**
	 * 绑定用户
	 * 
	 * @param application
	 * @param uname
	 * @param ucode
	 * @param logincode
	 * @param upwd
	 * @param uusertype
	 * @param dataParserComplete
	 */
	public static void bindUser(final ZBApplication application,
			String uname, String ucode, String logincode, String upwd,
			String uusertype, final DataParserComplete dataParserComplete) {

		RequestParams params = new RequestParams();
		
		// The requesting user's code, id and key come from getUser_2(). The aid, acode, logincode,
		// pwd and usertype fields describe the account being bound and are sent as given, with pwd
		// not hashed.
		params.put("code", application.getUser_2().getSchoolCode());// 用户scode编号
		params.put("userid", application.getUser_2().getUserid());// 用户id
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));// key
		params.put("aid", uname);// 被绑用户ID
		params.put("acode", ucode);// 被绑用户code
		params.put("logincode", logincode);// 被绑用户的登录验证码
		params.put("pwd", upwd);// 验证密码
		params.put("usertype", uusertype);// 用户类型
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));// 客户端版本号

		// 参数中含密码，不写入日志
		ZBLog.e(TAG,"bindUser aid="+uname);
		
		JsonHttpRequestEngine.httpGet(BIND_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object content) {
						if (content != null && content instanceof JSONObject) {
							BindUserDataParse.bindUser((JSONObject) content,dataParserComplete);
						} else {
							dataParserComplete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取绑定用户列表
	 * @param application
	 * @param dataParserComplete
	 */
	public static void bindUserList(final ZBApplication application,
			final DataParserComplete dataParserComplete) {

		RequestParams params = new RequestParams();
		
		params.put("code", application.getUser_2().getSchoolCode());// 用户scode编号
		params.put("userid", application.getUser_2().getUserid());// 用户id
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));// key
		// The version name is read from the application context, as in every other method here.
		params.put("v", VersionUtils.getVersionName(application

		.getApplicationContext()));// 客户端版本号
		
		JsonHttpRequestEngine.httpGet(BIND_LIST_PATH, params, new RequestResponseComplete() {

							@Override
							public void response(int statusCode, Object content) {
								if (content != null && content instanceof JSONObject) {
									// The application is handed to the list parser together with
									// the reply.
									BindUserDataParse.bindUserListDataParse(
											application, (JSONObject) content,
											dataParserComplete);
								} else {
									dataParserComplete.parserCompleteFail(-1);
								}
							}
						});
	}
	
	/**
	 * 移除绑定用户
	 * @param application
	 * @param account
	 * @param aid
	 * @param dataParserComplete
	 */
	public static void removeBindUser(final ZBApplication application,
			String account,String aid,final DataParserComplete dataParserComplete) {
		
		RequestParams params = new RequestParams();
		
		// userid and key are both built from the account argument, while the school code is taken
		// from the stored user, so the request mixes caller-supplied and stored identity.
		params.put("userid", account);// 用户id
        params.put("code", application.getUser_2().getSchoolCode());// 用户scode编号
		params.put("aid", aid);// 被绑用户ID
		params.put("key", new KeyUtils().getKey(account));// key		
		params.put("v", VersionUtils.getVersionName(application
				.getApplicationContext()));// 客户端版本号
		
		JsonHttpRequestEngine.httpGet(BIND_REMOVE_PATH,params, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object content) {
				if (content != null && content instanceof JSONObject) {
					BindUserDataParse.removeBindUser(
							(JSONObject) content,dataParserComplete);
				} else {
					dataParserComplete.parserCompleteFail(-1);
				}
			}
		});
	}

	/**
	 * 获取是否还有新消息
	 * @param application
	 * @param userid
	 * @param code
	 * @param dataParserComplete
	 */
	public static void bindUserFlag(final ZBApplication application,final String userid, String code, 
			final DataParserComplete dataParserComplete) {

		RequestParams params = new RequestParams();
		
		// This endpoint names the user "uid" instead of "userid" and takes its code from the
		// caller rather than from getUser_2(), so it reads no stored user.
		params.put("key", new KeyUtils().getKey(userid));// key
	    params.put("uid", userid);//用户id
			params.put("code", code);
		params.put("v", VersionUtils.getVersionName(application
				.getApplicationContext()));// 客户端版本号

		JsonHttpRequestEngine.httpGet(MESSAGE_COUNT_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object content) {
						if (content != null && content instanceof JSONObject) {
							// The same userid used for the request is forwarded to the parser
							// along with the application and the reply.
							BindUserDataParse.bindUserFlagDataParse(application, userid,
									(JSONObject) content, dataParserComplete);
						} else {
							dataParserComplete.parserCompleteFail(-1);
						}
					}
				});

	}
}
