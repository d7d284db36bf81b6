/*
 * Parses the server's replies to publish actions by teachers or students, such as notices,
 * homework, replies and attendance exceptions. Most methods read msg as the status, compare it
 * with Constant.RESPONSE_STATUS_SUCESS and pass the status itself to a DataParserComplete; a
 * JSONException gives -2. The two _v1 methods instead read code as the status and take the text in
 * msg. They pass that text, or a fixed Chinese fallback, to an HttpResponseComplete. This way the
 * user always gets a message string.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.HttpResponseComplete;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :老师或者学生发布模块的解析类
 */
public class PostModultDataParse {
    /**
     * 发布通知请求数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postNoticDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("postNoticDataParse", jsonObject.toString());
            // Success passes the status code itself as the payload, so the caller learns nothing
            // more than that the notice was accepted.
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                listener.parserCompleteSuccess(response);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 发布通知请求数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postNoticDataParse_v1(JSONObject jsonObject, HttpResponseComplete listener) {
        try {
            ZBLog.e("postNoticDataParse", jsonObject.toString());
            // The v1 reply keeps the status under code and reserves msg for text meant for the
            // user.
            int response = jsonObject.getInt("code");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // msg must be present even on success; if it is absent getString throws and the
                // catch reports the data-error text instead of success.
                String msg = jsonObject.getString("msg");
                // When JudgeConstancUtils.isEmpty reports the server text empty, a fixed success
                // message is used so the listener always gets a non-empty string.
                if (JudgeConstancUtils.isEmpty(msg)) {
                    listener.responseSuccess("发送成功");
                } else {
                    listener.responseSuccess(msg);
                }
            } else {
                // On a non-success code the server's own text is preferred, with a fixed
                // retry-later message as the fallback.
                String msg = jsonObject.getString("msg");
                if (JudgeConstancUtils.isEmpty(msg)) {
                    listener.responseFail("发送失败，请稍后再试");
                } else {
                    listener.responseFail(msg);
                }
            }
        } catch (JSONException e) {
            // Any parse error, including a missing code or msg key, becomes a fixed data-error
            // message passed to responseFail.
            listener.responseFail("数据异常，请稍后再试");
        }
    }

    /**
     * 发布通知回复数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postNoticReplyDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("postNoticReplyDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                listener.parserCompleteSuccess(response);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 发布作业请求数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postWorkDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("postWorkDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                listener.parserCompleteSuccess(response);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 发布作业请求数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postWorkDataParse_v1(JSONObject jsonObject, HttpResponseComplete listener) {
        try {
            ZBLog.e("postNoticDataParse", jsonObject.toString());
            // Follows the same code-and-msg handling as postNoticDataParse_v1, with the same
            // fallback texts.
            int response = jsonObject.getInt("code");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                String msg = jsonObject.getString("msg");
                if (JudgeConstancUtils.isEmpty(msg)) {
                    listener.responseSuccess("发送成功");
                } else {
                    listener.responseSuccess(msg);
                }
            } else {
                String msg = jsonObject.getString("msg");
                if (JudgeConstancUtils.isEmpty(msg)) {
                    listener.responseFail("发送失败，请稍后再试");
                } else {
                    listener.responseFail(msg);
                }
            }
        } catch (JSONException e) {
            listener.responseFail("数据异常，请稍后再试");
        }
    }

    /**
     * 发布作业回复数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postWorkReplyDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("postWorkReplyDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // Unlike the other publish parsers, success here passes the string "success"
                // instead of the status code.
                listener.parserCompleteSuccess("success");
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 发布作业信息数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void postNewWorkDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("postNewWorkDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                listener.parserCompleteSuccess(response);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 发布考勤异常学生数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void exceptionStudentDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("exceptionStudentDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // Maps each student id to its integer attendance status; if an id appears twice,
                // the later entry overwrites the earlier one.
                HashMap<String, Integer> hash = new HashMap<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String studentid = jsonObject1.getString("studentid");
                    int status = jsonObject1.getInt("status");
                    hash.put(studentid, status);
                }
                // An empty data array reports success with an empty map.
                listener.parserCompleteSuccess(hash);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }
}
