/*
 * Static request helpers for general account and home-screen calls: each method gathers fields,
 * mostly from the current user held in app.Gloab_User, sends them to a server path, and reports
 * back through a DataParserComplete listener. Most methods put their fields in a HashMap, turn it
 * into a JSON string under the "json" parameter and add the app version as "v"; a few send flat
 * parameters instead. Replies arrive asynchronously in a RequestResponseComplete callback, which
 * hands a JSONObject to the matching CommonDataParser method and otherwise calls
 * parserCompleteFail(-1). The two avatar methods differ: one streams a local file through
 * JsonRestClient, the other returns a cached image path or downloads the image through
 * FileServerManager first.
 */
package com.dalvedor.fspackage.api.manager;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.CommonDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.JsonRestClient;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no state; every method is static, and those taking a ZBApplication read the logged-in user
 * from it, so Gloab_User must be set before they are called.
 */
public class CommonManager {

    /**
     * Paths relative to whatever base the request helpers prepend; GET_USER_HEAD_PATH is also
     * concatenated straight into the avatar URL, where its trailing "?" starts the query string.
     */
    private static final String UPDATE_TOKEN_PATH = "account/updatedevice?";
    public static final String FEEDBACK_PATH = "feedback/index?";
    private static final String SYSTEM_TIME_PATH = "common/getdate"; //获取服务器时间
    public static final String UPLOAD_USER_HEAD_PATH = "account/upload?";
    public static final String GET_USER_HEAD_PATH = "account/photo?";
    public static final String MODEL_LIST_PATH = "panel/list?";
    public static final String CLASS_GET_BY_TEACHER = "common/getclassbyteacher?";
    public static final String ACTIVITY_LIST = "v1/common/getdynamic?";
    public static final String ABOUT_PANEL_PATH = "jxm/panel/about?";
    public static final String USERINFO_MODEL_LIST_PATH = "teacher/module?";

    /**
     * 更新首页的面板信息
     */
    public static void loadModel(final ZBApplication app, String lastDate, final DataParserComplete listener) {

        // The key comes from UpdateKeyUtils.getAPPKey on the school code and the request goes
        // through httpPostUpdate; loadUserInfoModel builds the same four fields but differs in
        // both, so the two methods are not interchangeable.
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.Gloab_User.getSchoolCode());
        jsonHash.put("type", app.Gloab_User.getUserType());
        jsonHash.put("lastdate", lastDate);
        jsonHash.put("key", new UpdateKeyUtils().getAPPKey(app.Gloab_User.getSchoolCode()));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPostUpdate(MODEL_LIST_PATH, params, new RequestResponseComplete() {

                    @Override
                    public void response(int resultCode, Object responseObject) {
                        // Null also fails the instanceof test, so a failed request and a reply of
                        // any other type both land in the else branch with code -1.
                        if (responseObject != null && responseObject instanceof JSONObject) {
                            CommonDataParser.parseModelJsonData(app, (JSONObject)responseObject, listener);
                        } else {
                            listener.parserCompleteFail(-1);
                        }
                    }
                });
    }

    /**
     * 发送反馈信息
     */
    public static void feedback(final ZBApplication app, String phone, String screenshot, String content,
                                final DataParserComplete listener) {

        // Bundles the user's identity with device details: dtype is fixed at 1, vos is the Android
        // release string such as "13", and the version name is sent twice, as vcode inside the
        // JSON and as the outer v parameter.
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.Gloab_User.getSchoolCode());
        jsonHash.put("uid", app.Gloab_User.getUserid());
        jsonHash.put("uname", app.Gloab_User.getUsername());
        jsonHash.put("utype", app.Gloab_User.getUserType());
        jsonHash.put("dtype", 1);
        jsonHash.put("vcode", VersionUtils.getVersionName(app.getApplicationContext()));
        jsonHash.put("contact", phone);
        jsonHash.put("vos", Build.VERSION.RELEASE);
        jsonHash.put("screen", screenshot);
        jsonHash.put("content", content);
        // Unlike loadModel, the key here is derived from the user id rather than the school code.
        jsonHash.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPost(FEEDBACK_PATH, params,
                new RequestResponseComplete() {

                    @Override
                    public void response(int resultCode, Object responseObject) {
                        if (responseObject != null && responseObject instanceof JSONObject) {
                            // feedbackJsonData decides success from the reply body; this callback
                            // only screens out non-JSON replies.
                            CommonDataParser.feedbackJsonData((JSONObject) responseObject, listener);
                        } else {
                            listener.parserCompleteFail(-1);
                        }
                    }
                });
    }

    /**
     * 上行用户头像
     */

    public static void uploadHeadImage(final ZBApplication app, String filePath, DataParserComplete listener) {

        // If the file cannot be opened, the stack trace is printed, the listener (if any) gets
        // parserCompleteFail(-1) and no request is sent.
        File myFile = new File(filePath);
        FileInputStream myInputStream = null;
        try {
            myInputStream = new FileInputStream(myFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.parserCompleteFail(-1);
            }
            return;
        }

        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.Gloab_User.getSchoolCode());
        jsonHash.put("id", app.Gloab_User.getUserid());
        jsonHash.put("type", app.Gloab_User.getUserType());
        jsonHash.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        // The opened stream goes into the same RequestParams as the json and v fields, which makes
        // loopj send the request as multipart.
        params.put("&secret_passwords", myInputStream);

        // Bypasses JsonHttpRequestEngine and uses a loopj AsyncHttpResponseHandler directly, so
        // the reply body is only logged, never parsed: any HTTP success reports
        // parserCompleteSuccess(1) and any failure parserCompleteFail(-1).
        JsonRestClient.post(UPLOAD_USER_HEAD_PATH, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ZBLog.e("async", "success!!!!!" + new String(responseBody));
                // The listener is null-checked in both callbacks and in the file-open failure
                // path, so callers of this method may pass null.
                if (listener != null) {
                    listener.parserCompleteSuccess(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ZBLog.e("async", "fail!!!!" + headers + error.getMessage()
                        + error.getLocalizedMessage());
                if (listener != null) {
                    listener.parserCompleteFail(-1);
                }
            }
        });

    }

    /**
     * Resolves the current user's avatar to a local file path: the cached file is used when
     * present, otherwise it is downloaded first, and on success the listener receives the full
     * path as a String.
     */
    public static void getUserAvatar(final ZBApplication app, final DataParserComplete listener) {

        // The cache file name is the user id plus ".png"; a user id of 1024 gives "1024.png" under
        // Constant.User_HEAD_Path.
        final String headName = app.Gloab_User.getUserid() + ".png";

        if (FileExploer.isFileExist(Constant.User_HEAD_Path, headName)) {
            // On a cache hit the listener is called synchronously, before getUserAvatar returns,
            // and no network call is made.
            listener.parserCompleteSuccess(Constant.User_HEAD_Path + headName);
        } else {
            String filePath = "http://" + System.getProperty("fspackage.host", "203.0.113.1") + ":81/" + GET_USER_HEAD_PATH + "uid="
                    + app.Gloab_User.getUserid() + "&" + "key="
                    + new KeyUtils().getKey(app.Gloab_User.getUserid()) + "&" + "version="
                    + VersionUtils.getVersionName(app.getApplicationContext());
            // Saves the download under the same name and folder the cache check looks in, so the
            // next call for this user becomes a cache hit.
            FileServerManager.downloadWorkFile(filePath, headName, Constant.User_HEAD_Path,
                    new XMPPAPIManager.ResponseListener() {
                        @Override
                        public void response(final int resultCode, final Object responseObject) {
                            // Any non-null response counts as success, and the listener then gets
                            // the same path a cache hit would give.
                            if (responseObject != null) {
                                listener.parserCompleteSuccess(Constant.User_HEAD_Path + headName);
                            } else {
                                listener.parserCompleteFail(-1);
                            }

                        }
                    });
        }
    }

    public static void getServiceSystemTime(final DataParserComplete listener) {
        // Sends an empty parameter set, with no key, version or JSON wrapping, to
        // SYSTEM_TIME_PATH, which, unlike most paths here, has no trailing "?".
        JsonHttpRequestEngine.httpPost(SYSTEM_TIME_PATH, new RequestParams(), new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.serviceSystemTimeDataParser((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * Mirrors loadModel field for field but targets USERINFO_MODEL_LIST_PATH, signs with KeyUtils
     * on the school code and posts through plain httpPost.
     */
    public static void loadUserInfoModel(final ZBApplication app, String lastDate, final DataParserComplete listener) {

        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.Gloab_User.getSchoolCode());
        jsonHash.put("type", app.Gloab_User.getUserType());
        jsonHash.put("lastdate", lastDate);
        jsonHash.put("key", new KeyUtils().getKey(app.Gloab_User.getSchoolCode()));

        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

        JsonHttpRequestEngine.httpPost(USERINFO_MODEL_LIST_PATH, params, new RequestResponseComplete() {

                    @Override
                    public void response(int resultCode, Object responseObject) {
                        if (responseObject != null && responseObject instanceof JSONObject) {
                            CommonDataParser.parseUserInfoModelJsonData(app, (JSONObject)responseObject, listener);
                        } else {
                            listener.parserCompleteFail(-1);
                        }
                    }
                });
    }

    /**
     * Needs only a Context and never reads Gloab_User: it sends the given date as "date" plus the
     * version, with no key and no JSON wrapping.
     */
    public static void loadAboutScan(Context context,
                                     String lastData, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("date", lastData);
        params.put("v", VersionUtils.getVersionName(context));

        JsonHttpRequestEngine.httpPost(ABOUT_PANEL_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.aboutSacnJsonData((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    public static void postUserDeviceToken(final ZBApplication app, final String user_name,
                                           DataParserComplete listener) {
        // length() is called on the result, so getConfigInfo must return a non-null string here;
        // when no token is stored the token field is sent as an empty string.
        String deviceToken = ConfigFileUtils.getConfigInfo(app, "UserInfoConfig", "DeviceToken");
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.Gloab_User.getSchoolCode());
        // type is fixed at "0", and both uid and the key come from the user_name argument rather
        // than from Gloab_User, so the caller chooses which name the token is registered for.
        jsonHash.put("type", "0");
        jsonHash.put("uid", user_name);
        if (deviceToken.length() != 0) {
            jsonHash.put("token", deviceToken);
        } else {
            jsonHash.put("token", "");
        }
        jsonHash.put("key", new KeyUtils().getKey(user_name));
        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(UPDATE_TOKEN_PATH, params, new RequestResponseComplete() {

            @Override
            public void response(int i, Object responseObject) {
            }
        });
    }


    /**
     * 根据教师获得班级信息
     *
     * @param app
     * @param listener
     */

    public static void getClassByTeacher(final ZBApplication app, final DataParserComplete listener) {
        // Sends flat query parameters over GET instead of a JSON blob; tid is the current user's
        // id, and the key is derived from that same id.
        RequestParams params = new RequestParams();
        params.put("code", app.Gloab_User.getSchoolCode());
        params.put("tid", app.Gloab_User.getUserid());
        params.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(CLASS_GET_BY_TEACHER, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.classGetByTeacherDataParser((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }

            }
        });
    }

    /**
     * 获取活动列表
     *
     * @param app
     * @param listener
     */
    public static void getActivityList(final ZBApplication app, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        // Uses the field names schoolcode and userid rather than code and uid as the other calls
        // do, and posts to a path under v1.
        params.put("schoolcode", app.Gloab_User.getSchoolCode());
        params.put("userid", app.Gloab_User.getUserid());
        params.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(ACTIVITY_LIST, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.activityListDataParser((JSONObject) responseObject, listener);
                } else {
                    // The failure is logged before the listener is told, so the log line appears
                    // whether or not the caller handles the error.
                    ZBLog.e("y请求活动列表出错", "出错啦!出错啦!");
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 消息功能的统计
     */
    public static void getMessageStatistics(final ZBApplication app, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("code", app.Gloab_User.getSchoolCode());
        params.put("uid", app.Gloab_User.getUserid());

        params.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        // The path "mt?" is written inline rather than kept as a constant; the GET carries flat
        // code, uid, key and v parameters.
        JsonHttpRequestEngine.httpGet("mt?", params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    CommonDataParser.messageStatisticsDataParser((JSONObject) responseObject, listener);
                } else {
                    ZBLog.e("出错啦", "消息统计接口出错了");
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

}
