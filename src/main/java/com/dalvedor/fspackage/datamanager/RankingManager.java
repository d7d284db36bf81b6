/*
 * Fetches a ranking list for the current user's school and reports the parsed result through a
 * callback. rankingList reads the school code and user id from the application's getUser_2 object
 * and adds a key derived from the user id. It packs these into one "json" parameter, adds the app
 * version as "v", and POSTs to whatever url the caller gives, normally one of the two path
 * constants. A JSONObject reply goes to RankingDataParse with the caller's callback; anything else
 * fails with code -1.
 */
package com.dalvedor.fspackage.datamanager;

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
 * 活动排行
 *
 */
public class RankingManager {

    /**
     * 排行路径
     */
    public final static String SHARE_COUNT_RANKING = "share/comment?";
    /**
     * 好评路径
     */
    public final static String SHARE_GOODEVAL_RANKING = "share/rank?";
    /**
     * 排行榜 好评榜
     * @param objId
     * @param url
     * @param complete
     */
    public static void rankingList(ZBApplication objId, String url, final DataParserComplete complete) {
        // A raw HashMap is used, so the values are not type-checked; HashMapToJsonUtils turns the
        // map into the JSON text sent below.
        HashMap map = new HashMap();
        map.put("code", objId.getUser_2().getSchoolCode());
        map.put("uid", objId.getUser_2().getUserid());
        final KeyUtils key = new KeyUtils();
        // The key is derived from the user id, so it changes with the logged-in user rather than
        // with the request.
        map.put("key", key.getKey(objId.getUser_2().getUserid()));
        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(map));
        params.put("v", VersionUtils.getVersionName(objId.getApplicationContext()));

        // httpPost sends to the url as passed in, so callers pick between SHARE_COUNT_RANKING and
        // SHARE_GOODEVAL_RANKING or supply another path.
        JsonHttpRequestEngine.httpPost(url, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                // The HTTP status is ignored; only whether the reply parsed into a JSONObject
                // decides between parsing and failure.
                if (data != null && data instanceof JSONObject) {
                    RankingDataParse.rankingDataParse((JSONObject) data, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }


}
