/*
 * Builds and sends the app's write requests (comments, homework, votes, attendance, messages,
 * replies, read receipts) and routes each server reply to a parser. Most methods read the school
 * code and user id from the logged-in user held by ZBApplication. Every method adds a key from
 * KeyUtils and the app version name under "v", then posts to a relative path through
 * JsonHttpRequestEngine.httpPost. Each callback hands a JSONObject reply, together with the
 * caller's DataParserComplete, to one PostModultDataParse method. Any other reply is reported as
 * parserCompleteFail(-1), so callers learn the outcome only through that listener.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PostModultDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is a static constant or a static void method, so nothing
 * here needs to be created or called in any order.
 */
public class PostModultDataManager {
	/**
	 * Paths are relative, end in "?", and are passed unchanged to JsonHttpRequestEngine.httpPost;
	 * none of them begins with a slash.
	 */
	public static final String SEND_COMMENT_PATH = "comment/exe?";
	public static final String SEND_WORK_PATH = "work/exe?";
	public static final String SEND_USERWORK_PATH = "work/userexe?";
	public static final String SEND_VOTE_PATH = "vote/add?";
	/**
	 * Used by loadAttenExceptionStudent, which asks for attendance exceptions rather than
	 * submitting anything.
	 */
	public static final String EXCEPTION_STUDENT__PATH = "att/attday?";
	public static final String SEND_ATT_PATH = "att/exe?";
	public static final String POST_MESSAGE_PATH = "message/exe?";
	/**
	 * Chosen by postNotic only when isTeacher is false; POST_MESSAGE_PATH is used when it is true.
	 */
	public static final String POST_MESSAGE_EXEDEPT_PATH = "message/exedept?";
	public static final String POST_USERMESSAGE_PATH = "message/userexe?";
	public static final String POST_MESSAGE_REPLY = "message/replyexe?";
	public static final String POST_WORK_REPLY = "work/reply?";
	public static final String NOTICE_READ_PATH = "message/read?";
	/**
	 * EXE_WORK_PATH and STUDENT_WORK_EXE_PATH receive the whole request as one JSON string in the
	 * "json" form field, while every other path receives one form field per value.
	 */
	public static final String EXE_WORK_PATH = "t/work/exe/?";
	public static final String STUDENT_WORK_EXE_PATH = "s/work/exe/?";
	/**
	 * 发送评语
	 * 
	 * @param app
	 *            zube applicion
	 * @param tid
	 *            老师id
	 * @param content
	 *            内容
	 * @param sid
	 *            班级id
	 * @param complete
	 *            DataParserComplete
	 * 
	 */
	public static void postComment(final ZBApplication app, final String tid,
			final String content, final String sid,
			final DataParserComplete complete) {
		// The key is computed from the logged-in user's id, which is also sent as "userid"; tid,
		// content and sid are sent exactly as the caller gives them.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		params.put("tid", tid);
		params.put("content", content);
		params.put("sid", sid);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		// The reply goes through postNewWorkDataParse, the same parser that postNewWork, postVote
		// and postStudentNewWork use.
		JsonHttpRequestEngine.httpPost(SEND_COMMENT_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						// instanceof is already false for null, so a null reply, a JSONArray or
						// any other non-object reply takes the failure branch; the HTTP code
						// argument is never read.
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse(
									(JSONObject) data, complete);
						} else {
							// -1 is the only failure code this class raises itself; any other
							// failure is reported by the parser.
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发表新作业
	 * 
	 * @param app
	 *            zube application
	 * @param tid
	 *            老师id
	 * @param sid
	 *            班级id
	 * @param content
	 *            内容
	 * @param files
	 *            文件列表
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postNewWork(final ZBApplication app, final String tid,
			final String sid, final String content, final JSONArray files,
			final DataParserComplete complete) {
		// Values go into a map that is turned into a single JSON object instead of separate form
		// fields, so the files array stays nested under "file" as a real JSON array.
		Map<String, Object> pramMap = new HashMap<String, Object>();
		pramMap.put("code", app.getUser_2().getSchoolCode());
		pramMap.put("uid", app.getUser_2().getUserid());
		pramMap.put("tid", tid);
		pramMap.put("sid", sid);
		pramMap.put("content", content);
		pramMap.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		pramMap.put("file", files);

		// For example, uid "42" with an empty files array yields text such as
		// {"uid":"42","file":[],...}; because a HashMap is used, the key order in that text is not
		// fixed.
		String string = new JSONObject(pramMap).toString();
		RequestParams params = new RequestParams();
		// Only "json" and "v" travel as form fields, which keeps the version outside the JSON
		// body.
		params.put("json", string);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("postWork", "params = " + params.toString());

		JsonHttpRequestEngine.httpPost(EXE_WORK_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发起投票
	 * 
	 * @param app
	 *            zbapplication
	 * @param tDate
	 *            投票日期
	 * @param tid
	 *            投票对象id， tidcode
	 * @param title
	 *            主题
	 * @param type
	 *            选择类型 0为单选，1为多选
	 * @param option
	 *            选项
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postVote(final ZBApplication app, final String tDate,
			final String tid, final String title, final int type,
			final String option, final DataParserComplete complete) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// The start date "fdate" is always taken from the device clock at call time and formatted
		// by DateUtils.dateToString; only the end date tDate comes from the caller.
		params.put("fdate", DateUtils.dateToString(new Date()));
		params.put("tdate", tDate);
		params.put("tid", tid);
		params.put("title", title);
		// The int is sent as text, so 1 becomes "1"; the javadoc gives 0 for single choice and 1
		// for multiple choice, but no range check is made here.
		params.put("type", String.valueOf(type));
		params.put("option", option);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(SEND_VOTE_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postNewWorkDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});

	}

	/**
	 * 发表作业
	 * 
	 * @param app
	 *            zbapplication
	 * @param cid
	 *            班级cid
	 * @param content
	 *            内容
	 * @param time
	 *            截至时间
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postWork(final ZBApplication app, final String cid,
			final String content, final String time,
			final DataParserComplete complete) {
		// This targets a class by cid, while postUserWork sends tid and sid to a different path;
		// both send the deadline "time" string unchanged and parse the reply with
		// postWorkDataParse.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("cid", cid);
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);
		params.put("time", time);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("postWork", "params = " + params.toString());
		JsonHttpRequestEngine.httpPost(SEND_WORK_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postWorkDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发表作业
	 * 
	 * @param app
	 *            zbapplication
	 * @param tid
	 *            教师tid
	 * @param sid
	 *            班级id
	 * @param content
	 *            内容
	 * @param time
	 *            截至时间
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postUserWork(final ZBApplication app, final String tid,
			final String sid, final String content, final String time,
			final DataParserComplete complete) {
		// Same fields as postWork except that the class is named by sid plus tid instead of cid.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("sid", sid);
		params.put("tid", tid);
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);
		params.put("time", time);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("postUserWork", "params = " + params.toString());
		JsonHttpRequestEngine.httpPost(SEND_USERWORK_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postWorkDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取生异常情况
	 * 
	 * @param app
	 *            zbapplication
	 * @param teachid
	 *            老师的id
	 * @param periodNo
	 *            考勤时段
	 * @param attdate
	 *            考勤日期
	 * @param complete
	 *            DataParserComplete
	 */
	public static void loadAttenExceptionStudent(final ZBApplication app,
			final String teachid, final String periodNo, final String attdate,
			final DataParserComplete complete) {
		// The logged-in user's id goes out as "teacherid", while the caller's teachid is a
		// separate field; the two are not required to match.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("teacherid", app.getUser_2().getUserid());
		params.put("periodno", periodNo);
		params.put("teachid", teachid);
		params.put("attdate", attdate);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(EXCEPTION_STUDENT__PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// This reply has its own parser, exceptionStudentDataParse, unlike the
							// submit methods.
							PostModultDataParse.exceptionStudentDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 提交出勤信息
	 * 
	 * @param app
	 *            zbapplication application
	 * @param studentid
	 *            学生的id
	 * @param teachid
	 *            班级id
	 * @param pid
	 *            时段id
	 * @param attdate
	 *            时间上
	 * @param status
	 *            状态
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postAtten(final ZBApplication app,
			final String studentid, final String teachid, final String pid,
			final String attdate, final int status,
			final DataParserComplete complete) {
		RequestParams params = new RequestParams();
		// The key here is derived from studentid rather than from the logged-in user's id, even
		// though "teacherid" still carries the logged-in user.
		params.put("key", new KeyUtils().getKey(studentid));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("teacherid", app.getUser_2().getUserid());
		params.put("teachid", teachid);
		params.put("pid", pid);
		params.put("attdate", attdate);
		// The status is sent as decimal text, so 2 becomes "2"; no range check is made.
		params.put("status", String.valueOf(status));
		params.put("studentid", studentid);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(SEND_ATT_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// Attendance replies reuse postNoticDataParse, the parser shared with
							// postNotic and postUserNotic.
							PostModultDataParse.postNoticDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发送消息
	 * 
	 * @param app
	 *            zbapplication
	 * @param targetId
	 *            老师tidcode或者did
	 * @param content
	 *            内容
	 * @param title
	 *            主题
	 * @param isTeacher
	 *            是老师还是管理员
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postNotic(final ZBApplication app,
			final String targetId, final String content, final String title,
			final Boolean isTeacher, final DataParserComplete complete) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		// isTeacher decides two things: the field name here ("tid" or "did") and the path at the
		// httpPost call below (message/exe or message/exedept); both choices test the same flag
		// and must stay in step.
		if (isTeacher == true) {
			params.put("tid", targetId);
		} else {
			params.put("did", targetId);
		}
		params.put("userid", app.getUser_2().getUserid());
		params.put("content", content);
		params.put("title", title);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("postNotic", "params = " + params.toString());
		JsonHttpRequestEngine.httpPost(
				isTeacher == true ? POST_MESSAGE_PATH : POST_MESSAGE_EXEDEPT_PATH,
				params, new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							PostModultDataParse.postNoticDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}
	/**
	 * 老师发送用户申诉
	 * @param app
	 * @param tid
	 * @param gid
	 * @param content
	 * @param title
	 * @param complete
	 */
public static void postUserNotic(final ZBApplication app,
		final String tid, final String gid, final String content, final String title,
		 final DataParserComplete complete) {
	// Sends both tid and gid and always goes to message/userexe, with no branch on the kind of
	// target.
	RequestParams params = new RequestParams();
	params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
	params.put("code", app.getUser_2().getSchoolCode());
	params.put("tid", tid);
	params.put("gid", gid);
	params.put("userid", app.getUser_2().getUserid());
	params.put("content", content);
	params.put("title", title);
	params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
	ZBLog.e("postUserNotic", "params = " + params.toString());
	JsonHttpRequestEngine.httpPost(POST_USERMESSAGE_PATH,
			 params, new RequestResponseComplete() {
				
				@Override
				public void response(int code, Object data) {
					if (data != null && data instanceof JSONObject) {
						PostModultDataParse.postNoticDataParse(
								(JSONObject) data, complete);
					} else {
						complete.parserCompleteFail(-1);
					}
				}
			});
}
	/**
	 * 回复申诉
	 * @param app
	 * @param msgid
	 * @param puser
	 * @param guser
	 * @param content
	 * @param complete
	 */
	public static void postNoticReply(final ZBApplication app, final String msgid, final String puser,
			final String guser, final String content, final DataParserComplete complete) {
		// 申诉回复
		RequestParams params = new RequestParams();
		// The key comes from puser, the sender id supplied by the caller, and no "userid" field is
		// sent; msgid ties the reply to an existing message.
		params.put("key", new KeyUtils().getKey(puser));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("msgid", msgid);
		params.put("puser", puser);
		params.put("guser", guser);
		params.put("content", content);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(POST_MESSAGE_REPLY, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// Reply results go through postNoticReplyDataParse, which
							// postNoticReadStatus also uses.
							PostModultDataParse.postNoticReplyDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/*
	 * 回复作业点赞
	 */
	public static void postWorkReply(final ZBApplication app, final String wid, final String pid,
			final String puser, final String guser, final String content, final String isopen,
			final DataParserComplete complete) {
		// 回复作业点赞
		RequestParams params = new RequestParams();
		// As in postNoticReply, the key is derived from the caller's puser rather than the
		// logged-in user; wid, pid and isopen are sent as given strings.
		params.put("key", new KeyUtils().getKey(puser));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("wid", wid);
		params.put("pid", pid);
		params.put("puser", puser);
		params.put("guser", guser);
		params.put("content", content);
		params.put("isopen", isopen);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(POST_WORK_REPLY, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// Parsed by postWorkReplyDataParse, which no other method here uses.
							PostModultDataParse.postWorkReplyDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/*
	 * 申诉已读
	 */
	public static void postNoticReadStatus(final ZBApplication app, final String msgid,
			 final DataParserComplete complete) {
		// Only the message id plus the user's own identity are sent; unlike the reply methods, the
		// key uses the logged-in user's id.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("userid", app.getUser_2().getUserid());
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("msgid", msgid);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(NOTICE_READ_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// The read receipt reuses postNoticReplyDataParse, so callers get the
							// same success and failure shape as for a reply.
							PostModultDataParse.postNoticReplyDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}
	/**
	 * 学生提交作业
	 * 
	 * @param app
	 *            zube application
	 * @param wid
	 *            作业id
	 * @param content
	 *            内容
	 * @param files
	 *            文件列表
	 * @param complete
	 *            DataParserComplete
	 */
	public static void postStudentNewWork(final ZBApplication app, final String wid,
			final String content, final JSONArray files,
			final DataParserComplete complete) {

		// Same JSON-body scheme as postNewWork, but the submission is tied to the homework id wid
		// instead of tid and sid, and it is posted to s/work/exe/.
		Map<String, Object> pramMap = new HashMap<String, Object>();
		pramMap.put("code", app.getUser_2().getSchoolCode());
		pramMap.put("uid", app.getUser_2().getUserid());
		pramMap.put("wid", wid);
		pramMap.put("content", content);
		pramMap.put("key",
				new KeyUtils().getKey(app.getUser_2().getUserid()));
		pramMap.put("file", files);
		
		// All six entries, including the nested file array, end up in one JSON string sent under
		// "json", with "v" kept separate as in postNewWork.
		String string = new JSONObject(pramMap).toString();
		RequestParams params = new RequestParams();
		params.put("json", string);
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("postStudentNewWork", "params = " + params.toString());
		
		JsonHttpRequestEngine.httpPost(STUDENT_WORK_EXE_PATH, params,
				new RequestResponseComplete() {
					
					@Override
					public void response(int code, Object data) {
						if (data != null && data instanceof JSONObject) {
							// Student submissions are parsed like teacher posts, through
							// postNewWorkDataParse.
							PostModultDataParse.postNewWorkDataParse(
									(JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}
}
