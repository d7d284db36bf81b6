/*
 * Turns server JSON replies about exams, scores, praise and criticism records, comments, notice
 * replies, work replies and student ids into lists, maps or counts, and hands each result to a
 * DataParserComplete callback. Every public parse method reads the integer "msg" first. Only
 * Constant.RESPONSE_STATUS_SUCESS leads to parsing the payload and calling parserCompleteSuccess;
 * any other status goes to parserCompleteFail unchanged, and a JSONException becomes
 * parserCompleteFail(-2). Several methods append into lists owned by the caller and skip entries
 * already present, so repeated calls accumulate. teachScoreDataParse also writes new rows to the
 * local newscore table through app.helper, and workReplyListDataParse delegates each element to
 * parseReply.
 */
package com.dalvedor.fspackage.dataparse;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Comment_Student;
import com.dalvedor.fspackage.entity.Comment_Teacher;
import com.dalvedor.fspackage.entity.Exam;
import com.dalvedor.fspackage.entity.NoticReply;
import com.dalvedor.fspackage.entity.Performance;
import com.dalvedor.fspackage.entity.Score;
import com.dalvedor.fspackage.entity.WorkReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 除登录和注册之外的数据解析类

@SuppressWarnings("unchecked")
public class BasicModuleDataParse {

    private static final String TAG = BasicDataParse.class.getName();


    /**
     * Appends exams from the "data" array into the caller's two lists and passes examlistlist to
     * the callback. The lists are never cleared, so a second call with the same reply adds nothing
     * for exams already held.
     */
    public static void examListDataParse(List<Exam> examlistlist, List<String> examname_list, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("examListDataParse", data.toString());
            // A missing or non-integer "msg" throws JSONException and ends up as -2, the same code
            // used for any malformed payload below.
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id = jsonObject.getString("exid");
                    String name = jsonObject.getString("examname");
                    int activate = jsonObject.getInt("activate");
                    Exam e = new Exam(id, name, activate);
                    // contains relies on Exam.equals. The name is added only together with a new
                    // exam, so both lists grow in step and an exam already present adds neither
                    // entry.
                    if (!examlistlist.contains(e)) {
                        examlistlist.add(e);
                        examname_list.add(name);
                    }
                }
                dpc.parserCompleteSuccess(examlistlist);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            // If an element fails to parse partway through, the items added before it stay in the
            // caller's lists.
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }


    // 考试成绩
    public static void teachScoreDataParse(ZBApplication app, String examid, String classid, List<Score> list, JSONObject data, DataParserComplete dpc) {

        try {
            // Appends to list only the scores not already cached in the newscore table for this
            // exam and class, and stores those scores in the table as it goes.
            ZBLog.e("teachScoreDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String code = jsonObject.getString("code");
                    String stuname = jsonObject.getString("name");
                    String mark = jsonObject.getString("mark");
                    String stuId = jsonObject.getString("id");
                    String no = jsonObject.getString("no");
                    Score score = new Score(stuId, code, stuname, mark, no);
                    // Looks for a cached row with the same student code, exam and class. For
                    // example, if the reply holds three students and two were stored by an earlier
                    // call, one row is inserted and one Score is appended. A repeat call with the
                    // same reply then appends nothing.
                    Cursor cursor = app.helper.rawQueryquery("select * from newscore where code=? and examid=? and classid=?", new String[]{code, examid, classid});
                    boolean isNew = cursor.getCount() == 0;
                    // The cursor is closed as soon as the count is known, before any insert runs.
                    cursor.close();
                    if (isNew) {
                        ContentValues values = new ContentValues();
                        values.put("classid", classid);
                        // userid comes from the logged-in user rather than from the reply, which
                        // ties each cached row to that account.
                        values.put("userid", app.getUser_2().getUserid());
                        values.put("code", code);
                        values.put("name", stuname);
                        values.put("examid", examid);
                        values.put("mark", mark);
                        values.put("stuid", stuId);
                        values.put("no", no);
                        app.helper.insert("newscore", values);
                        list.add(score);
                    }

                }
                // list now holds whatever the caller put in it plus only the scores inserted
                // during this call.
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * Unlike examListDataParse there is no duplicate check, so every element is appended to both
     * lists. The success callback receives terms (the names), not exams.
     */
    public static void studentExamListDataParse(List<Exam> exams, List<String> terms, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("studentExamListDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    int isactive = jsonObject.getInt("isactive");
                    Exam exam = new Exam(id, name, isactive);
                    terms.add(name);
                    exams.add(exam);
                }
                dpc.parserCompleteSuccess(terms);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * Builds one list of subject/score maps per exam and stores it in scores under the exam's
     * "ename". An exam name that appears twice replaces the earlier entry, because HashMap.put
     * overwrites.
     */
    public static void studentScoreListDataParse(HashMap<String, ArrayList<Map<String, String>>> scores, JSONObject data, DataParserComplete dpc) {

        try {
            ZBLog.e("studentScoreListDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    // A fresh list for each exam, so exams never share mark rows.
                    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    String examname = jsonObject.getString("ename");

                    JSONArray array = jsonObject.getJSONArray("mark");
                    for (int j = 0; j < array.length(); j++) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Each map has exactly the keys "subject" and "score", both read as
                        // strings.
                        JSONObject ob = array.getJSONObject(j);
                        String subject = ob.getString("subject");
                        String score = ob.getString("score");
                        map.put("subject", subject);
                        map.put("score", score);
                        list.add(map);
                    }
                    scores.put(examname, list);
                }
                dpc.parserCompleteSuccess(scores);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 教师表扬批评历史
    public static void perfDataParse(List<Performance> list, JSONObject data, DataParserComplete dpc) {
        // Merges rows into one Performance per record, and each record collects the names of all
        // students it applies to.
        try {
            ZBLog.e("teachPerfDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    Performance per = new Performance();
                    String perfid = jsonObject.getString("id");
                    String className = jsonObject.getString("cname");
                    String perfDate = jsonObject.getString("date");
                    String perfContent = jsonObject.getString("content");
                    String studnentname = jsonObject.getString("sname");
                    per.setClassName(className);
                    per.setPerfoContent(perfContent);
                    per.setPerforDate(perfDate);
                    per.setPerforId(perfid);
                    // Matching uses Performance.equals on the object built above. A row equal to
                    // an existing entry only adds its student name to that entry. For example, two
                    // rows for the same record naming students A and B give one entry whose
                    // student list is [A, B].
                    if (list.contains(per)) {
                        int index = list.indexOf(per);
                        Performance performance = list.get(index);
                        List<String> studentlist = performance.getStudentLists();
                        studentlist.add(studnentname);
                    } else {
                        // A new entry's student list receives its first name before the entry is
                        // added to list.
                        per.getStudentLists().add(studnentname);
                        list.add(per);
                    }

                }
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 老师评价
    public static void teacherCommentDataParse(ZBApplication app, List<Comment_Teacher> list, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("teacherCommentDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String yname = jsonObject.getString("yname");
                    String cname = jsonObject.getString("cname");
                    String sname = jsonObject.getString("sname");
                    String content = jsonObject.getString("content");
                    String date = jsonObject.getString("date");
                    // userid and schoolcode come from the logged-in user for every comment; the
                    // reply supplies only the remaining fields.
                    String userid = app.getUser_2().getUserid();
                    String schoolcode = app.getUser_2().getSchoolCode();

                    Comment_Teacher comment_Teacher = new Comment_Teacher(id, userid, schoolcode, yname, cname, content, sname, date);
                    // Comments already in list, by Comment_Teacher.equals, are skipped, so
                    // repeated calls accumulate without duplicates.
                    if (!list.contains(comment_Teacher)) {
                        list.add(comment_Teacher);
                    }

                }
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 学生评价列表
    public static void studentCommentDataParse(ZBApplication app, List<Comment_Student> list, JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("studentCommentDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String yname = jsonObject.getString("yname");
                    String tname = jsonObject.getString("tname");
                    String content = jsonObject.getString("content");
                    String date = jsonObject.getString("date");
                    Comment_Student comment_Student = new Comment_Student(id, date, content, tname, yname);
                    // Uses the same accumulate-and-skip pattern as the teacher comments, but with
                    // no user fields added.
                    if (!list.contains(comment_Student)) {
                        list.add(comment_Student);
                    }

                }
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 公告回复数量
    public static void noticReplyCountDataParse(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("noticReplyCountDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {

                // This reply carries its payload under "result" as an object, not under "data".
                // The callback receives the bare int count.
                JSONObject jsonData = data.getJSONObject("result");
                int count = jsonData.getInt("count");
                dpc.parserCompleteSuccess(count);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    // 公告回复列表
    public static void noticReplyListDataParse(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("nonticReplyListDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {

                // A new list is created on each call, so nothing accumulates across calls, unlike
                // the methods that take a list parameter.
                List<NoticReply> lists = new ArrayList<NoticReply>();

                JSONArray jsonData = data.getJSONArray("result");

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String pid = jsonObject.getString("pid");
                    String gid = jsonObject.getString("gid");
                    String username = jsonObject.getString("user");
                    String content = jsonObject.getString("content");
                    String date = jsonObject.getString("date");
                    // type must be an integer; any other value fails the whole parse with -2.
                    int type = jsonObject.getInt("type");
                    NoticReply nr = new NoticReply(id, pid, gid, username, content, date, type);
                    lists.add(nr);
                }
                dpc.parserCompleteSuccess(lists);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    //作业通知回复列表
    public static void workReplyListDataParse(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("workReplyListDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {

                List<WorkReply> list = new ArrayList<WorkReply>();

                JSONArray jsonData = data.getJSONArray("result");

                // parseReply catches its own JSONException and returns null. A single null ends
                // the method with -2, and the return keeps parserCompleteSuccess from also firing,
                // so the caller never receives a partial list.
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    WorkReply reply = parseReply(jsonObject);
                    if (reply == null) {
                        dpc.parserCompleteFail(-2);
                        return;
                    }
                    list.add(reply);
                }
                dpc.parserCompleteSuccess(list);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    //解析作业回复
    public static WorkReply parseReply(JSONObject jsonObject) {
        // Reads a reply and its "list" array of child replies, one level deep: children are read
        // with the same keys, and any nested list inside a child is not read. A missing key prints
        // the stack trace and yields null instead of throwing.
        try{
            String id = jsonObject.getString("id");
            String gid = jsonObject.getString("gid");
            String gname = jsonObject.getString("gname");
            String content = jsonObject.getString("content");
            String date = jsonObject.getString("date");
            String parentId = jsonObject.getString("parentId");
            String pid = jsonObject.getString("pid");
            String pname = jsonObject.getString("pname");
            JSONArray array = jsonObject.getJSONArray("list");
            List<WorkReply> replies_Child = new ArrayList<WorkReply>();
            for(int i=0;i<array.length();i++){
                JSONObject childObj = array.getJSONObject(i);
                String cid = childObj.getString("id");
                String cgid = childObj.getString("gid");
                String cgname = childObj.getString("gname");
                String ccontent = childObj.getString("content");
                String cdate = childObj.getString("date");
                String cparentId = childObj.getString("parentId");
                String cpid = childObj.getString("pid");
                String cpname = childObj.getString("pname");
                // The constructor takes its arguments in this order: id, parentId, pid, gid,
                // pname, gname, content, date. This is not the order in which the fields are read.
                WorkReply cReply = new WorkReply(cid,cparentId,cpid,cgid,cpname,cgname,ccontent,cdate);
                replies_Child.add(cReply);
            }
            WorkReply reply = new WorkReply(id,parentId,pid,gid,pname,gname,content,date);
            // The children are attached only after the whole child array has parsed.
            reply.setChildReplies(replies_Child);
            return reply;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Collects each element's "sid" into a new list and passes it to the callback. An empty array
     * yields an empty list, which is still reported as success.
     */
    public static void endCommentStudentDataParse(JSONObject data, DataParserComplete dpc) {
        try {
            ZBLog.e("endCommentStudentDataParse", data.toString());
            int state = data.getInt("msg");
            if (state == Constant.RESPONSE_STATUS_SUCESS) {

                List<String> idlist = new ArrayList<String>();

                JSONArray jsonData = data.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String string = jsonObject.getString("sid");
                    idlist.add(string);
                }
                dpc.parserCompleteSuccess(idlist);
            } else {
                dpc.parserCompleteFail(state);
            }

        } catch (JSONException e) {
            dpc.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }
}
