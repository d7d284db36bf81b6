/*
 * Static request helpers that fetch teacher and student contact lists over GET and pass each JSON
 * reply to a ContactDataParser method, or call parserCompleteFail(-1) when the reply is not a
 * JSONObject. Parameters go out as flat query fields rather than a wrapped JSON string. Two pairs
 * of overloads share names but hit different paths, sign with different keys and use different
 * parsers, so the argument list decides which endpoint is called.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.ContactDataParser;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.List;

import org.json.JSONObject;

public class ContactManage {
    /**
     * Plural and singular names are easy to mix up: the "CONTACTS" paths serve the overloads
     * taking plain ids, the "CONTACT" paths the overloads that take a teacher list.
     */
    public static final String STUDENT_CONTACTS_LIST_PATH = "contact/tlist?";
    public static final String TEACHER_CONTACT_LIST_PATH = "contact/teacher?";
    public static final String TEACHER_CONTACTS_LIST_PATH = "t/contact/deptlist?";
    public static final String STUDENT_CONTACT_LIST_PATH = "contact/student?";

    /**
     * Takes every value as an argument and sends no key or version, so it needs no ZBApplication;
     * the reply goes to teacherContactsDataParse.
     */
    public static void loadTeacherContactList(String code, String date,String tid, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("date", date);
        params.put("tid", tid);
        JsonHttpRequestEngine.httpGet(TEACHER_CONTACTS_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    ContactDataParser.teacherContactsDataParse((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    public static void loadStudentContactList(final ZBApplication app, String code,
                                              String sid, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("sid", sid);
        // The key is derived from the logged-in user's id even though the student is named by sid,
        // and the reply goes to teacherContactsDataParse, the same parser the overload above uses.
        params.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));
        JsonHttpRequestEngine.httpGet(STUDENT_CONTACTS_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    ContactDataParser.teacherContactsDataParse((JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }


    /**
     * Fetches contacts for the logged-in user: date and deldate are passed through as given, and
     * app and teacherLists are handed on to studentContactDataParse together with the reply.
     */
    public static void loadStudentContactList(final ZBApplication app, final List<Contacts_Teacher> teacherLists, String date, String deldate, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        params.put("key", new KeyUtils().getKey(app.Gloab_User.getUserid()));
        params.put("code", app.Gloab_User.getSchoolCode());
        params.put("id", app.Gloab_User.getUserid());
        params.put("date", date);
        params.put("deldate", deldate);
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(STUDENT_CONTACT_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    ContactDataParser.studentContactDataParse(app, teacherLists, (JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

    public static void loadTeacherContactList(final ZBApplication app, final List<Contacts_Teacher> teacherLists, String newestDate, String deldate, final DataParserComplete listener) {
        RequestParams params = new RequestParams();
        // Unlike the student variant, this key is derived from the school code, and no user id is
        // sent.
        params.put("key", new KeyUtils().getKey(app.Gloab_User.getSchoolCode()));
        params.put("code", app.Gloab_User.getSchoolCode());
        params.put("date", newestDate);
        params.put("deldate", deldate);
        params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
        JsonHttpRequestEngine.httpGet(TEACHER_CONTACT_LIST_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int i, Object responseObject) {
                if (responseObject != null && responseObject instanceof JSONObject) {
                    ContactDataParser.teacherContactDataParse(app, teacherLists, (JSONObject) responseObject, listener);
                } else {
                    listener.parserCompleteFail(-1);
                }
            }
        });
    }

}
