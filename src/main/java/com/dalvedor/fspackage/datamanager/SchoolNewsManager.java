/*
 * Sends the requests behind the school-information screens: principal mail (send and list), news
 * columns, column contents and featured items. Each method reads user data from ZBApplication's
 * getUser_2 object, builds RequestParams with the app version as "v", and sends to one of the path
 * constants through JsonHttpRequestEngine. In the asynchronous callback, a JSONObject reply is
 * handed to the matching SchoolNewsDataParse method along with the caller's DataParserComplete.
 * Any other reply goes straight to parserCompleteFail(-1). Lists passed in are forwarded to the
 * parsers, so callers should read them only after the callback reports.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.SchoolNewsDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园新闻
 *
 */
public class SchoolNewsManager {
    /**
     * 精选路径
     */
    public final static String FEATURE_PATH = "/elect/list?";
    /**
     * 新的校园资讯栏目列表路径
     */
    public final static String NEW_SCHOOL_INFO_PATH = "/article/ncolumn?";
    /**
     * 新的栏目里面的内容列表路径
     */
    public final static String NEW_SCHOOL_COLUMN_LIST_PATH = "/article/ncontent?";
    /**
     * 发送邮件列表路径
     */
    public final static String EMAIL_LIST_PATH = "/mail/list?";
    /**
     * 给校长发邮件
     */
    public final static String POST_MAIL_PATH = "/mail/exe?";

    /**
     * 给校长发邮件
     * @param application
     * @param title
     * @param content
     * @param complete
     */
    public static void sendPersidentMail(ZBApplication application,String title, String content, final DataParserComplete complete){
        // Parameters are sent as separate fields, not packed into one "json" field as in
        // loadNewSchoolNews, and go out through httpGetWeb.
        RequestParams params = new RequestParams();
        // The key is derived from the user id. loadNewSchoolNews derives its key from a column id
        // instead, and loadSchoolColumn sends no key.
        KeyUtils key =new  KeyUtils();
        params.put("key", key.getKey(application.getUser_2().getUserid()));
        params.put("code",application.getUser_2().getSchoolCode());
        params.put("title",title);
        params.put("userid",application.getUser_2().getUserid());
        params.put("content",content);
        params.put("name",application.getUser_2().getUsername());
        // The send time is stamped from the device clock when the call is made, formatted by
        // DateUtils.detaildateToString.
        params.put("time", DateUtils.detaildateToString(new Date(System.currentTimeMillis())));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpGetWeb(POST_MAIL_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                // The status argument is not consulted; success depends only on receiving a
                // JSONObject.
                if(data!=null&&data instanceof JSONObject){
                    SchoolNewsDataParse.postPersidentMailDataParse((JSONObject)data,complete);
                }else{
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * 获取校长信箱的邮件列表数据
     * @param application
     * @param page 页码
     * @param mails 存放请求到的邮箱数据
     * @param complete
     */
    public static void loadMailList(ZBApplication application, String page, final List mails, final DataParserComplete complete){
        RequestParams params = new RequestParams();
        KeyUtils key =new  KeyUtils();
        params.put("key", key.getKey(application.getUser_2().getUserid()));
        params.put("code",application.getUser_2().getSchoolCode());
        params.put("userid", application.getUser_2().getUserid());
        // The page number is passed through as the caller's string, unchanged and unvalidated.
        params.put("page",page);
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpGetWeb(EMAIL_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                if(data!=null&&data instanceof JSONObject){
                    // The caller's mails list travels with the response into the parser; it is
                    // final so the anonymous callback can capture it.
                    SchoolNewsDataParse.mailDataParse(mails,(JSONObject) data,complete);
                }else{
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * Loads one page of a column's contents. It sends the newest-item date and the deletion date
     * stored locally for this user and column.
     */
    public static void loadSchoolColumnContentList(final ZBApplication application, final String columnId, final String page, final List schoolNewsList, final DataParserComplete complete){
        // Config keys are prefixed with the column id, so each column keeps its own dates. For
        // example, column "12" reads "12columnlistNewestDate" under the current user's id.
        String date =  ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), columnId + "columnlistNewestDate");
        String delDate = ConfigFileUtils.getConfigInfo(application.getApplicationContext(),application.getUser_2().getUserid(), columnId + "columnlistDelDate");
        if(date.length() == 0 ){
            date = "";
        }

        // With no stored deletion date, "1900-01-01" is sent as the baseline instead of an empty
        // value.
        if(delDate.length() ==0){
            delDate = "1900-01-01";
        }
        RequestParams params = new RequestParams();
        KeyUtils key =new  KeyUtils();
        // Unlike the mail methods, no user id is sent here; the user id only feeds the key.
        params.put("key",key.getKey(application.getUser_2().getUserid()));
        params.put("cid",columnId);
        params.put("page",page);
        params.put("code",application.getUser_2().getSchoolCode());
        params.put("date",date);
        params.put("deldate",delDate);
        params.put("v",VersionUtils.getVersionName(application.getApplicationContext()));

        // All captured arguments are final because the callback runs later and still needs them.
        JsonHttpRequestEngine.httpGetWeb(NEW_SCHOOL_COLUMN_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                if(data!=null&&data instanceof JSONObject){
                    // The parser receives the application, its context, the column id and the page
                    // along with the list, so it has the same user and column the dates were read
                    // for.
                    SchoolNewsDataParse.loadSchoolColumnContentDataParse(application,application.getApplicationContext(),columnId,page,schoolNewsList,(JSONObject)data,complete);
                }else{
                    complete.parserCompleteFail(-1);
                }
            }
        });


    }

    /**
     * 获取校园资讯的栏目列表
     * @param application
     * @param date
     * @param delDate
     * @param newSchoolInfoList
     * @param complete
     */
    public static void loadSchoolColumn(final ZBApplication application, String date, String delDate, final List newSchoolInfoList, final DataParserComplete complete){
        // No key is sent, and date and delDate come from the caller rather than from the stored
        // config values used for column contents.
        RequestParams params = new RequestParams();
        params.put("date",date);
        params.put("deldate",delDate);
        params.put("code",application.getUser_2().getSchoolCode());
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpGetWeb(NEW_SCHOOL_INFO_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                if(data!=null&&data instanceof JSONObject){
                    SchoolNewsDataParse.loadSchoolColumnDataParse(application,newSchoolInfoList,(JSONObject)data,complete);
                }else{
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     *   加载精选数据
     * @param application
     * @param columnId
     * @param lastDate
     * @param columnFlag
     * @param page
     * @param complete
     */
    public static void loadNewSchoolNews(final ZBApplication application, String columnId, String lastDate, final String columnFlag, final int page, final DataParserComplete complete) {
        // The fields are packed into one JSON string; page goes in as a boxed int, while the other
        // methods send page as a string.
        HashMap map = new HashMap();
        map.put("code", application.getUser_2().getSchoolCode());
        map.put("cid", columnId);
        map.put("lastdate", lastDate);
        map.put("page", page);
        final KeyUtils key = new KeyUtils();
        // The key is derived from the column id, not the user id.
        map.put("key", key.getKey(columnId));
        RequestParams params = new RequestParams();
        params.put("json", HashMapToJsonUtils.getnWorkJsonStr(map));
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        // This is the only method here that posts; the others use httpGetWeb.
        JsonHttpRequestEngine.httpPostWeb(FEATURE_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object data) {
                if(data!=null&&data instanceof JSONObject){
                    // No list is supplied; columnFlag and page are passed through so the parser
                    // can tell requests apart.
                    SchoolNewsDataParse.parseSchoolNewsJsonData(application, columnFlag,page,(JSONObject) data,complete);
                }else{
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

}
