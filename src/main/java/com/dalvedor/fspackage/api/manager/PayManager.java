/*
 * Serves the payment side. One helper builds a URL string for online payment, and three loaders
 * POST through JsonHttpRequestEngine.httpPostPay for payment records, the payment account and a
 * class's SMS count. Each loader sends a key derived from the user id and passes a JSONObject
 * reply to its PayDataParse method, reporting anything else as parserCompleteFail(-1).
 */
package com.dalvedor.fspackage.api.manager;

import com.dalvedor.fspackage.app.URLS;
import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PayDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;

import org.json.JSONObject;

public class PayManager {

    //缴费
    public static final String ON_LINE_PATH = "/index.html?";
    //缴费记录
    public static final String PAY_RECORD_PATH = "/orlist?";
    //获取账号
    public static final String ACCOUNT_PATH = "/bamodel?";
    //班级短信
    public static final String CLASS_SMS_PATH = "/msaccount?";

    /**
     * 获取缴费的路径
     * @param params
     * @return
     */
    public static String getPayPath(RequestParams params){
         // Sends nothing and only builds a string: URLS.PAY_URL, then ON_LINE_PATH, then
         // params.toString(), which for RequestParams is the encoded query, so the caller must
         // fill params first.
         return URLS.PAY_URL + ON_LINE_PATH + params.toString();
    }

    /**
     * 缴费记录
     * @param app
     * @param page
     * @param listener
     */
    public static void loadPayRecordList(final ZBApplication app,final int page,final DataParserComplete listener){
        RequestParams params=new RequestParams();
        params.put("code",app.getUser_2().getSchoolCode());
        params.put("userid",app.getUser_2().getUserid());
        params.put("page", page);
        // syscode 1 and type 2 are fixed literals sent with every record request; page is the
        // caller's int.
        params.put("syscode", 1);
        params.put("type", 2);
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        JsonHttpRequestEngine.httpPostPay(PAY_RECORD_PATH,params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    PayDataParse.payRecordDataParse((JSONObject)obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 获取缴费的账户
     * @param app
     * @param listener
     */
    public static void loadPayAccount(final ZBApplication app, final  DataParserComplete listener){
        RequestParams params=new RequestParams();
        params.put("code",app.getUser_2().getSchoolCode());
        params.put("userid", app.getUser_2().getUserid());
        // Same fixed syscode as the record list, but no page or type.
        params.put("syscode", 1);
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        JsonHttpRequestEngine.httpPostPay(ACCOUNT_PATH,params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    PayDataParse.payAccountDataParse((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }


    /**
     * 班级短信数量
     */
    public static void loadClassSMSCount(final ZBApplication app,String cid, final DataParserComplete listener){
        RequestParams params = new RequestParams();
        // No school code or syscode is sent here; the class is named only by classid, while the
        // key still comes from the user id.
        params.put("userid",app.getUser_2().getUserid());
        params.put("classid", cid);
        params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        JsonHttpRequestEngine.httpPostPay(CLASS_SMS_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    PayDataParse.classSMSDataParse((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }
}
