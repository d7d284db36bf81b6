/*
 * Posts notices, notice replies and read marks, homework, homework replies, attendance, comments
 * and votes to the server, and loads one attendance list. Each static method builds a
 * RequestParams from its arguments and from the current user held by ZBApplication (school code,
 * user id and a KeyUtils key). It posts these to one of the path constants through
 * JsonHttpRequestEngine. In the callback it passes a JSONObject body to a matching
 * PostModultDataParse method, and any other or null body goes straight to the listener's failure
 * method. No state is kept between calls, so the methods may be called in any order.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PostModultDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.HttpResponseComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nothing is returned from these methods; results reach the listener only through the
 * RequestResponseComplete callback. Most methods report failure as parserCompleteFail(-1) on a
 * DataParserComplete. postNoticByUser and postNewWork instead take an HttpResponseComplete and
 * report failure through responseFail with a fixed message string.
 */
public class PostModultDataManager {
	/*定义接口地址路径*/
	public static final String POST_MESSAGE_PATH = "message/exe?";//发送班级公告
	public static final String POST_MESSAGE_EXEDEPT_PATH = "message/exedept?";//发送部门公告
	public static final String POST_MESSAGE_REPLY = "message/replyexe?";//发送公告回复
	public static final String POST_USERMESSAGE_PATH = "message/userexe?";//发送给用户公告（教师、家长发送）
	public static final String SEND_WORK_PATH = "work/exe?";//发送作业
	public static final String SEND_USERWORK_PATH = "work/userexe?";//发送用户作业
	public static final String SEND_VOTE_PATH = "vote/add?";//发送用户投票
	public static final String SEND_ATT_PATH = "att/exe?";//发送考勤接口
	public static final String SEND_COMMENT_PATH = "comment/exe?";//评论
	public static final String NOTICE_READ_PATH = "message/read?";//公告已读
	public static final String POST_WORK_REPLY = "work/reply?";//作业点评

	/*学生作业模块新接口*/
	public static final String EXE_WORK_PATH = "t/work/sendwork";
	
	/**
	 * Unlike the older paths, this one starts with "/", and EXE_WORK_PATH has no trailing "?".
	 */
	public static final String POST_NOTIC_BY_USER = "/message/sendmessage?";
	/**
	 * Used by postStudentNewWork, whose fields travel as one JSON string in a "json" parameter
	 * rather than as separate form fields.
	 */
	public static final String STUDENT_WORK_EXE_PATH = "s/work/exe/?";
	/**
	 * Used by loadAttenExceptionStudent, whose reply goes to exceptionStudentDataParse.
	 */
	public static final String EXCEPTION_STUDENT__PATH = "att/attday?";
	
	/**
	 * 发布公告信息
	 * @param app
	 * @param tid 班级或部门id
	 * @param content 公告内容
	 * @param title  公告标题
	 * @param listener dataparserDone接口回调
	 * @param isClass 发公告的类型（true：班级公告；false：部门公告）
	 */
	@SuppressWarnings("deprecation")
	public static void postNotic(final ZBApplication app,String tid,String content,String title,final Boolean isClass, final DataParserComplete listener){
		// Every user field below comes from app.getUser_2(), so if that returns null a
		// NullPointerException is thrown before any request is sent.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code",app.getUser_2().getSchoolCode());
		// isClass is a boxed Boolean, so null throws NullPointerException on unboxing. The same
		// flag later picks the endpoint: tid goes as "tid" to POST_MESSAGE_PATH when true, and as
		// "did" to POST_MESSAGE_EXEDEPT_PATH when false.
		if (isClass) {
			params.put("tid", tid);// 班级公告
		} else {
			params.put("did", tid);// 部门公告
		}
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);// 公告内容
		params.put("title", title);// 公告标题
		// "v" carries the app's version name read from the application context; postNoticByUser
		// and postNewWork send it under "version" instead.
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		ZBLog.e("postNotic", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(isClass ? POST_MESSAGE_PATH : POST_MESSAGE_EXEDEPT_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						// responseCode is not consulted; only the body decides. A null body or any
						// non-JSONObject body, such as a JSONArray, is reported as failure code -1
						// and the parser never runs.
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							// The listener is handed on, so for a JSONObject reply the parser, not
							// this method, reports the outcome.
							PostModultDataParse.postNoticDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 教师、家长发布公告信息(用户通讯录)	
	 * @param app
	 * @param tid 班级或部门id
	 * @param gid 用户id
	 * @param content 公告内容
	 * @param title  公告标题
	 * @param listener dataparserDone接口回调
	 */
	@SuppressWarnings("deprecation")
	public static void postUserNotic(final ZBApplication app,String tid,String gid,String content,String title, final DataParserComplete listener){
		// Unlike postNotic, tid and gid are both sent on every call and the target is always
		// POST_USERMESSAGE_PATH; the reply still goes through postNoticDataParse.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("tid", tid);
		params.put("gid", gid);
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);// 公告内容
		params.put("title", title);// 公告标题
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		ZBLog.e("postUserNotic", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(POST_USERMESSAGE_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNoticDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 用户发布公告接口
	 * @param app
	 * @param gid 接收者id
	 * @param content 公告内容
	 * @param title  公告标题（未发送）
	 * @param listener 接口回调
	 */
	@SuppressWarnings("deprecation")
	public static void postNoticByUser(final ZBApplication app,String gid,String content, String title, final HttpResponseComplete listener) {
		// The title argument is accepted but never added to the request, and classid is sent as a
		// fixed empty value on every call.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("schoolcode", app.getUser_2().getSchoolCode());
		params.put("gid", gid);
		params.put("classid", "");
		params.put("uid", app.getUser_2().getUserid());
		params.put("content", content);// 公告内容
		params.put("version", VersionUtils.getVersionName(app.getApplicationContext()));

		ZBLog.e("postUserNotic", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(POST_NOTIC_BY_USER, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							// postNoticDataParse_v1 takes the HttpResponseComplete listener,
							// matching this method's listener type.
							PostModultDataParse.postNoticDataParse_v1((JSONObject) dataResponse, listener);
						} else {
							// A missing or non-JSON body gives the listener a fixed message string
							// instead of a numeric code.
							listener.responseFail("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
						}
					}
				});
	}
	
	/**
	 * 公告回复
	 * @param app
	 * @param msgid 公告id
	 * @param pid 公告发布者
	 * @param gid 公告收件人
	 * @param content 公告内容
	 * @param listener dataparserDone接口回调
	 */
	public static void postNoticReply(final ZBApplication app,String msgid,String pid,String gid,String content, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// The key is derived from pid, the publisher id passed in, not from the logged-in user's
		// id, and no userid field is sent; only the school code comes from the current user.
		params.put("key", new KeyUtils().getKey(pid));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("msgid", msgid);//公告id
		params.put("puser", pid);//发布者id
		params.put("guser", gid);//公告接收者id
		params.put("content", content);// 公告回复内容
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(POST_MESSAGE_REPLY, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNoticReplyDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 消息标记已读
	 * @param app
	 * @param noticId 阅读对象
	 * @param listener dataparserDone接口回调
	 */
	public static void postNoticReadStatus(final ZBApplication app,String noticId, final DataParserComplete listener){
		// Marks one notice id for the current user; the reply goes through
		// postNoticReplyDataParse, the same parser postNoticReply uses.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("userid", app.getUser_2().getUserid());
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("msgid", noticId);//公告id
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		
		JsonHttpRequestEngine.httpPost(NOTICE_READ_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNoticReplyDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 发布作业
	 * @param app
	 * @param cid 班级id
	 * @param content 作业内容
	 * @param time 作业消息时间
	 * @param listener dataparserDone接口回调
	 */
	@SuppressWarnings("deprecation")
	public static void postWork(final ZBApplication app,String cid,String content,String time, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("cid", cid);
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);// 作业内容
		// time is passed through exactly as the caller formatted it; nothing here parses or checks
		// it.
		params.put("time", time);// 作业消息时间
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		ZBLog.e("postWork", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(SEND_WORK_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postWorkDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 老师发布班级作业
	 * @param app
	 * @param tid 教师id
	 * @param sid 接收对象id
	 * @param content 发布内容
	 * @param time 发布时间
	 * @param listener dataparserDone接口回调
	 */
	public static void postUserWork(final ZBApplication app,String tid,String sid,String content,String time, final DataParserComplete listener){
		// Same field set and parser as postWork, except that recipients go in sid and tid replaces
		// cid.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("sid", sid);
		params.put("tid", tid);
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);// 作业内容
		params.put("time", time);// 作业消息时间
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		ZBLog.e("postUserWork", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(SEND_USERWORK_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postWorkDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	
	/**
	 * 教师回复学生作业
	 * @param app
	 * @param wid 作业id
	 * @param pid 回复对象id
	 * @param puser 发布评论的用户
	 * @param guser 收件人
	 * @param content 评论内容
	 * @param isopen 是否公开作业
	 * @param listener dataparserDone接口回调
	 */
	public static void postWorkReply(final ZBApplication app,String wid,String pid,String puser,String guser,String content,String isopen, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// As in postNoticReply, the key comes from puser rather than from the logged-in user.
		// isopen is sent as the caller's string with no conversion.
		params.put("key", new KeyUtils().getKey(puser));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("wid", wid);
		params.put("pid", pid);
		params.put("puser", puser);
		params.put("guser", guser);
		params.put("content", content);
		params.put("isopen", isopen);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

				JsonHttpRequestEngine.httpPost(POST_WORK_REPLY, params, new RequestResponseComplete() {
			
			@Override
			public void response(int responseCode, Object dataResponse) {
				if (null != dataResponse && dataResponse instanceof JSONObject) {
					PostModultDataParse.postWorkReplyDataParse((JSONObject)dataResponse, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
	});
	}
	
	/**
	 * 教师批量发布作业
	 * @param app
	 * @param cid
	 * @param listId
	 * @param content
	 * @param videoThumbPath
	 * @param fileJsonArray
	 * @param listener
	 */
	public static void postNewWork(final ZBApplication app,String cid,String listId,String content,String videoThumbPath,JSONArray fileJsonArray, final HttpResponseComplete listener){
		RequestParams params = new RequestParams();
		params.put("schoolcode",app.getUser_2().getSchoolCode());
		params.put("uid", app.getUser_2().getUserid());
		params.put("tid", cid);
		params.put("sid", listId);
		params.put("sid", listId);
		params.put("videothumb", videoThumbPath);
		params.put("content", content);
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		// fileJsonArray.toString() runs while the params are built, so a null array throws
		// NullPointerException before any request is sent.
		params.put("files", fileJsonArray.toString());
		params.put("version", VersionUtils.getVersionName(app.getApplicationContext()));

		
		JsonHttpRequestEngine.httpPost(EXE_WORK_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int responseCode, Object dataResponse) {
				if (null != dataResponse && dataResponse instanceof JSONObject) {
					// The reply goes to postWorkDataParse_v1 with the HttpResponseComplete
					// listener; a bad body yields the same fixed message as postNoticByUser.
					PostModultDataParse.postWorkDataParse_v1((JSONObject) dataResponse, listener);
				} else {
					listener.responseFail("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				}
			}
		});
	}
	
	/**
	 * 学生提交作业
	 * @param app
	 * @param wid
	 * @param content
	 * @param videoThumbPath
	 * @param fileJsonArray
	 * @param listener
	 */
	public static void postStudentNewWork(final ZBApplication app,String wid,String content,String videoThumbPath,JSONArray fileJsonArray, final DataParserComplete listener){
		// Fields are gathered in a map and turned into one JSONObject, so the request carries only
		// two form parameters: "json" with that text, and "v".
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("wid", wid);
		jsonHash.put("videothumb", videoThumbPath);
		jsonHash.put("content", content);
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		// The JSONArray is stored as a value, so it appears nested as an array inside the JSON
		// text, not as a quoted string as in postNewWork.
		jsonHash.put("file", fileJsonArray);
		JSONObject json=new JSONObject(jsonHash);
		String jsonString=json.toString();
		
		RequestParams params = new RequestParams();
		params.put("json", jsonString);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		
		ZBLog.e("postStudentNewWork", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(STUDENT_WORK_EXE_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 发送考勤
	 * @param app
	 * @param sid 用户id
	 * @param classid 班级id
	 * @param pid 考勤时间段
	 * @param date 考勤时间
	 * @param status 考勤状态
	 * @param listener dataparserDone接口回调
	 */
	public static void postAtten(final ZBApplication app,String sid,String classid,String pid,String date,final int status, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// The key is derived from sid, the student id. teacherid is the logged-in user, and
		// classid travels under the name "teachid".
		params.put("key", new KeyUtils().getKey(sid));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("teacherid", app.getUser_2().getUserid());
		params.put("teachid", classid);
		params.put("pid", pid);
		params.put("attdate", date);
		// status becomes text by string concatenation, so 2 is sent as "2". The reply is parsed by
		// postNoticDataParse, the same parser the notice posts use.
		params.put("status", status+"");
		params.put("studentid", sid);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SEND_ATT_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNoticDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 加载考勤异常学生名单
	 * @param app
	 * @param classid 班级id
	 * @param pno 考勤时间段
	 * @param date 时间
	 * @param listener dataparserDone接口回调
	 */
	public static void loadAttenExceptionStudent(final ZBApplication app,String classid,String pno,String date, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code",app.getUser_2().getSchoolCode());
		params.put("teacherid", app.getUser_2().getUserid());
		// pno is sent as "periodno" and classid as "teachid", the same name postAtten uses for the
		// class.
		params.put("periodno", pno);
		params.put("teachid", classid);
		params.put("attdate", date);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(EXCEPTION_STUDENT__PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.exceptionStudentDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}
	
	/**
	 * 评论
	 * @param app
	 * @param tid wid或cid
	 * @param content 评论内容
	 * @param sid 评论对象
	 * @param listener dataparserDone接口回调
	 */
	public static void postComment(final ZBApplication app,String tid,String content,String sid, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
	    params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// tid is sent unchanged whether it holds a wid or a cid. The reply goes to
		// postNewWorkDataParse, which postStudentNewWork and postVote also use.
		params.put("tid", tid);
		params.put("content", content);
		params.put("sid", sid);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SEND_COMMENT_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}

	/**
	 * 教师发布投票
	 * @param app
	 * @param endTime  结束时间
	 * @param listclassid 班级id
	 * @param title 标题
	 * @param type 是否多选
	 * @param listoption 选项
	 * @param listener dataparserDone接口回调
	 */
	@SuppressWarnings("deprecation")
	public static void postVote(final ZBApplication app,String endTime,String listclassid,String title,int type,String listoption, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
	    params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// fdate is the device's current time at the moment of the call, formatted by
		// DateUtils.dateToString, while tdate is endTime exactly as given.
		params.put("fdate", DateUtils.dateToString(new Date()));
		params.put("tdate", endTime);
		params.put("tid", listclassid);
		params.put("title", title);
		// type is sent as its decimal text, so 1 becomes "1". listclassid and listoption each go
		// as a single string, unchanged.
		params.put("type", type+"");
		params.put("option", listoption);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SEND_VOTE_PATH, params, new RequestResponseComplete() {

					@Override
					public void response(int responseCode, Object dataResponse) {
						if (null != dataResponse && dataResponse instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse((JSONObject)dataResponse, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
			});
	}

	
}
