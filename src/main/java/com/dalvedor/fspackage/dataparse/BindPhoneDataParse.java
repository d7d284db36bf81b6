/*
 * Parses server replies for checking whether a phone number is bound, recovering a password by
 * phone, SMS verification and phone binding, and reports each result to a DataParserComplete. Each
 * method reads the integer "msg" status, and a JSONException becomes parserCompleteFail(-2).
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDataParse {

    private static final String TAG = BindUserDataParse.class.getName();

    // 验证手机号是否被绑定
    public static void verifyMobile( JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("removeBindUser", data.toString());
            int state = data.getInt("msg");// 状态码
            // Both the success and the fail status count as a finished check and are passed on as
            // the int itself. The caller tells bound and unbound apart by that value, and only
            // other codes reach parserCompleteFail.
            if (state == Constant.RESPONSE_STATUS_SUCESS || state == Constant.RESPONSE_STATUS_FAIL) {
                dpc.parserCompleteSuccess(state);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 通过手机号找回密码
    public static void verifyMobileFindPwd( JSONObject data, DataParserComplete dpc) {

        try {
            ZBLog.e("verifyMobileFindPwd", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                // The reply's "code" is stored as the user's school code and "userid" as the user
                // id; only these two fields are set on the new User.
                JSONObject jsonObject = data.getJSONObject("data");
                String code = jsonObject.getString("code");
                String userid = jsonObject.getString("userid");
                User user = new User();
                user.setSchoolCode(code);
                user.setUserid(userid);
                dpc.parserCompleteSuccess(user);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {

            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }

    public static void SMSVerifyDataParse(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("SMSVerifyDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject jsonObject = data.getJSONObject("data");
                String verifycode = jsonObject.getString("verifycode");

                // The callback receives the verification code string read from "data".
                dpc.parserCompleteSuccess(verifycode);
            } else {
                dpc.parserCompleteFail(state);
            }
        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    public static void bindPhoneDataParse(JSONObject data, DataParserComplete dpc) {

        try {
            ZBLog.e("bindPhoneDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                // Only the status is delivered; no payload is read.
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
