/*
 * Wraps the share-related server calls as static methods that share no state of their own. All but
 * deleteMyShare build a field map from the application's current user, given by getUser_2(), plus
 * the call's arguments, add a key from KeyUtils, and serialize the map into the "json" request
 * parameter next to the app version name "v". Each method then POSTs to its path constant through
 * JsonHttpRequestEngine and hands a JSONObject response to a parser that reports through the
 * caller's DataParserComplete. Any other response is reported as parserCompleteFail(-1). A current
 * user must be set before calling those methods, or the getUser_2() chain throws.
 */
package com.dalvedor.fspackage.datamanager;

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

public class ShareManager {
    /**
     * Every path ends with "?" and is passed unchanged to JsonHttpRequestEngine.httpPost; none is
     * altered at runtime.
     */
    public static final String SHARE_LIST_PATH = "share/index?";
    public static final String REPORT_PATH = "share/alarm?";
    public static final String SHARE_SUPPORT_PATH = "share/praise?";
    public static final String SHARE_REPLY_PATH = "share/reply?";
    public static final String SUBMIT_SHARE_REPLY = "share/exereply?";
    public static final String MY_SHARE_PATH = "share/user?";
    public static final String SUBMIT_SHARE_PATH = "share/exe?";
    public static final String DELETE_MY_SHARE_PATH = "share/del?";

    /*
    加载分享列表数据
    */
    public static void loadShareList(final ZBApplication application, String lastDate, final int page,
                                     final DataParserComplete complete) {
        HashMap<String, Object> json = new HashMap<>();
        json.put("code", application.getUser_2().getSchoolCode());
        json.put("uid", application.getUser_2().getUserid());
        json.put("lastdate", lastDate);
        json.put("page", page);
        // The key is derived from the current user's id, the same value sent as "uid" above.
        json.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        // page is final so the anonymous callback can capture it and pass it on to the parser.
        JsonHttpRequestEngine.httpPost(SHARE_LIST_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                // A null or non-JSONObject response skips parsing and reports -1, the only failure
                // code this class raises itself; other failure codes can come only from the
                // parser.
                if (object != null && object instanceof JSONObject) {
                    ShareDataParse.parseShareListJsonData(application, page, (JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });


    }

    /*
    加载用户的分享列表
     */
    public static void loadUserShareList(final ZBApplication application, final String userId, String lastDate, final int page,
                                         final DataParserComplete complete) {

        HashMap<String, Object> json = new HashMap<>();
        json.put("code", application.getUser_2().getSchoolCode());
        // Unlike loadShareList, "uid" is the userId argument, so another user's shares can be
        // requested, while "code" still comes from the current user's school.
        json.put("uid", userId);
        json.put("lastdate", lastDate);
        json.put("page", page);
        // The key is computed from the requested userId, not the current user's id, so it matches
        // the "uid" sent.
        json.put("key", new KeyUtils().getKey(userId));

        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(MY_SHARE_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    // userId and page are both passed to the parser along with the response.
                    ShareDataParse.parseUserShareListJsonData(application, userId, page, (JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }


    /*
   提交分享
    */
    public static void submitShare(final ZBApplication application, String content, int role, JSONArray file,
                                   final DataParserComplete complete) {
        // The fields go into a plain map here so the JSONArray of files can be added as a value
        // further down.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", application.getUser_2().getSchoolCode());
        map.put("uid", application.getUser_2().getUserid());
        map.put("uname", application.getUser_2().getUsername());
        map.put("content", content);
        // type is fixed at 0 for every submission; only role varies with the caller.
        map.put("type", 0);
        map.put("role", role);
        map.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        // file is stored as the JSONArray itself, not as a string.
        map.put("file", file);


        // Unlike the other methods, this one serializes with org.json's JSONObject(map).toString()
        // instead of HashMapToJsonUtils.getnWorkJsonStr.
        JSONObject json = new JSONObject(map);
        String jsonString = json.toString();

        RequestParams p = new RequestParams();
        p.put("json", jsonString);
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpPost(SUBMIT_SHARE_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    ShareDataParse.submitShareDataParse((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }

    /*
    举报分享
     */
    public static void report(final ZBApplication application, int classfiy, String sid, int type,
                              final DataParserComplete complete) {


        HashMap<String, Object> json = new HashMap<>();
        json.put("code", application.getUser_2().getSchoolCode());
        // The classfiy argument is sent under the key "classify".
        json.put("classify", classfiy);
        json.put("sid", sid);
        json.put("type", type);
        json.put("uid", application.getUser_2().getUserid());
        json.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));


        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpPost(REPORT_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    // reportJsonData also handles the responses of shareSupport and deleteMyShare.
                    ShareDataParse.reportJsonData((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }

    /**
     * Sends the current user's id and name with the share id to the praise path.
     */
    public static void shareSupport(final ZBApplication application, String sid, final DataParserComplete complete) {
        HashMap<String, Object> json = new HashMap<>();
        json.put("code", application.getUser_2().getSchoolCode());
        json.put("uid", application.getUser_2().getUserid());
        json.put("sid", sid);
        json.put("name", application.getUser_2().getUsername());
        // Here the key is derived from sid, not from the user id as in most other calls.
        json.put("key", new KeyUtils().getKey(sid));

        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpPost(SHARE_SUPPORT_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    // The reply is parsed with ShareDataParse.reportJsonData, as for report.
                    ShareDataParse.reportJsonData((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });


    }

    /*
    加载分享的回复列表
     */
    public static void shareReplyList(final ZBApplication application, String sid, final DataParserComplete complete) {
        HashMap<String, Object> json = new HashMap<>();
        json.put("code", application.getUser_2().getSchoolCode());
        // The share id goes under "id" here, while the other share calls send it as "sid".
        json.put("id", sid);
        json.put("uid", application.getUser_2().getUserid());
        json.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SHARE_REPLY_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    ShareDataParse.shareReplyListDataParse((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }


    /**
     * Posts a reply to share sid, with gid sent alongside it, from the current user.
     */
    public static void submitShareReply(final ZBApplication application, String sid, String gid, String content,
                                        final DataParserComplete complete) {
        HashMap<String, Object> json = new HashMap<>();

        json.put("code", application.getUser_2().getSchoolCode());
        json.put("uid", application.getUser_2().getUserid());
        json.put("sid", sid);
        json.put("gid", gid);
        json.put("content", content);
        // isopen is always sent as 1; callers cannot change it.
        json.put("isopen", 1);
        json.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));

        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(json));
        p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_SHARE_REPLY, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    // The reply is parsed by PostModultDataParse.postWorkReplyDataParse, not by
                    // ShareDataParse like the other share calls.
                    PostModultDataParse.postWorkReplyDataParse((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }

    /**
     * Unlike the other methods, this sends the caller-built map unchanged and adds no code, uid or
     * key, so the caller must put every required field into map. It takes only a Context, which is
     * used just for the version name.
     */
    public static void deleteMyShare(final Context context, HashMap map, final DataParserComplete complete) {
        RequestParams p = new RequestParams();
        p.put("json", HashMapToJsonUtils.getnWorkJsonStr(map));
        // The version name comes from the given context and not from the application object as in
        // the other calls.
        p.put("v", VersionUtils.getVersionName(context));

        JsonHttpRequestEngine.httpPost(DELETE_MY_SHARE_PATH, p, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object object) {
                if (object != null && object instanceof JSONObject) {
                    ShareDataParse.reportJsonData((JSONObject) object, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }
}
