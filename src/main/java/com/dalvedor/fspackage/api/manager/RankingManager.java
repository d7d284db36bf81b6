/*
 * Requests a ranking list for the current user. rankingList packs the school code, user id and
 * KeyUtils key into a map and converts it with HashMapToJsonUtils into one "json" parameter, sent
 * beside the version "v". It posts to whatever path the caller supplies and hands a JSONObject
 * reply to RankingDataParse; any other reply is reported as -1.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.RankingDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 排行榜Manager
 * 
 */
public class RankingManager {
	
	/*定义接口地址路径*/
	public static final String SHARE_COUNT_RANKING = "share/comment?";
	public static final String SHARE_GOODEVAL_RANKING = "share/rank?";
	
	/**
	 * 加载排行榜新数据
	 */
	public static void rankingList(final ZBApplication app,String path, final DataParserComplete listener){
		// path is not checked against SHARE_COUNT_RANKING or SHARE_GOODEVAL_RANKING, so any path
		// the caller passes is posted to as is.
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));

		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		
		JsonHttpRequestEngine.httpPost(path, params, new RequestResponseComplete() {
			
			@Override
			public void response(int responseCode, Object dataResponse) {
				if (null != dataResponse && dataResponse instanceof JSONObject) {
					RankingDataParse.rankingDataParse((JSONObject) dataResponse, listener);
				} else {
					listener.parserCompleteFail(-1);
				}	
			}
		});
	}
}
