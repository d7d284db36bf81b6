/*
 * Builds and sends the GET requests for the notice, homework, attendance and class-student lists,
 * then hands each JSON reply to a matching ModuleDataParse method along with the caller's
 * listener. Every loader fills RequestParams with the school code, an id, a key derived through
 * KeyUtils and the app version, and most also send a page and two date stamps. Results reach the
 * caller only through the DataParserComplete listener: a reply that is not a JSONObject becomes
 * parserCompleteFail(-1), and otherwise the parser decides. The homework and class-student loaders
 * read their date stamps from per-user ConfigFileUtils entries, while the notice and attendance
 * loaders take them from the caller.
 */
package com.dalvedor.fspackage.api.manager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BasicDataParse;
import com.dalvedor.fspackage.dataparse.ModuleDataParse;
import com.dalvedor.fspackage.entity.Attance;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.entity.Work;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DataCacheManager;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModuleParseManager {
    /**
     * Log tag used by the diagnostic output in loadWork.
     */
    private static final String TAG = BasicDataParse.class.getName();;
    /*消息模块*/
    public static final String NEW_NOTICE_LIST_PATH = "message/nindex?";//最新的消息列表
    /**
     * Paths are relative and already end in "?"; joining them to a host is left to
     * JsonHttpRequestEngine.
     */
    public static final String TOTAL_NOTICE_LIST_PATH = "message/total_list?";//总消息列表
    public static final String SEND_MESSAGE_LIST_PATH = "message/nlist?";//新的发送消息列表

    /*考勤模块*/
    public static final String NEW_ATT_LIST_PATH = "att/teacher?";//最新的考勤模块的数据(老师端)
    /**
     * loadAttence picks between the teacher and student attendance paths at request time with
     * app.isTeacher().
     */
    public static final String NEW_STUDENT_ATT_LIST_PATH = "att/student?";// 最新考勤 学生
    public static final String STUDENT_LIST_PATH = "common/cslist?";//学生
    public static final String NEW_CLASS_STUDENT_PATH = "common/nstu?";//班级学生

    /*作业*/
    public static final String NEW_WORK_LIST_PATH= "work/teacher?";//老师
    /**
     * loadWork chooses between this path and NEW_WORK_LIST_PATH with app.isTeacher().
     */
    public static final String NEW_STUDENT_WORK_LIST_PATH= "work/student?";//学生

    /*联系人*/
    public static final String NEW_SCHOOL_CONTACT_LIST_PATH = "contact/teacher?";//家 学群


    /**
     * 最新通知
     * @param app
     * @param newestDate
     * @param delDate
     * @param page
     * @param listener
     */
    public static void loadNotic(final  ZBApplication app,String newestDate,String delDate,final String page,
                                 final DataParserComplete listener){
        // Identity fields are read from app.getUser_2() on every call, so a user must be set
        // before any loader runs; the key is derived from the user id.
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("userid", app.getUser_2().getUserid());
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("page", page);
        // newestDate and delDate are passed through unchanged; unlike loadWork, no default is
        // applied to an empty value here.
        params.put("date", newestDate);
        params.put("deldate", delDate);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(NEW_NOTICE_LIST_PATH, params, new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                // statusCode is not consulted; only whether the reply is a JSONObject decides
                // between parsing and failure code -1, and page is forwarded to the parser with
                // the reply.
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.noticDataParse(app,page,(JSONObject) obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 发送通知
     * @param app
     * @param newestDate
     * @param delDate
     * @param page
     * @param listener
     */
    public static void loadSendNotic(final  ZBApplication app,String newestDate,String delDate,final String page,
                                 final DataParserComplete listener){
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("userid", app.getUser_2().getUserid());
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("page", page);
        params.put("date", newestDate);
        params.put("deldate", delDate);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));
        // Same parameters as loadNotic; only the path and the parser differ.
        JsonHttpRequestEngine.httpGet(SEND_MESSAGE_LIST_PATH, params, new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.sendNoticDataParse(app,page,(JSONObject) obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 新的总通知
     * @param app
     * @param newestDate
     * @param page
     * @param listener
     */
    public static void loadTotalNotic(final  ZBApplication app,String newestDate,final String page,
                                 final DataParserComplete listener){
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        // This endpoint takes the user id under "tid" rather than "userid", and no delete date is
        // sent.
        params.put("tid", app.getUser_2().getUserid());
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("page", page);
        params.put("date", newestDate);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(TOTAL_NOTICE_LIST_PATH, params, new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.noticTotalDataParse(app,page,(JSONObject) obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }



    /**
     * 最新作业 (老师or学生)
     * @param app
     * @param context
     * @param page
     * @param workMap
     * @param listener
     */
    public static void loadWork(final ZBApplication app, final Context context,final  String page,
                                final  HashMap<String,ArrayList<Work>> workMap,final DataParserComplete listener){
        String newestDate = "";
        // Page "1" starts from the stamp saved in the per-user config under "workNewestDate"; any
        // other page derives its date from the works already held in workMap.
        if (page.equalsIgnoreCase("1")) {
            newestDate = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(),"workNewestDate");
        } else {
            List<Map.Entry<String, ArrayList<Work>>> listEntry = new ArrayList<Map.Entry<String, ArrayList<Work>>>(workMap.entrySet());
            // With nothing loaded there is no date to page from, so the call fails with -1 and no
            // request is made.
            if(listEntry.size() <= 0) {
                listener.parserCompleteFail(-1);
                return;
            }
            // Keeps the smallest key by String.compareTo, which is lexical: for keys "20" and "19"
            // the loop ends with "19". This matches chronological order only if every key has the
            // same fixed-width layout.
            newestDate = listEntry.get(0).getKey();
            for (int i = 0; i < listEntry.size(); i++) {
                Map.Entry<String, ArrayList<Work>> entry = listEntry.get(i);
                String entryDate=entry.getKey();
                if (entryDate.compareTo(newestDate) < 0) {
                    newestDate = entryDate;
                }
            }
        }
        // The delete stamp always comes from config, whatever the page; an empty value is replaced
        // by a fixed early default, so deldate is never sent empty.
        String delDate = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(),"workDelDate");
        if (newestDate.length() == 0) newestDate = "";
        if (delDate.length() == 0) delDate = "1900-01-01";
        // Both values are logged at error level through ZBLog.
        ZBLog.e(TAG, "newestData= " + newestDate);
        ZBLog.e(TAG, "delDate= "+delDate);
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code", app.getUser_2().getSchoolCode());
        params.put("userid",app.getUser_2().getUserid());
        params.put("date",newestDate);
        params.put("deldate",delDate);
        params.put("page",page);
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        // The parser receives the same workMap and context this method read from, together with
        // the page.
        JsonHttpRequestEngine.httpGet(app.isTeacher()?NEW_WORK_LIST_PATH:NEW_STUDENT_WORK_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.workListDataParse(app,context,page,workMap,(JSONObject) obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }




    /**
     * 最新考勤(老师or学生)
     * @param app
     * @param page
     * @param aMap
     * @param listener
     */
    public static void loadAttence(final ZBApplication app, String newestDate,String delDate,final String page,
                                   final HashMap<String, ArrayList<Attance>> aMap,final DataParserComplete listener) {
        // Dates come from the caller as they are; aMap is not read here and is handed straight to
        // the parser.
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(app.getUser_2().getUserid()));
        params.put("code",app.getUser_2().getSchoolCode());
        params.put("userid",app.getUser_2().getUserid());
        params.put("date",newestDate);
        params.put("deldate",delDate);
        params.put("page",page);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));

        // The role check picks the teacher or the student attendance path.
        JsonHttpRequestEngine.httpGet(app.isTeacher()?NEW_ATT_LIST_PATH:NEW_STUDENT_ATT_LIST_PATH,params,new RequestResponseComplete() {
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.attenceListDataParse(app,page,aMap,(JSONObject) obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }

            }
        });
    }

    public static void loadClassStudent(final ZBApplication app,final String classid,final String classname,
                                        final DataParserComplete listener) {
        // Stamps are stored per user under keys prefixed by classid, so each class keeps its own
        // newest and delete dates; an empty delete date falls back to the same default as in
        // loadWork.
        String newestDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(),classid+"stulistNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(),classid+"stulistDelDate");
        if (newestDate.length() == 0) newestDate = "";
        if (delDate.length() == 0) delDate = "1900-01-01";

        RequestParams params=new RequestParams();
        // Here the key is derived from the class id rather than the user id, and no user id is
        // sent.
        params.put("key",new KeyUtils().getKey(classid));
        params.put("code",app.getUser_2().getSchoolCode());
        params.put("id", classid);
        params.put("date", newestDate);
        params.put("deldate", delDate);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(NEW_CLASS_STUDENT_PATH, params, new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    ModuleDataParse.loadClassStudentDataParse(app,classid,classname,(JSONObject)obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 考勤 学生列表
     * @param app
     * @param classid
     * @param listener
     */
    public static void loadStudentList(final ZBApplication app,final String classid,final  String classname,final  DataParserComplete listener){
        //缓存读取班级的学生信息
        List<Student> studentList = DataCacheManager.readClasStudent(classid);
        // A cached list is delivered at once, but the network request still follows, so the
        // listener can be called twice: first with the cache, then with the server result or a -1
        // failure.
        if (studentList != null) {
            listener.parserCompleteSuccess(studentList);
        }

        // Unlike loadClassStudent, no date stamps are sent with this request.
        RequestParams params=new RequestParams();
        params.put("key",new KeyUtils().getKey(classid));
        params.put("code",app.getUser_2().getSchoolCode());
        params.put("id", classid);
        params.put("v",VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(STUDENT_LIST_PATH, params, new RequestResponseComplete(){
            @Override
            public void response(int statusCode, Object obj) {
                if(obj != null && obj instanceof JSONObject){
                    // classid and classname are forwarded to the parser with the reply.
                    ModuleDataParse.loadStudentListDataParse(app,classid,classname,(JSONObject)obj,listener);
                }else{
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }


}
