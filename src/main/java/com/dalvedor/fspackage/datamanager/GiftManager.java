/*
 * Fetches the full gift list and a user's received and sent gift pages, and submits a gift. All
 * four are POSTs through JsonHttpRequestEngine.httpPost, not the httpPostWeb used for the feature
 * requests. Each method sends its HashMap as one JSON string under "json", with the version name
 * under "v". A JSONObject response goes to the matching GiftDataParser method, and any other
 * result reports parserCompleteFail(-1). Here "code" carries the user's school code. The key is
 * derived from the school code for the full list but from the user id for the other three.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.GiftDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class GiftManager {

    /**
     * Relative paths with no leading slash, posted through httpPost.
     */
    public static final String GIFT_LIST_PATH = "gift/list?";  //赠送礼品列表 -- 拉取全部礼品列表
    public static final String RECEIVE_GIFT_PATH = "gift/receive?"; //收到礼品列表
    public static final String SEND_GIFT_PATH = "gift/sendout?";   //赠出礼品列表
    public static final String SUBMIT_GIFT_PATH = "gift/donation?";  //提交赠送礼品(赠送)

    /*赠送礼品列表*/
    public static void loadGiftList(final ZBApplication application,String laseTime,
                                    final DataParserComplete complete) {
        HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		// The gift list is requested per school: both code and key come from the school code, and
		// no user id is sent.
		hashMap.put("code", application.getUser_2().getSchoolCode());
		// laseTime goes through unchanged as lastdate, and this request sends no page field.
		hashMap.put("lastdate", laseTime);
		hashMap.put("key", new KeyUtils().getKey(application.getUser_2().getSchoolCode()));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(GIFT_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object result) {
            	if(result != null && (result instanceof JSONObject))
				{
					// application is handed to the parser together with the response.
					GiftDataParser.parseGiftListJsonData(application,(JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
            }
        });

    }
    /*接受礼品列表*/
    public static void loadReceiveGiftList(final ZBApplication application,String laseTime,
                                           final int page, final DataParserComplete complete) {

		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code", application.getUser_2().getSchoolCode());
		hashMap.put("uid", application.getUser_2().getUserid());
		hashMap.put("lastdate", laseTime);
		// page is sent in the request and also handed to parseReceiveGiftJsonData, so both use the
		// same value.
		hashMap.put("page", page);
		// Unlike loadGiftList, the key is derived from the user id, while code still carries the
		// school code.
		hashMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(RECEIVE_GIFT_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					GiftDataParser.parseReceiveGiftJsonData(application,page,(JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
            }
        });
    }
    /*赠出礼品列表*/
    public static void loadSendGiftList(final ZBApplication application, String laseTime, final int page,
                                        final DataParserComplete complete )
    {
		// Same fields and key as loadReceiveGiftList; only the path and the parser differ.
		HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code", application.getUser_2().getSchoolCode());
		hashMap.put("uid", application.getUser_2().getUserid());
		hashMap.put("lastdate", laseTime);
		hashMap.put("page", page);
		hashMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SEND_GIFT_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					GiftDataParser.parseSendGiftJsonData(application,page, (JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
            }
        });
    }

    
    /*提交礼品*/
    public static void submitGift(final ZBApplication application, String sid, String pid,
                                  String blessing, final DataParserComplete complete) 
    {
    	HashMap<String ,Object> hashMap = new HashMap<String, Object>();
		hashMap.put("code", application.getUser_2().getSchoolCode());
		hashMap.put("uid", application.getUser_2().getUserid());
		// sid, pid and blessing are passed through from the caller unchanged; this method does not
		// check them for null or empty values.
		hashMap.put("sid", sid);
		hashMap.put("pid", pid);
		hashMap.put("blessing", blessing);
		// The key is derived from the user id, the same value sent as uid.
		hashMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(hashMap));
		params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_GIFT_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object result) {
				if(result != null && (result instanceof JSONObject))
				{
					// Only the response and complete reach submitGiftDataParse; application is not
					// passed here.
					GiftDataParser.submitGiftDataParse((JSONObject)result,complete);
				}
				else
				{
					complete.parserCompleteFail(-1);
				}
            }
        });
    }
}
