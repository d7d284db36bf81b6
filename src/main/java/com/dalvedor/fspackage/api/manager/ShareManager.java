/*
 * Wraps the square's share endpoints: listing, posting, fetching and submitting replies, praising,
 * reporting, listing one user's shares and deleting. Most methods copy the school code and user id
 * from app.getUser_2() into a HashMap, add a key from KeyUtils, and serialize it into one "json"
 * parameter beside the version "v". Every request goes through JsonHttpRequestEngine.httpPost. A
 * JSONObject response is passed to a parser, and any other entity calls
 * listener.parserCompleteFail(-1). Praise, report and delete responses share
 * ShareDataParse.reportJsonData, while reply submission uses PostModultDataParse. deleteMyShare
 * differs from the rest: the caller builds its whole map.
 */
package com.dalvedor.fspackage.api.manager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PostModultDataParse;
import com.dalvedor.fspackage.dataparse.ShareDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场分享
 *
 */
public class ShareManager {

	//广场 接口
	/** 广场列表*/
	public static final String SHARE_LIST_PATH = "share/index?";
	/** 获取评论*/
	public static final String SHARE_REPLY_PATH = "share/reply?";
	/** 评论*/
	public static final String SUBMIT_SHARE_REPLY = "share/exereply?";
	/** 发布信息*/
	public static final String SUBMIT_SHARE_PATH = "share/exe?";
	/** 支持或赞*/
	public static final String SHARE_SUPPORT_PATH = "share/praise?";
	/** 举报*/
	public static final String REPORT_PATH = "share/alarm?";
	/** 我的分享**/
	public static final String MY_SHARE_PATH = "share/user?";
	/** 删除我的分享**/
	public static final String DELETE_MY_SHARE_PATH = "share/del?";

	/**
	 * 广场列表
	 * @param app
	 * @param lastShareDate 最后一次刷新的时间
	 * @param pager	页码
	 * @param listener
	 */
	public static void loadShareList(final ZBApplication app, String lastShareDate, final int pager,
			final DataParserComplete listener) {
		// "page" is stored as an int, so the serialized JSON carries a number rather than a
		// string. Example: pager 2 gives "page":2.
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		jsonHashMap.put("lastdate", lastShareDate);
		jsonHashMap.put("page", pager);
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SHARE_LIST_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						// pager is passed to the parser as well, likely so it can handle a first
						// page differently from later ones.
						if (null != entity && entity instanceof JSONObject) {
							ShareDataParse.parseShareListJsonData(app,
									pager, (JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	
	/**
	 * 发布广场信息
	 * @param app
	 * @param content
	 * @param type
	 * @param role
	 * @param fileJsonArray
	 * @param listener
	 */
	public static void submitShare(final ZBApplication app,
			String content,int type,int role, JSONArray fileJsonArray, final DataParserComplete listener) {
		// The map gets the user's name besides the code and id.
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		jsonHashMap.put("uname", app.getUser_2().getUsername());
		jsonHashMap.put("content", content);
		// type and role come from the caller unchecked.
		jsonHashMap.put("type", type);
		jsonHashMap.put("role", role);
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		jsonHashMap.put("key", key);
		// The caller's JSONArray of file entries is stored under "file" as is.
		jsonHashMap.put("file", fileJsonArray);
		// This map is turned into JSON with org.json's JSONObject constructor instead of
		// HashMapToJsonUtils. The "file" array therefore comes out as a nested JSON array.
		JSONObject json = new JSONObject(jsonHashMap);
		
		RequestParams param = new RequestParams();
		param.put("json", json.toString());
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SUBMIT_SHARE_PATH, param,
				new RequestResponseComplete() {
					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							ShareDataParse.submitShareDataParse(
									(JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取评论
	 * @param app
	 * @param shareId	发布id
	 * @param listener
	 */
	public static void shareReplyList(final ZBApplication app, String shareId,
			final DataParserComplete listener) {
		// The share id goes under "id" here, while the reply and praise requests name it "sid".
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("id", shareId);
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SHARE_REPLY_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							ShareDataParse.shareReplyListDataParse(
									(JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发表评论
	 * @param app
	 * @param shareId
	 * @param replyUserid	回复人id
	 * @param content	评论内容
	 * @param listener
	 */
	public static void submitShareReply(final ZBApplication app,
			String shareId, String replyUserid, String content,
			final DataParserComplete listener) {
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		jsonHashMap.put("sid", shareId);
		// "gid" carries the id of the user being replied to, and "uid" the current user.
		jsonHashMap.put("gid", replyUserid);
		jsonHashMap.put("content", content);
		// This method always sends "isopen" as 1. Callers cannot choose another value.
		jsonHashMap.put("isopen", 1);
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		jsonHashMap.put("key", key);

		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SUBMIT_SHARE_REPLY, param,
				new RequestResponseComplete() {
					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							// The reply result is parsed by
							// PostModultDataParse.postWorkReplyDataParse, not by a ShareDataParse
							// method.
							PostModultDataParse.postWorkReplyDataParse(
									(JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	
	/**
	 * 发布赞
	 * @param app
	 * @param shareId
	 * @param listener
	 */
	public static void shareSupport(final ZBApplication app, String shareId, 
			final DataParserComplete listener) {
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		jsonHashMap.put("sid", shareId);
		jsonHashMap.put("name", app.getUser_2().getUsername());
		KeyUtils k = new KeyUtils();
		// The key for a praise is derived from the share id, not from the user id the other share
		// requests use.
		String key = k.getKey(shareId);
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SHARE_SUPPORT_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							// The praise result is parsed by reportJsonData, the same parser
							// report and deleteMyShare use.
							ShareDataParse.reportJsonData((JSONObject) entity,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 举报接口
	 * @param app
	 * @param classify
	 * @param sid
	 * @param type
	 * @param listener
	 */
	public static void report(final ZBApplication app, final int classify, final String sid, final int type, final DataParserComplete listener) {
		// classify, sid and type are sent exactly as the caller passes them. The reporter is
		// identified by the current user's id.
		HashMap<String,Object> jsonHashMap = new HashMap<String,Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("classify", classify);
		jsonHashMap.put("sid", sid);
		jsonHashMap.put("type", type);
		jsonHashMap.put("uid", app.getUser_2().getUserid());
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(REPORT_PATH, param, new RequestResponseComplete() {
			
			@Override
			public void response(int status, Object entity) {
				if (null!=entity&&entity instanceof JSONObject) {
					ShareDataParse.reportJsonData((JSONObject)entity, listener);
				}else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取个人分享列表
	 * 
	 * @param app
	 * @param user
	 * @param lastdate
	 * @param page
	 * @param listener
	 */
	public static void loadUserShareList(final ZBApplication app,
			final String user, String lastdate, final int page,
			final DataParserComplete listener) {
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		// "uid" is the user argument, not the logged-in user. This lets the list show any given
		// user's shares, and the key is derived from that same id.
		jsonHashMap.put("uid", user);
		jsonHashMap.put("lastdate", lastdate);
		jsonHashMap.put("page", page);
		KeyUtils k = new KeyUtils();
		String key = k.getKey(user);
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(MY_SHARE_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							// user and page go to the parser with the response, so the parsed list
							// can be tied to that user and page.
							ShareDataParse.parseUserShareListJsonData(
									app, user, page, (JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	
	/**
	 * 删除我的分享信息
	 * @param context
	 * @param jsonHashMap
	 * @param listener
	 */
	public static void deleteMyShare(Context context,
			HashMap<String, Object> jsonHashMap,
			final DataParserComplete listener) {
		// The caller must already have put every field, including code, id and key, into
		// jsonHashMap. This method only serializes it and adds "v" from the given Context.
		RequestParams param = new RequestParams();
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);
		param.put("json", json);
		param.put("v", VersionUtils.getVersionName(context));
		JsonHttpRequestEngine.httpPost(DELETE_MY_SHARE_PATH, param, new RequestResponseComplete() {
			
			@Override
			public void response(int status, Object entity) {
				if (null!=entity&&entity instanceof JSONObject) {
					ShareDataParse.reportJsonData((JSONObject)entity, listener);
				}else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}

}
