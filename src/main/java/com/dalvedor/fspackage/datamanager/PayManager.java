/*
 * Sends payment-related requests by putting plain form fields, not a JSON string, into
 * RequestParams and posting them through JsonHttpRequestEngine.httpPostPay. A JSONObject response
 * goes to the matching PayDataParse routine, and anything else is reported through
 * parserCompleteFail(-1). Unlike the homework requests, no version field is sent, and every key
 * here is derived from the user id. getPayPath builds a page address from the same kind of
 * RequestParams instead of sending a request.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PayDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;

import org.json.JSONObject;

/** 
 * @Package：com.dalvedor.fspackage.datamanager 
 * @Description：支付管理类
 */
public class PayManager {
    /**班级短信*/
    public static final String CLASS_SMS_PATH="/msaccount?";
    /**账户管理*/
    public static final String ACCOUNT_PATH="/bamodel?";
    /**支付记录*/
    public static final String PAY_RECORD_PATH="/orlist?";
    /**在线支付页面*/
    public static final String ON_LINE_PATH="/index.html?";
    
    /**
     * The RequestParams text form is appended after the trailing ? of ON_LINE_PATH, so the fields
     * become the query string of the fixed payment page address.
     */
    public static String getPayPath(RequestParams content) {
    	return  "http://203.0.113.1:81/bank"+ON_LINE_PATH+content.toString();
    }
    
    /**
     * Only userid, classid and key are sent, with no school code. classid comes straight from the
     * caller.
     */
    public static void loadClassSMSCount(final ZBApplication application,String classid,final DataParserComplete complete) {
        RequestParams content=new RequestParams();
        content.put("userid", application.getUser_2().getUserid());
        content.put("classid", classid);
        content.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        // Uses httpPostPay instead of httpPost, so the path resolves through that method rather
        // than the homework request path.
        JsonHttpRequestEngine.httpPostPay(CLASS_SMS_PATH, content, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                // As in every handler here, a null or non-JSONObject result becomes
                // parserCompleteFail(-1), whatever the statusCode.
                if(result!=null&&result instanceof JSONObject) {
                    PayDataParse.classSMSDataParse((JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                 
            }
        });
        
        
        
        
        
        
    }
    
    
    /**
     * 加载支付账户
     * @param application ZBApplication
     * @param complete DataParserComplete
     */
    public static void loadPayAccount(final ZBApplication application,final DataParserComplete complete) {
        RequestParams content=new RequestParams();
        content.put("code", application.getUser_2().getSchoolCode());
        content.put("userid", application.getUser_2().getUserid());
        // syscode is always 1, the same constant that loadPayRecordList sends.
        content.put("syscode", 1);
        content.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        JsonHttpRequestEngine.httpPostPay(ACCOUNT_PATH, content, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    PayDataParse.payAccountDataParse((JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
        
        
        
    }
    /**
     * 加载支付记录列表
     * @param application ZBApplication
     * @param page 页码
     * @param complete DataParserComplete
     */
    public static void loadPayRecordList(final ZBApplication application,int page,final DataParserComplete complete) {
        // The record request carries the caller's int page along with fixed syscode 1 and type 2,
        // and the key comes from the user id.
        RequestParams content=new RequestParams();
        content.put("code", application.getUser_2().getSchoolCode());
        content.put("userid", application.getUser_2().getUserid());
        content.put("page", page);
        content.put("syscode", 1);
        content.put("type", 2);
        content.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        JsonHttpRequestEngine.httpPostPay(PAY_RECORD_PATH, content, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // The record parser gets only the JSON and the callback; page is not passed on
                    // to it.
                    PayDataParse.payRecordDataParse((JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
    }
    
    
    
}
