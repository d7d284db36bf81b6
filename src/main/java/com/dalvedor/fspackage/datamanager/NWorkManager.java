/*
 * Wraps each homework-related server call in a static method. Each method gathers the current
 * user's school code, ids and a derived key into a map, turns the map into one JSON string, and
 * posts it with the app version to a relative path through JsonHttpRequestEngine.httpPost. Every
 * response handler passes a JSONObject result to a matching NWorkDataParse routine along with the
 * caller's DataParserComplete, and reports any other result through parserCompleteFail(-1). The
 * class holds no state: all inputs come from the ZBApplication argument and the method parameters,
 * and the outcome reaches the caller only through the callback.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.NWorkDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

import java.util.HashMap;

/** 
 * @Package：com.dalvedor.fspackage.datamanager 
 * @Description：作业类
 */
public class NWorkManager {
    /**老师作业列表*/
    public static final String TEACHER_WORK_LIST_PATH="t/work/list?";
    /**学生作业列表*/
    public static final String STUDENT_WORK_LIST_PATH="s/work/list?";
    /**点赞*/
    public static final String WORK_PRAISE="work/praise?";
    /**取消点赞*/
    public static final String WORK_CANCEL_PRAISE="work/cancel?";
    
    /**
     * 提交作业状态
     */
    public static final String SUBMIT_WORK_STATUS_PATH="s/work/status?";
    /**
     * 学生提交作业
     */
    public static final String STUDENT_SUBMITWORK="s/work/stu?";
    
    /**
     * 提交作业人数
     */
    public static final String SUBMIT_COUNT_PATH="t/work/count?";
    /**
     * 已提交的学生列表
     */
    public static final String STUDENT_SUBMITWORK_LIST_PATH="t/work/slist?";
    
    
    
    /**
     * 作业加载
     * @param application ZBApplication
     * @param lastdate 时间戳
     * @param page 页码
     * @param complete DataParserComplete
     */
    public static void loadNWork(final ZBApplication application,String lastdate,final int page,final DataParserComplete complete) {
        // The map holds every request field and becomes the single json form parameter. Here page
        // is stored as an int, while lastdate is passed through as the caller's string.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("uid", application.getUser_2().getUserid());
        reqMap.put("lastdate", lastdate);
        reqMap.put("page", page);
        // The key is computed from the user id, which is also sent as uid. Throughout this class,
        // methods that send a uid derive the key from it, and methods that send no uid derive it
        // from wid.
        reqMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        RequestParams params=new RequestParams();
        // HashMapToJsonUtils serializes the map into one form field named json. The version name
        // goes beside it as v rather than inside the JSON, and every method here repeats this
        // two-field shape.
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        // Teachers and students send the same body; only the endpoint differs, chosen by
        // isTeacher() at the moment of the call.
        String path=application.isTeacher()?TEACHER_WORK_LIST_PATH:STUDENT_WORK_LIST_PATH;
        JsonHttpRequestEngine.httpPost(path, params, new RequestResponseComplete() {
            
            // The anonymous callback captures application, page and complete, which is why those
            // parameters are declared final.
            @Override
            public void response(int statusCode, Object result) {
                // Any result that is not a JSONObject, including null, ends in
                // parserCompleteFail(-1). statusCode is never read, so -1 is the only failure code
                // this class reports.
                if(result!=null&&result instanceof JSONObject) {
                    // page is passed through with the response, so the parser gets the same page
                    // number the request was built with.
                    NWorkDataParse.parseNWorkJsonData(application, page,(JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
        
        
        
        
        
        
        
    }
    
    /**
     * 加载已提交作业的学生列表
     * @param application ZBApplication
     * @param wid wid
     * @param page 时间戳
     * @param complete DataParserComplete
     */
    public static void loadStudentSubmitNWork(final ZBApplication application,final String wid,String page,final DataParserComplete complete) {
        // No uid is sent here. The string named page is stored under the lastdate field, and no
        // page field exists in this request.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("wid", wid);
        reqMap.put("lastdate", page);
        // With no uid in the body, the key is derived from wid.
        reqMap.put("key", new KeyUtils().getKey(wid));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        
        // Only teachers' list calls use a role-based path; this request always goes to
        // STUDENT_SUBMITWORK_LIST_PATH.
        JsonHttpRequestEngine.httpPost(STUDENT_SUBMITWORK_LIST_PATH, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // wid reaches the parser along with the response; the anonymous class captures
                    // it, so the parameter must be final.
                    NWorkDataParse.parseSubmitJsonData(application,wid, (JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
        
        
    }
    
    
    
    /**
     * 加载提交作业状态
     * @param application ZBApplication
     * @param wid wid
     * @param complete DataParserComplete
     */
    public static void loadSubmitWorkStatus(final ZBApplication application,String wid,final DataParserComplete complete) {
        // Both uid and wid are sent, and the key follows the uid.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("uid", application.getUser_2().getUserid());
        reqMap.put("wid", wid);
        reqMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_WORK_STATUS_PATH, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // Unlike the list parsers, this routine receives only the JSON and the
                    // callback, not the application, so wid here needs no final modifier.
                    NWorkDataParse.submitWorkStatusDataParse((JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
        
        
        
    }
    
    /**
     * 学生提交作业
     * @param application ZBApplication
     * @param wid wid
     * @param complete DataParserComplete
     */
    public static void studentSubmitNWork(final ZBApplication application,final String wid,final DataParserComplete complete) {
        // The fields are the same as in loadSubmitWorkStatus, only in a different insertion order.
        // The two calls differ in endpoint and parser.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("wid", wid);
        reqMap.put("uid", application.getUser_2().getUserid());
        reqMap.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(STUDENT_SUBMITWORK, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // The parser receives application and wid as well as the response; both are
                    // captured, hence final.
                    NWorkDataParse.parseStudentSubmitWorkJsonData(application, wid,(JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
        
        
        
        
        
        
        
    }
    
    
    /**
     * 加载提交人数统计
     * @param application ZBApplication
     * @param wid wid
     * @param complete DataParserComplete
     */
    public static void submitWorkCount(final ZBApplication application,String wid,final DataParserComplete complete) {
        // Only the school code and wid are sent, so the key is derived from wid.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("wid", wid);
        reqMap.put("key", new KeyUtils().getKey(wid));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_COUNT_PATH, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // The count parser needs neither application nor wid, so only the JSON and
                    // callback are forwarded.
                    NWorkDataParse.submitWorkCountDataParse((JSONObject)result,complete);
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
        
        
    }
    
    /**
     * 取消点赞
     * @param application ZBApplication
     * @param wid wid
     * @param complete DataParserComplete
     */
    public static void workCancelSupport(final ZBApplication application,String wid,final DataParserComplete complete) {
        // The user name is sent in place of a uid, and the key comes from wid. The body is field
        // for field the same as in workSupport; only the endpoint and parser differ.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("wid", wid);
        reqMap.put("name", application.getUser_2().getUsername());
        reqMap.put("key", new KeyUtils().getKey(wid));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(WORK_CANCEL_PRAISE, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // Only a JSONObject reaches the cancel parser; everything else falls to the -1
                    // failure below.
                    NWorkDataParse.parseWorkCancelElectJsonData((JSONObject)result,complete);
                    
                    
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
        
    }
    
    
    
    
    
    
    
    
    /**
     * 点赞
     * @param application ZBApplication
     * @param wid wid
     * @param complete DataParserComplete
     */
    public static void workSupport(final ZBApplication application,String wid,final DataParserComplete complete) {
        // The request has the same shape as workCancelSupport: school code, wid, user name and a
        // key derived from wid.
        HashMap<String, Object> reqMap=new HashMap<String, Object>();
        reqMap.put("code", application.getUser_2().getSchoolCode());
        reqMap.put("wid", wid);
        reqMap.put("name", application.getUser_2().getUsername());
        reqMap.put("key", new KeyUtils().getKey(wid));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(reqMap));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(WORK_PRAISE, params, new RequestResponseComplete() {
            
            @Override
            public void response(int statusCode, Object result) {
                if(result!=null&&result instanceof JSONObject) {
                    // The praise parser receives just the JSON and the callback, matching the
                    // cancel path.
                    NWorkDataParse.parseWorkElectJsonData((JSONObject)result,complete);
                    
                }else {
                    complete.parserCompleteFail(-1);
                }
                
            }
        });
        
        
        
        
        
    }
    
    
    
    
    
    
}
