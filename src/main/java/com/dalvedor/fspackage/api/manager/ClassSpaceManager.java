/*
 * Wraps the class space endpoints: paging the post list, publishing a post with attached files,
 * listing and posting replies, praising, reporting and deleting. Unlike the bind managers, each
 * method packs its fields into a single JSON string under the json parameter, sends v alongside
 * it, and uses JsonHttpRequestEngine.httpPost. A JSONObject reply goes to ClassSpaceDataParse,
 * ShareDataParse or PostModultDataParse; anything else ends in parserCompleteFail(-1). Most
 * methods take the school code and user id from app.getUser_2(), while report relies entirely on a
 * map built by its caller.
 */
package com.dalvedor.fspackage.api.manager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.ClassSpaceDataParse;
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

public class ClassSpaceManager {
	/**班级空间列表*/
	public static final String CLASS_SPACE_LIST_PATH = "space/index?";
	
	/**发表班级空间*/
	public static final String SUBMIT_CLASS_SPACE_PATH = "space/exe?";
	
	/**班级空间回复列表*/
	public static final String CLASS_SPACE_REPLY_PATH = "space/reply?";
	
	/**提交班级空间回复*/
	public static final String SUBMIT_CLASS_SPACE_REPLY = "space/exereply?";
	
	/**班级空间支持*/
	public static final String CLASS_SPACE_SUPPORT_PATH = "space/praise?";
	
	/**班级空间举报*/
	public static final String CLASS_SPACE_REPORT_PATH = "space/alarm?";
	
	/**班级空间删除*/
	public static final String CLASS_SPACE_DELETE_PATH = "space/delete?";
	
	/**
	 * 获取班级空间列表
	 * @param app
	 * @param cid
	 * @param lastDate
	 * @param page
	 * @param listener
	 */
	public static void loadClassSpaceList(final ZBApplication app,String cid,String lastDate, final int page, final DataParserComplete listener) {
		// The fields are collected in a map so they can be serialized together into the json
		// parameter; page is stored as an int, not a string.
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code",app.getUser_2().getSchoolCode());
		jsonHash.put("cid", cid);
		jsonHash.put("page", page);
		jsonHash.put("lastdate", lastDate);
		KeyUtils keyUtils = new KeyUtils(); 
		// Here the key is derived from the class id cid, not from a user id.
		jsonHash.put("key", keyUtils.getKey(cid));
		
		RequestParams params = new RequestParams();
		// HashMapToJsonUtils turns the map into the string sent as json, while v stays a separate
		// form parameter outside that JSON.
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
				
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_LIST_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// page is final so the callback hands the parser the same value that was
					// requested; for example, a request for page 2 is parsed as page 2.
					ClassSpaceDataParse.parseClassSpaceListJsonData(app, page, ((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 提交班级空间
	 * @param app
	 * @param cid
	 * @param content
	 * @param fileJsonArray
	 * @param listener
	 */
	public static void submitClassSpace(final ZBApplication app,String cid,String content, JSONArray fileJsonArray,final DataParserComplete listener){
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code",app.getUser_2().getSchoolCode());         
		jsonHash.put("uid", app.getUser_2().getUserid());  
		jsonHash.put("cid", cid);  
		jsonHash.put("content",content);
		KeyUtils keyUtils = new KeyUtils(); 
		jsonHash.put("key", keyUtils.getKey(app.getUser_2().getUserid()));
		// fileJsonArray goes in as a JSONArray, and the map is then serialized with
		// JSONObject(Map) rather than HashMapToJsonUtils, so list appears as a nested JSON array.
		jsonHash.put("list", fileJsonArray);    
		
		String json = new JSONObject(jsonHash).toString();
		RequestParams params = new RequestParams();
		params.put("json", json);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SUBMIT_CLASS_SPACE_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// Parsing of the reply is delegated to ShareDataParse.submitShareDataParse
					// rather than to a ClassSpaceDataParse method.
					ShareDataParse.submitShareDataParse(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取班级空间回复列表
	 * @param app
	 * @param sid
	 * @param listener
	 */
	public static void classSpaceReplyList(ZBApplication app,String sid,final DataParserComplete listener){
		// sid identifies the post whose replies are listed; uid and the key derived from it
		// identify the current user.
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code",app.getUser_2().getSchoolCode());
		jsonHash.put("sid", sid);
		jsonHash.put("uid", app.getUser_2().getUserid());
		KeyUtils keyUtils = new KeyUtils(); 
		jsonHash.put("key", keyUtils.getKey(app.getUser_2().getUserid()));
		
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_REPLY_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					ClassSpaceDataParse.classSpaceReplyListDataParse(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 提交班级空间回复
	 * @param app
	 * @param sid
	 * @param content
	 * @param listener
	 */
	public static void submitClassSpaceReply(final ZBApplication app,String sid,String content,final DataParserComplete listener){
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code",app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("sid", sid);
		jsonHash.put("content", content);
		// isopen is fixed at 1 for every reply sent through this method, and callers cannot change
		// it.
		jsonHash.put("isopen", 1);
		KeyUtils keyUtils = new KeyUtils(); 
		jsonHash.put("key", keyUtils.getKey(app.getUser_2().getUserid()));
		
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(SUBMIT_CLASS_SPACE_REPLY, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// The reply is parsed by PostModultDataParse.postWorkReplyDataParse, not by a
					// ClassSpaceDataParse method.
					PostModultDataParse.postWorkReplyDataParse(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 班级空间点赞
	 * @param app
	 * @param sid
	 * @param listener
	 */
	public static void classSpaceSupport(ZBApplication app,String sid,final DataParserComplete listener){
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code",app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("sid", sid);
		// The current user's name is sent with the praise, and the key here is derived from the
		// post id sid.
		jsonHash.put("name", app.getUser_2().getUsername());
		KeyUtils keyUtils = new KeyUtils(); 
		jsonHash.put("key", keyUtils.getKey(sid));
		
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_SUPPORT_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					// Praise, report and delete replies all go through
					// ShareDataParse.reportJsonData, so the listener gets the same result handling
					// for each.
					ShareDataParse.reportJsonData(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 班级空间举报
	 * @param context
	 * @param jsonHash
	 * @param listener
	 */
	public static void report(Context context,HashMap<String,Object> jsonHash,final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// Nothing is added to the caller's map, so code, ids and key must already be in it; only v
		// is supplied here, taken from the given Context.
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(context));
		
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_REPORT_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					ShareDataParse.reportJsonData(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 班级空间删除
	 * @param app
	 * @param sid
	 * @param listener
	 */
	public static void delete(final ZBApplication app,String sid,final DataParserComplete listener){
		// Deletes post sid for the current user, with the key derived from that user's id.
		HashMap<String,Object> jsonHash = new HashMap<String,Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("sid", sid); 
		KeyUtils keyUtils = new KeyUtils(); 
		jsonHash.put("key", keyUtils.getKey(app.getUser_2().getUserid()));
		
		// Like submitClassSpace, this serializes with JSONObject(Map) directly instead of
		// HashMapToJsonUtils.
		String json = new JSONObject(jsonHash).toString();
		RequestParams params = new RequestParams();
		params.put("json", json);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_DELETE_PATH, params,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object data) {
				if (data != null && data instanceof JSONObject) {
					ShareDataParse.reportJsonData(((JSONObject) data), listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
}
