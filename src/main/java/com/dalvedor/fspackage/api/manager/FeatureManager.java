/*
 * Static request helpers for a paged list of feature items, their replies and praise; each posts a
 * JSON-wrapped request through httpPostWeb and hands a JSONObject reply to a parser from
 * CommonDataParser, ShareDataParse or PostModultDataParse. Every request sends the fixed code
 * "9999" rather than the logged-in user's school code, and the key is computed from a fixed id or
 * from the item id aid rather than from the user. A reply that is not a JSONObject ends in
 * parserCompleteFail(-1).
 */
package com.dalvedor.fspackage.api.manager;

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

import java.util.HashMap;

import org.json.JSONObject;

public class FeatureManager {
    /**
     * These paths start with "/", unlike the other managers' paths, and are used only with
     * httpPostWeb.
     */
    public static final String FEATURE_PATH = "/elect/list?";
    public static final String FEATURE_REPLY_PATH = "/elect/reply?";
    public static final String FEATURE_SUPPORT_PATH = "/elect/praise?";
    public static final String SUBMIT_FEATURE_REPLY_PATH = "/elect/exe?";

    public static void loadNewFeaturn(final ZBApplication app, String lastDate, final int page,
                                      final DataParserComplete listener) {

        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        // Both code and cid are fixed values rather than the user's, and the key is computed from
        // that same fixed cid, so no field from Gloab_User is sent.
        jsonHash.put("code", "9999");
        jsonHash.put("cid", "99999999999999999999999999999999");
        jsonHash.put("lastdate", lastDate);
        // page is final so the callback can hand it to parseFeatureJsonData, which receives the
        // page number along with the reply.
        jsonHash.put("page", page);
        jsonHash.put("key", new KeyUtils().getKey("99999999999999999999999999999999"));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPostWeb(FEATURE_PATH, params, new RequestResponseComplete() {

            @Override
            public void response(int resultCode, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.parseFeatureJsonData(app, page, (JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }

            }
        });
    }

    public static void featureReplyList(ZBApplication app, String aid, final DataParserComplete listener) {
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", "9999");
        jsonHash.put("aid", aid);
        jsonHash.put("uid", app.Gloab_User.getUserid());
        // The key is computed from aid, so it varies per item; the reply list is parsed by
        // ShareDataParse.shareReplyListDataParse.
        jsonHash.put("key", new KeyUtils().getKey(aid));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPostWeb(FEATURE_REPLY_PATH, params, new RequestResponseComplete() {

            @Override
            public void response(int resultCode, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    ShareDataParse.shareReplyListDataParse((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    public static void submitFeatureReply(ZBApplication app, String aid, String content, final DataParserComplete listener) {
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", "9999");
        jsonHash.put("uid", app.Gloab_User.getUserid());
        jsonHash.put("aid", aid);
        jsonHash.put("uname", app.Gloab_User.getUsername());
        jsonHash.put("content", content);
        // isopen is always sent as "1", and the reply goes to
        // PostModultDataParse.postWorkReplyDataParse.
        jsonHash.put("isopen", "1");
        jsonHash.put("key", new KeyUtils().getKey(aid));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPostWeb(SUBMIT_FEATURE_REPLY_PATH, params, new RequestResponseComplete() {

            @Override
            public void response(int resultCode, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    PostModultDataParse.postWorkReplyDataParse((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    public static void featureSupport(ZBApplication app, String aid, final DataParserComplete listener) {
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", "9999");
        jsonHash.put("aid", aid);
        // Sends the user's name as "name" and no user id; the key again comes from aid.
        jsonHash.put("name", app.Gloab_User.getUsername());
        jsonHash.put("key", new KeyUtils().getKey(aid));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPostWeb(FEATURE_SUPPORT_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    // The reply is handled by ShareDataParse.reportJsonData, so its success rules
                    // are the ones that parser applies.
                    ShareDataParse.reportJsonData((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }

            }
        });
    }
}
