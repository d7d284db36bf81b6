/*
 * Parses replies about accounts bound to the logged-in user. It handles the bound-account list,
 * which it also caches locally through BindUserPersistence, a per-module flag total computed with
 * FlagUtils, and status-only replies for binding and unbinding. Each method reads the integer
 * "msg" first, passes non-success codes to parserCompleteFail and maps JSONException to -2.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.FlagUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class BindUserDataParse {

    private static final String TAG = BindUserDataParse.class.getName();


    public static void bindUserListDataParse(ZBApplication app, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("bindUserListDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                // 清空旧的绑定用户数据
                BindUserPersistence.deleteBindUser(app.getApplicationContext(), app.getUser_2().getUserid());
                // The delete above runs before the array is read. If a later element fails to
                // parse, local storage holds only the accounts inserted before the failure, or
                // none at all.
                List<BindUser> list = new ArrayList<BindUser>();

                JSONArray jsonData = data.getJSONArray("data");
                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String bindId = jsonObject.getString("userid");
                    String bindCode = jsonObject.getString("schoolcode");
                    String loginName = jsonObject.getString("logincode");
                    String bindPwd = jsonObject.getString("pwd");
                    // usertype and status must be integers; a string value fails the whole parse
                    // with -2.
                    int bindType = jsonObject.getInt("usertype");
                    String bingUserName = jsonObject.getString("username");
                    int bindStatus = jsonObject.getInt("status");
                    BindUser bindUser = new BindUser();
                    bindUser.setBindId(bindId);
                    bindUser.setSchoolCode(bindCode);
                    bindUser.setLoginName(loginName);
                    bindUser.setPwd(bindPwd);
                    bindUser.setUserType(bindType);
                    bindUser.setUsername(bingUserName);
                    bindUser.setBindStatus(bindStatus);
                    list.add(bindUser);
                    //插入数据库
                    BindUserPersistence.insertBindUser(app.getApplicationContext(), app.getUser_2().getUserid(), bindUser);
                }
                // The callback gets the same accounts that were written to storage, in reply
                // order.
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }

    /**
     * Sums the integer that FlagUtils.judgeKey returns for each element's module key and tag, and
     * passes the total as an int. An empty array gives 0.
     */
    public static void bindUserFlagDataParse(ZBApplication app, String userid, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("bindUserFlagDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {

                int total = 0;

                JSONArray jsonData = data.getJSONArray("data");
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String value = jsonObject.getString("v");
                    String tag = jsonObject.getString("t");
                    // 服务端模块号映射为本地模块号，未知的保持原值
                    String key = value;
                    // Server module numbers are remapped: 1 becomes 2, 6 becomes 3, 2 becomes 6,
                    // and 5 stays 5; any other value passes through. For example, elements
                    // {v:1,t:3} and {v:7,t:0} call judgeKey with keys "2" and "7".
                    if (value.equals("1")) {
                        key = "2";
                    } else if (value.equals("6")) {
                        key = "3"; //考勤
                    } else if (value.equals("5")) {
                        key = "5";//成绩
                    } else if (value.equals("2")) {
                        key = "6";//奖惩
                    }
                    // tag and judgeKey's result both go through Integer.parseInt, so both must be
                    // decimal integer text. A NumberFormatException falls outside the
                    // JSONException handler.
                    total = total + Integer.parseInt(FlagUtils.judgeKey(app, userid, key, Integer.parseInt(tag)));
                }
                dpc.parserCompleteSuccess(total);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }

    /**
     * Status-only reply: on success the status int itself is passed on.
     */
    public static void bindUser(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("bindUser", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                dpc.parserCompleteSuccess(state);
            } else {
                dpc.parserCompleteFail(state);
            }
        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }

    /**
     * Handled the same way as bindUser: only the status is read and passed on.
     */
    public static void removeBindUser(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("removeBindUser", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                dpc.parserCompleteSuccess(state);
            } else {
                dpc.parserCompleteFail(state);
            }
        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }
}
