/*
 * Sends the four requests behind the /elect paths: a list of new posts, a post's reply list, a
 * praise and a reply submission. Each method puts its fields in a HashMap, turns it into one JSON
 * string under the "json" parameter with the app version name under "v", and posts it through
 * JsonHttpRequestEngine.httpPostWeb. The callback passes a JSONObject response to a parser that
 * reports to the caller's DataParserComplete. Any other result becomes parserCompleteFail(-1).
 * User id and name are read from application.getUser_2() each time a method is called, and no
 * state is kept between calls.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.CommonDataParser;
import com.dalvedor.fspackage.dataparse.PostModultDataParse;
import com.dalvedor.fspackage.dataparse.ShareDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds only static request methods and path constants, so nothing is cached and each call sends a
 * fresh request.
 */
public class FeatureManager {

	/**
	 * These paths begin with a slash, unlike the ones in FeatureParseManager and GiftManager, and
	 * are passed unchanged to httpPostWeb.
	 */
	public static final String FEATURE_PATH = "/elect/list?";  /*试水新帖列表*/
	public static final String FEATURE_REPLY_PATH = "/elect/reply?";    /*试水活动回复列表*/
	public static final String FEATURE_SUPPORT_PATH = "/elect/praise?";    /*试水点赞接口*/
	public static final String SUBMIT_FEATURE_REPLY_PATH = "/elect/exe?";   /*试水活动提交回复*/

    /*试水活动回复列表*/
	public static void featureReplyList(final ZBApplication application, String artid,
                                                                     final DataParserComplete complete)
	{
		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code","9999");
		hashMap.put("aid",artid);
		hashMap.put("uid",application.getUser_2().getUserid());
		// The key is derived from artid, the same value sent as "aid", so changing one without the
		// other sends a key made from a different id.
		hashMap.put("key", new KeyUtils().getKey(artid));

		RequestParams params = new RequestParams();
		// All fields travel as one JSON string; only the version name is a separate request
		// parameter.
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPostWeb(FEATURE_REPLY_PATH, params, new RequestResponseComplete() {
			@Override
			public void response(int status, Object result) {
				// The status code is ignored: a JSONObject is parsed whatever the status, and null
				// or any other result type reports -1.
				if(result != null && (result instanceof JSONObject))
				{
					// The feature reply list is parsed by ShareDataParse's reply-list parser, not
					// by a feature-specific one.
					ShareDataParse.shareReplyListDataParse((JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/*试水点赞接口*/
	public static void featureSupport(final ZBApplication application,String aid,final DataParserComplete complete)
	{
		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code","9999");
		hashMap.put("aid",aid);
		// Praise identifies the user by user name, while the reply list sends the user id.
		hashMap.put("name",application.getUser_2().getUsername());
		hashMap.put("key", new KeyUtils().getKey(aid));
		
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPostWeb(FEATURE_SUPPORT_PATH, params, new RequestResponseComplete() {
			@Override
			public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					// The praise response goes to ShareDataParse.reportJsonData, the same parser
					// class the reply list uses.
					ShareDataParse.reportJsonData((JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/*试水新帖列表*/
	public static void loadNewFeaturn(final ZBApplication application,final String laseTime,final int page,
                                     final DataParserComplete complete)
	{
		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code","9999");
		// cid is a fixed literal, and the key below is derived from that same literal, so this
		// request carries no user data at all.
		hashMap.put("cid","99999999999999999999999999999999");
		hashMap.put("lastdate",laseTime);
		// page is stored as an Integer, not a String, and the same value is also handed to
		// parseFeatureJsonData with application.
		hashMap.put("page",page);
		hashMap.put("key", new KeyUtils().getKey("99999999999999999999999999999999"));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPostWeb(FEATURE_PATH, params, new RequestResponseComplete() {
			@Override
			public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					CommonDataParser.parseFeatureJsonData(application, page, (JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
			}
		});
	}
	
	
	/*试水回复 提交数据*/
	public static void submitFeatureReply(final ZBApplication application,String artid,String content,final DataParserComplete complete)
	{
		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code","9999");
		hashMap.put("uid",application.getUser_2().getUserid());
		hashMap.put("aid",artid);
		hashMap.put("uname",application.getUser_2().getUsername());
		hashMap.put("content",content);
		// isopen is the fixed string "1" for every submission; callers cannot change it.
		hashMap.put("isopen", "1");
		// The key comes from artid, as in featureReplyList, while uid and uname identify the
		// author.
		hashMap.put("key", new KeyUtils().getKey(artid));
		
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPostWeb(SUBMIT_FEATURE_REPLY_PATH, params, new RequestResponseComplete() {
			@Override
			public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					// A submitted reply is parsed by PostModultDataParse.postWorkReplyDataParse.
					PostModultDataParse.postWorkReplyDataParse((JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
			}
		});
	}
}
