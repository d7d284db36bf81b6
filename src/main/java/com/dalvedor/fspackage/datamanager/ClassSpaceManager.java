/*
 * Sends the class-space requests to the server and routes each reply to a parser: listing posts
 * page by page, posting new entries and replies, fetching a post's replies, liking a post and
 * reporting. Each static method gathers its fields into a HashMap, serializes it into a "json"
 * form field beside a "v" app-version field, and posts it asynchronously to one of the relative
 * paths declared below. Except for report, each method reads the current user via getUser_2 and
 * adds a "key" made by KeyUtils from one of its ids. The callback passes a JSONObject response to
 * a matching parser, which reports to the caller's DataParserComplete; any other response calls
 * parserCompleteFail(-1). The methods keep no shared state, so they can be called in any order.
 */
package com.dalvedor.fspackage.datamanager;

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

/**
 * Description 班空间, 网络请求, json数据解析
 */
public class ClassSpaceManager {

	/** 班空间列表路径 */
	public static final String CLASS_SPACE_LIST_PATH = "space/index?";

	/** 班空间提交路径 */
	public static final String SUBMIT_CLASS_SPACE_PATH = "space/exe?";

	/** 班空间提交回复路径 */
	public static final String SUBMIT_CLASS_SPACE_REPLY = "space/exereply?";

	/** 班空间回复列表 */
	public static final String CLASS_SPACE_REPLY_PATH = "space/reply?";

	/** 班空间点赞 */
	public static final String CLASS_SPACE_SUPPORT_PATH = "space/praise?";
	
	/** 班空间 report **/
	public static final String CLASS_SPACE_REPORT_PATH = "space/alarm?";

	/**班空间-report*/
	public static void report(final Context context,  HashMap<String, Object> params, final DataParserComplete complete){
		RequestParams p = new RequestParams();
		// The caller's map is serialized as given; unlike the other methods, no code, uid or key
		// is added here.
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(params));
		// Every request in this class sends the app version name as "v" next to the JSON body.
		p.put("v", VersionUtils.getVersionName(context));
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_REPORT_PATH, p, new RequestResponseComplete() {

			@Override
			public void response(int status, Object responseObject) {
				if(responseObject != null && responseObject instanceof JSONObject){
					// Reports are parsed by ShareDataParse.reportJsonData, the same parser the
					// like request uses.
					ShareDataParse.reportJsonData((JSONObject) responseObject, complete);
				} else {
					// A null response or one that is not a JSONObject, such as a JSONArray body,
					// ends in failure code -1 without any parsing.
					complete.parserCompleteFail(-1);
				}
			}
			
		});
	}
	
	/**
	 * Description 班空间点赞
	 * 
	 * @param application
	 * @param sid
	 * @param complete
	 */
	public static void classSpaceSupport(final ZBApplication application, 
			String sid, final DataParserComplete complete) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("uid", application.getUser_2().getUserid());
		params.put("sid", sid);
		params.put("name", application.getUser_2().getUsername());
		KeyUtils keyUtils = new KeyUtils();
		// The key for a like is derived from the post id sid, whereas the reply-list, submit and
		// reply requests derive it from the user id.
		String k = keyUtils.getKey(sid);
		params.put("key", k);
		
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(params));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_SUPPORT_PATH, p, new RequestResponseComplete() {

			@Override
			public void response(int status, Object responseObject) {
				if(responseObject != null && responseObject instanceof JSONObject){
					// The like result goes through the report parser, so callers get the same
					// success and failure shape as report.
					ShareDataParse.reportJsonData((JSONObject) responseObject, complete);
				} else {
					complete.parserCompleteFail(-1);
				}
			}
		});
	}

	/**
	 * Description 班空间回复列表
	 * 
	 * @param application
	 * @param sid
	 * @param complete
	 */
	public static void classSpaceReplyList(final ZBApplication application,
			String sid, final DataParserComplete complete) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("sid", sid);
		params.put("uid", application.getUser_2().getUserid());
		KeyUtils keyUtils = new KeyUtils();
		// The key comes from the user id even though the list being fetched is selected by sid.
		String k = keyUtils.getKey(application.getUser_2().getUserid());
		params.put("key", k);
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(params));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_REPLY_PATH, p,
				new RequestResponseComplete() {

					@Override
					public void response(int status, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							ClassSpaceDataParse.classSpaceReplyListDataParse(
									(JSONObject) responseObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});

	}
	/**
	 * Description 班空间列表网络请求(分页)
	 * 
	 * @param application
	 * @param classId
	 * 			-----当前班
	 * @param lastId
	 * 			-----这页列表最后一项id
	 */
	public static void loadClassSpaceList(final ZBApplication application,
			String classId, String lastId, final int page,
			final DataParserComplete complete) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("cid", classId);
		// Page number and lastdate are sent together; lastdate carries the lastId argument, which
		// is the id of the last item on the current page.
		params.put("page", page);
		params.put("lastdate", lastId);
		KeyUtils keyUtils = new KeyUtils();
		// For the list request the key is derived from the class id rather than the user id.
		String k = keyUtils.getKey(classId);
		params.put("key", k);
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(params));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(CLASS_SPACE_LIST_PATH, p,
				new RequestResponseComplete() {

					@Override
					public void response(int status, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							// page is declared final so this callback can pass it, together with
							// the application, to the list parser along with the response.
							ClassSpaceDataParse.parseClassSpaceListJsonData(
									application, page,
									(JSONObject) responseObject, complete);
						} else {
							// On a failed list load, -1 reaches the caller no matter which page
							// was requested.
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * Description 班空间提交
	 * 
	 * @param classId
	 * @param content
	 * @param list
	 * @param complete
	 */
	public static void submitClassSpace(final ZBApplication application,
			String classId, String content, JSONArray list,
			final DataParserComplete complete) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("uid", application.getUser_2().getUserid());
		params.put("cid", classId);
		params.put("content", content);
		KeyUtils keyUtils = new KeyUtils();
		String k = keyUtils.getKey(application.getUser_2().getUserid());
		params.put("key", k);
		// The image or attachment list is a JSONArray, put into the map as an object rather than
		// as a string.
		params.put("list", list);

		// The map goes straight through org.json's JSONObject here instead of HashMapToJsonUtils,
		// so the JSONArray is written as a nested array inside the body.
		String jsonParams = new JSONObject(params).toString();

		RequestParams p = new RequestParams();
		p.put("json", jsonParams);
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(SUBMIT_CLASS_SPACE_PATH, p,
				new RequestResponseComplete() {

					@Override
					public void response(int status, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							// A new post's result is parsed by
							// ShareDataParse.submitShareDataParse.
							ShareDataParse.submitShareDataParse(
									(JSONObject) responseObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/** 班空间提交回复 */
	public static void submitClassSpaceReply(final ZBApplication application,
			String sid, String content, final DataParserComplete complete) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("uid", application.getUser_2().getUserid());
		params.put("sid", sid);
		params.put("content", content);
		// Every reply sent by this method has isopen set to 1; callers cannot choose another
		// value.
		params.put("isopen", 1);
		KeyUtils keyUtils = new KeyUtils();
		// Key derived from the user id, as for submitClassSpace.
		String k = keyUtils.getKey(application.getUser_2().getUserid());
		params.put("key", k);
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(params));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(SUBMIT_CLASS_SPACE_REPLY, p,
				new RequestResponseComplete() {

					@Override
					public void response(int status, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							// Replies reuse PostModultDataParse.postWorkReplyDataParse, so the
							// result reaches the caller in that parser's format.
							PostModultDataParse.postWorkReplyDataParse(
									(JSONObject) responseObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});

	}

}
