/*
 * Parses payment-related server replies: payment records, the account balance and a class's SMS
 * allowance. Each method reads the msg status and compares it with
 * Constant.RESPONSE_STATUS_SUCESS. On a match it builds a PayRecord list, a PayAccount or a small
 * map and passes it to parserCompleteSuccess. Any other status goes to parserCompleteFail. A
 * JSONException is reported as -2 and then logged under TAG.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.PayAccount;
import com.dalvedor.fspackage.entity.PayRecord;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :缴费信息数据解析(包括缴费记录，缴费账户和班级短信信息)
 */
public class PayDataParse {
    private static final String TAG = "PayDataParse";

    /**
     * 缴费记录数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void payRecordDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("payRecordDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // Records are added in the order the server sends them; an empty data array still
                // reports success with an empty list.
                List<PayRecord> payRecords = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject replyObject = dataArray.getJSONObject(i);
                    String id = replyObject.getString("id");//缴费id
                    String date = replyObject.getString("inputdate"); //缴费日期
                    // Pay type, service code and status are kept as raw integers; their meanings
                    // are left to PayRecord and its users.
                    int type = replyObject.getInt("pay_type");//缴费方式
                    int serviceType = replyObject.getInt("servicecode");//业务类型(消费，充值)
                    int status = replyObject.getInt("status");//缴费状态(成功或者失败)
                    String description = replyObject.getString("description");//缴费描述
                    // The amount is read from total_fee as a string, not converted to a number.
                    String payNumber = replyObject.getString("total_fee");//缴费金额
                    PayRecord payRecord = new PayRecord(id, date, type, serviceType, status, description, payNumber);
                    payRecords.add(payRecord);
                }
                listener.parserCompleteSuccess(payRecords);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            // The failure is reported before logging, so the listener sees -2 even if logging is
            // slow.
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * 缴费账户信息数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void payAccountDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("payAccountDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject accountObject = jsonObject.getJSONObject("data");
                String id = accountObject.getString("id");
                // Balance and last-used amount are read with getInt, so a fractional or
                // non-numeric value throws and the listener gets -2.
                int countNum = accountObject.getInt("beantotal");//帐号余额
                String operDate = accountObject.getString("createtime");//账户创建时间
                int lastPayCount = accountObject.getInt("lastusebean");//最后使用金额
                String lastPayDate = accountObject.getString("lastusetime");//最后使用时间
                int status = accountObject.getInt("status");//账户状态
                PayAccount payAccount = new PayAccount(id, countNum, operDate, lastPayCount, lastPayDate, status);
                listener.parserCompleteSuccess(payAccount);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * 班级短信信息数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void classSMSDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("classSMSDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject classSMSObject = jsonObject.getJSONObject("data");
                // The result map carries exactly two keys, smscount and status, both as Integer
                // values.
                HashMap<String, Integer> hashMap = new HashMap<>();
                // The id value is not kept, but a missing id still makes getString throw and the
                // listener gets -2.
                classSMSObject.getString("id");
                int smscount = classSMSObject.getInt("smscount");//可用短信数量
                int status = classSMSObject.getInt("status");
                hashMap.put("smscount", smscount);
                hashMap.put("status", status);
                listener.parserCompleteSuccess(hashMap);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }
}
