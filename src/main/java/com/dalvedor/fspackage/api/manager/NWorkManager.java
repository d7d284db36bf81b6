/*
 * Sends the homework requests of the newer work API and routes each JSON reply to a matching
 * NWorkDataParse method. Most methods collect their fields in a HashMap, turn it into one string
 * with HashMapToJsonUtils.getnWorkJsonStr and POST it as the single "json" parameter together with
 * the app version "v". scoreWork is the exception: it posts flat form fields and no version. Each
 * callback passes a JSONObject reply to its parser and reports any other reply as
 * parserCompleteFail(-1); statusCode is not consulted.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.NWorkDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class NWorkManager {

    /** 查询作业列表*/
    public static final String  TEACHER_WORK_LIST_PATH  = "t/work/list?";
    /**
     * Paths prefixed "t/" serve the teacher side and those prefixed "s/" the student side;
     * loadNWork picks between the two list paths with app.isTeacher().
     */
    public static final String  STUDENT_WORK_LIST_PATH  = "s/work/list?";
    /** 教师端查询提交作业列表*/
    public static final String STUDENT_SUBMITWORK_LIST_PATH  = "t/work/slist?";
    /** 学生提交作业 */
    public static final String STUDENT_SUBMITWORK = "s/work/stu?";
    /** 查询提交作业数目*/
    public static final String SUBMIT_COUNT_PATH  = "t/work/count?";
    /** 查询作业提交状态*/
    public static final String SUBMIT_WORK_STATUS_PATH  = "s/work/status?";

    /** 赞作业*/
    public static final String WORK_PRAISE  = "work/praise?";

    /** 取消 赞作业*/
    public static final String WORK_CANCEL_PRAISE  = "work/cancel?";

    /** 给作业评分*/
    public static final String SCORE_WORK_PATH = "t/work/putworkscore?";

    /**
     * 新作业内容列表
     * @param app
     * @param lastNWorkDate
     * @param page
     * @param listener
     */
    public static void loadNWork(final ZBApplication app,String lastNWorkDate, final int page,
                                 final DataParserComplete listener){
        // page is an int here and goes into the map boxed as an Integer; how it appears in the
        // json string is up to getnWorkJsonStr.
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("uid", app.getUser_2().getUserid());
        jsonHash.put("lastdate",lastNWorkDate);
        jsonHash.put("page",page);
        // The key is derived from the user id, as in studentSubmitNWork, loadSubmitWorkStatus and
        // scoreWork; the remaining methods derive it from wid.
        jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        // The parser gets the int page along with the reply.
        JsonHttpRequestEngine.httpPost(app.isTeacher()?TEACHER_WORK_LIST_PATH:STUDENT_WORK_LIST_PATH,params,new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    NWorkDataParse.parseNWorkJsonData(app,page,(JSONObject)obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 老师端 查看学生提交的作业
     * @param app
     * @param wid
     * @param listener
     */
    public static void loadStudentSubmitNWork(final ZBApplication app,final String wid,String lastdate,
                                              final DataParserComplete listener){
        // No user id is sent; the work id identifies the request and also feeds the key. lastdate
        // is passed as given, with no default for an empty value.
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("wid", wid);
        jsonHash.put("lastdate",lastdate);
        jsonHash.put("key", new KeyUtils().getKey(wid));

        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(STUDENT_SUBMITWORK_LIST_PATH,params,new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    // wid is forwarded to the parser with the reply.
                    NWorkDataParse.parseSubmitJsonData(app,wid,(JSONObject)obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 学生提交作业
     * @param app
     * @param wid
     * @param listener
     */
    public static void studentSubmitNWork(final ZBApplication app, final String wid,
                                          final DataParserComplete listener){
        // Both the work id and the user id are sent, and the key comes from the user id.
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("wid", wid);
        jsonHash.put("uid", app.getUser_2().getUserid());
        jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));

        RequestParams params=new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(STUDENT_SUBMITWORK, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    NWorkDataParse.parseStudentSubmitWorkJsonData(app,wid,(JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 老师端查询提交作业的总数
     * @param app
     * @param wid
     * @param listener
     */
    public static void submitWorkCount(final ZBApplication app,String wid, final DataParserComplete listener){
        // Only the school code, the work id and a key derived from it are sent.
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("wid", wid);
        jsonHash.put("key",new KeyUtils().getKey(wid));
        RequestParams params=new RequestParams();
        params.put("json",HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_COUNT_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    // The count parser gets the reply alone; no app or id is forwarded.
                    NWorkDataParse.submitWorkCountDataParse((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 查询学生的提交状态
     * @param app
     * @param wid
     * @param listener
     */
    public static void loadSubmitWorkStatus(final ZBApplication app, String wid, final DataParserComplete listener) {
        // The status is looked up for the current user on one work, so both uid and wid are sent.
        HashMap<String, Object> jsonHash = new HashMap<>();
        jsonHash.put("code", app.getUser_2().getSchoolCode());
        jsonHash.put("uid", app.getUser_2().getUserid());
        jsonHash.put("wid",wid);
        jsonHash.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));

        RequestParams params=new RequestParams();
        params.put("json",HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(SUBMIT_WORK_STATUS_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    NWorkDataParse.submitWorkStatusDataParse((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }


    /**
     * 作业点赞
     * @param app
     * @param wid 作业的id
     * @param listener
     */
    public static void workSupport(final ZBApplication app ,String wid, final DataParserComplete listener){
        // Praise and cancel build identical fields: school code, wid, the user's name from
        // getUsername and a key derived from wid.
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("wid", wid);
        jsonHash.put("name", app.getUser_2().getUsername());
        jsonHash.put("key",new KeyUtils().getKey(wid));

        RequestParams params=new RequestParams();
        params.put("json",HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpPost(WORK_PRAISE, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    NWorkDataParse.parseWorkElectJsonData((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 取消赞作业
     * @param app
     * @param wid 作业的id
     * @param listener
     */
    public static void workCancelSupport(final ZBApplication app , String wid, final DataParserComplete listener){
        HashMap<String,Object> jsonHash = new HashMap<>();
        jsonHash.put("code",app.getUser_2().getSchoolCode());
        jsonHash.put("wid", wid);
        jsonHash.put("name", app.getUser_2().getUsername());
        jsonHash.put("key",new KeyUtils().getKey(wid));

        RequestParams params=new RequestParams();
        params.put("json",HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        // Same fields as workSupport; this path and parseWorkCancelElectJsonData are the only
        // differences.
        JsonHttpRequestEngine.httpPost(WORK_CANCEL_PRAISE, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    NWorkDataParse.parseWorkCancelElectJsonData((JSONObject) obj, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 给作业评分
     * @param app
     * @param wid
     * @param score
     * @param listener
     */
    public static void scoreWork(final ZBApplication app,final String wid, String score, final DataParserComplete listener){

        // Unlike the other methods, fields go straight into RequestParams under their own names
        // (schoolcode, workpostid), with no json wrapper and no "v" version parameter.
        RequestParams params=new RequestParams();
        params.put("schoolcode",app.getUser_2().getSchoolCode());
        params.put("workpostid", wid);
        params.put("userid",app.getUser_2().getUserid());
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        // score is sent as the caller's string, without any check here.
        params.put("score",score);
        JsonHttpRequestEngine.httpPost(SCORE_WORK_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    NWorkDataParse.scoreWorkJsonData((JSONObject) obj,listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }
}
