/*
 * Sends requests to a push-notification server for a signed-in user: the offline-alert setting,
 * per-room group chat settings, device token reporting, a status check and logout. Each public
 * method starts from the same parameters, a key derived from the user name by PushKeyUtils plus
 * the user name itself. It then adds call-specific fields and passes them to JsonHttpRequestEngine
 * with a relative path. Where a reply is handled, a JSONObject goes to the matching
 * ApnsPushDataParser method along with the caller's DataParserComplete, and anything else reports
 * failure code -1. All members are static, so calls share no state.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.dataparse.ApnsPushDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.PushKeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONObject;

/**
 * 苹果推送相关的管理类
 */
public class ApnsPushManager {
    /**
     * Paths are relative; the log lines in the group chat methods show them being joined to
     * Constant.PUSH_SERVER_ADDRESS.
     */
    private static final String SETTING_PATH = "/setting?";

    private static final String GROUPCHAT_SETTING = "/groupchat?";

    /**
     * 设置接口
     * <p>
     * <pre>
     * 参数：
     * key          是     请求key
     * user         是     登录用户名
     * status       是     离线消息推送状态
     * </pre>
     */
    public static void setting(String user, String status, final DataParserComplete complete) {
        RequestParams param = new RequestParams();
        // The key is derived from the same user name that is sent as "user".
        param.put("key", PushKeyUtils.getPushKey(user));
        param.put("user", user);
        param.put("status", status);

        JsonHttpRequestEngine.httpPushPost(SETTING_PATH, param, new RequestResponseComplete() {
            @Override
            public void response(int errCode, Object jobject) {
                // Only a JSONObject reply reaches the parser. A null reply, or a reply of any
                // other type, is reported to the caller as failure -1, and errCode is not checked.
                if (jobject != null && jobject instanceof JSONObject) {
                    ApnsPushDataParser.settingOfflineMsgAlertDataParser((JSONObject) jobject, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 获取群聊消息设置
     * <p>
     * <pre>
     *       user      1
     *       room      1
     *       key       1
     * </pre>
     */
    public static void getGroupchatSetting(String longUserName, String roomId, final DataParserComplete complete) {
        // Reads the setting for one room, so the request carries no status field, unlike the POST
        // in postGroupchatSetting.
        RequestParams param = new RequestParams();
        param.put("key", PushKeyUtils.getPushKey(longUserName));
        param.put("user", longUserName);
        param.put("room", roomId);

         ZBLog.e("setting", "setting path = " + Constant.PUSH_SERVER_ADDRESS + GROUPCHAT_SETTING);
         // This is a GET to the same path that postGroupchatSetting POSTs to, so the HTTP method
         // alone separates reading a room's setting from changing it.
         JsonHttpRequestEngine.httpPushGet(GROUPCHAT_SETTING, param, new
         RequestResponseComplete() {
         @Override
         public void response(int errCode, Object jobject) {
         if (jobject != null && jobject instanceof JSONObject) {
         ApnsPushDataParser.groupchatMsgSetting((JSONObject) jobject, complete);
         } else {
         complete.parserCompleteFail(-1);
         }
         }
         });

    }

    /**
     * 设置群聊天消息设置
     * <p>
     * <pre>
     *       user      1
     *       room      1
     *       status    1
     *       key       1
     * </pre>
     */
    public static void postGroupchatSetting(String longUserName, String status, String roomId, final DataParserComplete complete) {
        RequestParams param = new RequestParams();
        param.put("key", PushKeyUtils.getPushKey(longUserName));
        param.put("user", longUserName);
        param.put("room", roomId);
        param.put("status", status);

        ZBLog.e("setting", "setting path = " + Constant.PUSH_SERVER_ADDRESS + GROUPCHAT_SETTING);
        JsonHttpRequestEngine.httpPushPost(GROUPCHAT_SETTING, param, new RequestResponseComplete() {
            @Override
            public void response(int errCode, Object jobject) {
                if (jobject != null && jobject instanceof JSONObject) {
                    // The reply is parsed by the same parser that setting uses, so callers get the
                    // same result shape from both calls.
                    ApnsPushDataParser.settingOfflineMsgAlertDataParser((JSONObject) jobject, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }

    private static final String TOKENT_PATH = "/token?";

    /**
     * @category 上报推送token
     */
    public static void token(String longUserName, String token, String appVersion, final DataParserComplete complete) {
        RequestParams param = new RequestParams();
        param.put("key", PushKeyUtils.getPushKey(longUserName));
        param.put("user", longUserName);
        // Type is always sent as "0", next to the token and the app version passed as "v".
        param.put("type", "0");
        param.put("token", token);
        param.put("v", appVersion);

        // 不处理返回结果
        JsonHttpRequestEngine.httpPushPost(TOKENT_PATH, param, new RequestResponseComplete() {
            // The complete callback is never invoked here, so a caller waiting on it gets neither
            // success nor failure.
            @Override
            public void response(int errCode, Object jobject) {
            }
        });

    }

    private static final String USER_CHECK = "/check?";

    /**
     * @category 检查状态
     * user    是    登录用户名
     */
    public static void check(String longUserName, final DataParserComplete complete) {
        RequestParams param = new RequestParams();
        param.put("key", PushKeyUtils.getPushKey(longUserName));
        param.put("user", longUserName);

        JsonHttpRequestEngine.httpPushPost(USER_CHECK, param, new RequestResponseComplete() {
            @Override
            public void response(int errCode, Object jobject) {
                if (jobject != null && jobject instanceof JSONObject) {
                    // A user check reply goes to its own parser, which reports the outcome through
                    // complete.
                    ApnsPushDataParser.userCheckDataParser((JSONObject) jobject, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });

    }

    private static final String LOGOUT_PATH = "/logout?";

    /**
     * @category 注销
     * user    是    登录用户名
     */
    public static void logout(String longUserName, final DataParserComplete complete) {
        RequestParams param = new RequestParams();
        param.put("key", PushKeyUtils.getPushKey(longUserName));
        param.put("user", longUserName);

        // 不处理返回结果
        JsonHttpRequestEngine.httpPushPost(LOGOUT_PATH, param, new RequestResponseComplete() {
            // As with token, the reply is dropped and complete is never called, so logout gives
            // the caller no result.
            @Override
            public void response(int errCode, Object jobject) {
            }
        });

    }
}
