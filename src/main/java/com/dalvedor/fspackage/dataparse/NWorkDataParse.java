/*
 * Turns the server's JSON replies about homework into app objects and reports them through a
 * DataParserComplete listener. The replies covered are homework lists, submitted-work lists,
 * submission counts and status, likes, unlikes and scoring. Each method reads an integer status
 * first. On success it builds entities and calls parserCompleteSuccess; otherwise it calls
 * parserCompleteFail with that status. Most methods report a JSONException as -2. The two list
 * parsers that take a date also save it as a per-user marker through ConfigFileUtils. The
 * int-returning methods always return -1, so callers get results only through the listener.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.NworkFile;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :作业数据解析类
 */
public class NWorkDataParse {
    /**
     * Log tag for JSONException messages in the catch blocks of the three list parsers.
     */
    private static final String TAG = "NWorkDataParse";

    /**
     * 作业列表数据解析
     *
     * @param application
     * @param page
     * @param jsonObject
     * @param listener
     * @return
     */
    public static int parseNWorkJsonData(ZBApplication application, int page, JSONObject jsonObject, DataParserComplete listener) {
        // The server date in "update" is read only for a success; an error status without it goes
        // to parserCompleteFail.
        String lastDate;
        try {
            ZBLog.e("parseNWorkJsonData", jsonObject.toString());
            // Success is the literal 1 here, while the count and status parsers below compare
            // against Constant.RESPONSE_STATUS_SUCESS.
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                lastDate = jsonObject.getString("update");
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The marker is stored under the current user's id with the fixed key
                // lastNWorkDate, so each user has one homework-list marker.
                String lastWorkDate = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), "lastNWorkDate");
                // String.compareTo orders the dates as text, so the saved marker only moves
                // forward in that order and an equal or older date leaves it unchanged.
                if (lastDate.compareTo(lastWorkDate) > 0) {
                    ConfigFileUtils.save(application.getApplicationContext(), application.getUser_2().getUserid(), "lastNWorkDate", lastDate);
                }

                List<NWork> works = new ArrayList<>();
                // Any missing or mistyped key in any element throws and jumps to the catch, so no
                // partial list is delivered; the listener gets -2 instead.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id"); //作业id
                    String content = jsonObject1.getString("content"); //作业留言
                    String subject = jsonObject1.getString("subject");//科目
                    String tid = jsonObject1.getString("tid"); //作业老师Id
                    String tname = jsonObject1.getString("tname"); //作业老师姓名
                    String videothumb = jsonObject1.getString("videothumb"); //视频截图
                    String date = jsonObject1.getString("date"); //作业发布时间
                    int reply = jsonObject1.getInt("reply");  //作业评论数
                    int support = jsonObject1.getInt("support");//作业点赞数
                    // Each attach object must carry url, size and name, which become one Annex in
                    // array order; an empty array gives an empty list.
                    JSONArray attachArray = jsonObject1.getJSONArray("attach"); //获得附件的JSONArray
                    List<Annex> annexs = new ArrayList<>();
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachObject = attachArray.getJSONObject(j);
                        Annex annex = new Annex(attachObject.getString("url"), attachObject.getString("size"), attachObject.getString("name"));
                        annexs.add(annex);
                    }

                    // Only the img field of each pic object is kept, giving a plain list of image
                    // URLs.
                    JSONArray imgArray = jsonObject1.getJSONArray("pic");//获得图片附件的JSONArray
                    List<String> imgUrl = new ArrayList<>();
                    for (int j = 0; j < imgArray.length(); j++) {
                        JSONObject amgObject = imgArray.getJSONObject(j);
                        imgUrl.add(amgObject.getString("img"));
                    }
                    String audio = jsonObject1.getString("audio");
                    // org.json returns the text "null" for a JSON null, so it is turned into an
                    // empty string here and for video below.
                    if (audio.equals("null")) {
                        audio = "";
                    }
                    String video = jsonObject1.getString("video");
                    if (video.equals("null")) {
                        video = "";
                    }
                    // Every parsed homework starts with its annex status set to the text of
                    // NWork.ANNEX_STATUS.undownload.
                    NWork nWork = new NWork(id, content, subject, tid, tname, date,
                            reply, support, annexs, imgUrl, audio, video, String.valueOf(NWork.ANNEX_STATUS.undownload));
                    nWork.setVideothumb(videothumb);

                    works.add(nWork);
                }
                // An empty data array still counts as success and delivers an empty list.
                listener.parserCompleteSuccess(works);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            ZBLog.e(TAG, e.toString());
            // The progress dialog is dismissed before the failure is reported, so a loading
            // indicator does not stay on screen after a parse error.
            LoadDialog.dissPressbar();
            // -2 marks a local parse failure, distinct from the status codes the server sends.
            listener.parserCompleteFail(-2);
        }
        // The return value carries no result; the outcome has already gone to the listener.
        return -1;
    }
    
    /**
     * 查看已提交作业列表数据解析
     *
     * @param application
     * @param jsonObject       提交作业列表数据
     * @param wid              作业id
     * @param listener         数据解析完成接口
     * @return
     */
    public static int parseSubmitJsonData(ZBApplication application, String wid, JSONObject jsonObject, DataParserComplete listener) {
        // Filled from the lastdate key, not the update key used by the homework list.
        String lastDate;
        try {
            ZBLog.e("parseSubmitJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                lastDate = jsonObject.getString("lastdate");
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The key is the homework id with lastStudentSubmitNWorkDate appended, for example
                // wid "12" gives "12lastStudentSubmitNWorkDate", so each homework keeps its own
                // marker per user.
                String lastSubmitDate = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), wid + "lastStudentSubmitNWorkDate");
                if (lastDate.compareTo(lastSubmitDate) > 0) {
                    ConfigFileUtils.save(application.getApplicationContext(), application.getUser_2().getUserid(), wid + "lastStudentSubmitNWorkDate", lastDate);
                }

                List<SubmitNwork> submitNworks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id"); //已提交作业id
                    String content = jsonObject1.getString("content"); //作业留言
                    String uid = jsonObject1.getString("uid"); //该作业对应学生的id
                    String uname = jsonObject1.getString("uname"); //该作业对应学生的姓名
                    String videothumb = jsonObject1.getString("videothumb"); //视频截图
                    String score = jsonObject1.getString("score");//作业评分
                    String date = jsonObject1.getString("date"); //作业提交时间
                    JSONArray fileArray = jsonObject1.getJSONArray("file"); //获得视频,音频，图片附相关信息的JSONArray
                    List<NworkFile> files = new ArrayList<>();
                    for (int j = 0; j < fileArray.length(); j++) {
                        JSONObject fileObject = fileArray.getJSONObject(j);
                        String url = fileObject.getString("url");
                        // Each file entry keeps only its URL and an integer type; a missing type
                        // aborts the whole parse with -2.
                        int type = fileObject.getInt("type");
                        NworkFile file = new NworkFile(url, type);
                        files.add(file);
                    }

                    // The constructor takes the date third, before uid, uname and score, which is
                    // not the order the fields were read in.
                    SubmitNwork submitNwork = new SubmitNwork(id, content, date, uid, uname, score, files);
                    submitNwork.setVideothumb(videothumb);

                    submitNworks.add(submitNwork);
                }
                listener.parserCompleteSuccess(submitNworks);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            ZBLog.e(TAG, e.toString());
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-2);
        }
        return -1;
    }

    /**
     * 查看当前作业学生提交作业数据列表解析
     *
     * @param application
     * @param jsonObject
     * @param wid
     * @param listener
     * @return
     */
    public static int parseStudentSubmitWorkJsonData(ZBApplication application, String wid, JSONObject jsonObject, DataParserComplete listener) {
        // Builds the same SubmitNwork list as parseSubmitJsonData, but reads no lastdate and saves
        // no marker.
        try {
            ZBLog.e("parseStudentSubmitWorkJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                List<SubmitNwork> submitNworks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id"); //已提交作业id
                    String content = jsonObject1.getString("content"); //作业留言
                    String uid = jsonObject1.getString("uid"); //该作业对应学生的id
                    String uname = jsonObject1.getString("uname"); //该作业对应学生的姓名
                    String videothumb = jsonObject1.getString("videothumb"); //视频截图
                    String score = jsonObject1.getString("score");//作业评分
                    String date = jsonObject1.getString("date"); //作业提交时间
                    JSONArray fileArray = jsonObject1.getJSONArray("file"); //获得视频,音频，图片附相关信息的JSONArray
                    List<NworkFile> files = new ArrayList<>();
                    for (int j = 0; j < fileArray.length(); j++) {
                        JSONObject fileObject = fileArray.getJSONObject(j);
                        String url = fileObject.getString("url");
                        int type = fileObject.getInt("type");
                        NworkFile file = new NworkFile(url, type);
                        files.add(file);
                    }
                    SubmitNwork submitNwork = new SubmitNwork(id, content, date, uid, uname, score, files);
                    submitNwork.setVideothumb(videothumb);
                    submitNworks.add(submitNwork);
                }
                listener.parserCompleteSuccess(submitNworks);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            ZBLog.e(TAG, e.toString());
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-2);
        }
        return -1;
    }

    /**
     * 学生（家长）作业提交数量
     *
     * @param jsonObject jsonobject 数据
     * @param listener   数据解析完成接口
     */
    public static void submitWorkCountDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("submitWorkCountDataParse", jsonObject.toString());
            // Unlike the list parsers, success here is judged against
            // Constant.RESPONSE_STATUS_SUCESS.
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // The count sits inside the data object and is passed to the listener as an int.
                int count = jsonObject.getJSONObject("data").getInt("count");
                listener.parserCompleteSuccess(count);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            // This catch neither logs nor dismisses the progress dialog; it only reports -2.
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 最新作业提交状态数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static void submitWorkStatusDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("submitWorkStatusDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                // Status 1 and 0 become two different button labels passed as the success value.
                // Any other status produces no callback at all.
                int count = jsonObject.getJSONObject("data").getInt("status");
                if (count == 1) {
                    listener.parserCompleteSuccess("查看已提交练习");
                } else if (count == 0) {
                    listener.parserCompleteSuccess("我要提交练习");
                }
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 作业点赞数据解析
     *
     * @param jsonObject
     * @param listener
     * @return
     */
    public static int parseWorkElectJsonData(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("parseWorkElectJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                // A Support is built from the like count and name strings in data and handed to
                // the listener.
                Support support = new Support(jsonObject1.getString("count"), jsonObject1.getString("name"));
                listener.parserCompleteSuccess(support);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            // On a parse error only the progress dialog is dismissed; the listener is not called.
            LoadDialog.dissPressbar();
        }
        return -1;
    }

    /**
     * 取消作业点赞数据解析
     *
     * @param jsonObject
     * @param listener
     */
    public static int parseWorkCancelElectJsonData(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("parseWorkCancelElectJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                // On success the status value itself (1) is the payload.
                listener.parserCompleteSuccess(msg);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            LoadDialog.dissPressbar();
        }
        return -1;
    }

    /**
     * 给学生提交的作业打分
     * @param jsonObject
     * @param listener
     * @return
     */
    public static int scoreWorkJsonData(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("parseWorkCancelElectJsonData", jsonObject.toString());
            // The status is read from the code key, not msg; anything other than 1 is passed to
            // parserCompleteFail.
            int msg = jsonObject.getInt("code");
            if (msg == 1) {
                listener.parserCompleteSuccess(msg);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            LoadDialog.dissPressbar();
        }
        return -1;
    }
}
