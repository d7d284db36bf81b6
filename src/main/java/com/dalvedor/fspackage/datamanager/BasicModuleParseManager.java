/*
 * Requests exam, score, term, comment, performance and reply data over HTTP GET and passes each
 * JSON reply to the matching BasicModuleDataParse method. Every public static method reads the
 * signed-in user from the application's getUser_2() and fills a RequestParams with a key from
 * KeyUtils, the school code, request-specific ids and the app version name. It then calls
 * JsonHttpRequestEngine.httpGet with one of the path constants below. The anonymous callback
 * parses a JSONObject reply into the caller's list, map or listener, or reports
 * parserCompleteFail(-1). Collections and the application are captured by that callback, which is
 * why those parameters are final.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BasicModuleDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BasicModuleParseManager {
	/**
	 * Each path ends with '?', and the two log calls in this class write the path followed
	 * directly by params.toString(), so no separator is added between them.
	 */
	public static final String EXAM_LIST_PATH = "exam/elist?";
	public static final String CLASS_MARK_PATH = "exam/clist?";
	public static final String PERFO_LIST_PATH = "per/clist?";
	public static final String STUDENT_EXAM_PATH = "exam/emlist?";
	/**
	 * Despite its name, this path is the one studentExamList requests; studentScoreList uses
	 * STUDENT_EXAM_PATH instead.
	 */
	public static final String Term_PATH = "exam/year?";
	public static final String WORK_REPLY_List_PATH = "work/replylist?";
	public static final String NOTIC_REPLY_List_PATH = "message/replylist?";
	public static final String NOTIC_REPLY_COUNT_PATH = "message/count?";
	/***
	 * 我的结束评语
	 */
	public static final String OVER_COMMENT_PATH = "comment/elist?";
	
	/***
	 * 学生评语
	 */
	public static final String MYCOMMENT_LIST_PATH = "comment/slist?";
	
	/***
	 * 老师的评语
	 */
	public static final String COMMENT_LIST_PATH = "comment/tlist?";
	/***
	 * 获取考试列表
	 * 
	 * @param examList
	 *            ( List )
	 * @param examName
	 *            ( List )
	 * @param listener
	 */
	public static void examList(ZBApplication application,final List examList,
			final List examName, final DataParserComplete listener) {
		// The key is computed from the same user id that is also sent as userid, so both must come
		// from the one getUser_2() result.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		// usertype is always the literal "0" here, whatever the user's actual type; workReplyList,
		// by contrast, sends getUserType().
		params.put("usertype", "0");
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(EXAM_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// Only a JSONObject reaches the parser; null or any other type, such as an
						// array reply, fails with code -1, and stateCode is ignored in every
						// callback of this class.
						if (data != null && data instanceof JSONObject) {
							// examListDataParse receives both caller lists and fills them from
							// this object; it, not this class, decides when the listener succeeds.
							JSONObject response = (JSONObject) data;
							// 数据解析

							BasicModuleDataParse.examListDataParse(examList,
									examName, response, listener);

						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});

	}

	
	
	/***
	 * 结束评语
	 * 
	 * @param cid
	 * @param listener
	 */
	public static void loadEndCommentStudent(ZBApplication application,String cid,
			final DataParserComplete listener){
		
		// Unlike teachScore, the key here is derived from the user id, while cid is only sent as a
		// plain parameter.
		final RequestParams params = new RequestParams();
		params.put("key",
				new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("cid", cid);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		
		
		JsonHttpRequestEngine.httpGet(OVER_COMMENT_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// A non-JSONObject reply is reported as parserCompleteFail(-1); a
						// JSONObject is handed to endCommentStudentDataParse, which reports
						// through the listener.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.endCommentStudentDataParse(response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
		
	}
	
	/**
	 * Builds the reply-count request for one notice; no user id is sent, and the key is computed
	 * from msgid, so the count depends only on msgid and school code.
	 */
	public static void noticReplyCount(ZBApplication application,String msgid,final DataParserComplete listener){
		final RequestParams params = new RequestParams();
		params.put("key",
				new KeyUtils().getKey(msgid)); // 加密用msgid
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("msgid", msgid);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(NOTIC_REPLY_COUNT_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// The parsed count is delivered only through the listener; no caller
						// collection is involved.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.noticReplyCountDataParse(response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	/****
	 * 公告回复列表接口
	 * 
	 * @param msgid
	 * @param listener
	 */
	public static void noticReplyList(ZBApplication application,String msgid, final String page,
			final DataParserComplete listener) {
		// The page argument is passed through as a string with no range check; the user id is sent
		// under the name uid rather than userid, and the key again comes from msgid.
		final RequestParams params = new RequestParams();
		params.put("key",
				new KeyUtils().getKey(msgid)); // 加密用msgid
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("uid", application.getUser_2().getUserid());
		params.put("msgid", msgid);
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		// Logs the assembled query at error level before sending; the host in this message is
		// literal text inside the log call, not read from the request engine.
		ZBLog.e("noticReplyList", "url=http://203.0.113.1:81/"
				+ NOTIC_REPLY_List_PATH + params.toString());

		JsonHttpRequestEngine.httpGet(NOTIC_REPLY_List_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// noticReplyListDataParse gets only the response and listener, so any
						// reply items reach the caller through the listener rather than a
						// passed-in list.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse
									.noticReplyListDataParse(response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});

	}

	/****
	 * 老师绩效评分列表
	 * 
	 * @param page
	 * @param listener
	 */
	public static void perfList(ZBApplication application,String page,
			final List performanceList, final DataParserComplete listener) {
		// Fetches one page of performance scores; performanceList is captured by the callback and
		// filled by perfDataParse when the reply arrives.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(PERFO_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// Failure path mirrors the other methods: anything but a JSONObject yields
						// parserCompleteFail(-1) without touching performanceList.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.perfDataParse(
									performanceList, response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/***
	 * 获取学生的评语列表
	 * 
	 * @param page
	 * @param listener
	 */
	public static void studentComment(final ZBApplication application,String page,
			final List commentStudents, final DataParserComplete listener) {
		// application is final because the callback passes it on to studentCommentDataParse along
		// with the caller's commentStudents list.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(MYCOMMENT_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.studentCommentDataParse(application,
									commentStudents, response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/****
	 * 学生学期列表
	 * 
	 * @param listener
	 */
	public static void studentExamList(final ZBApplication application,final List examData,
			final List termData, final DataParserComplete listener) {
		// Requests Term_PATH with the user id sent as sid and no page, so the whole term list
		// comes back in one reply.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("sid", application.getUser_2().getUserid());
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(Term_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// studentExamListDataParse fills both examData and termData from the same
						// response object.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.studentExamListDataParse(
									examData, termData, response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/***
	 * 学生的成绩列表
	 * 
	 * @param yid
	 * @param listener
	 */
	public static void studentScoreList(ZBApplication application,String yid,
			final HashMap scoreData, final DataParserComplete listener) {
		// yid selects which term's scores are requested; the user id is sent as sid, matching
		// studentExamList.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("yid", yid);
		params.put("sid", application.getUser_2().getUserid());
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(STUDENT_EXAM_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// Scores are written into the caller's HashMap by
						// studentScoreListDataParse rather than into a list.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.studentScoreListDataParse(
									scoreData, response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/***
	 * 老师的阅卷列表
	 * 
	 * @param listener
	 */
	public static void teachScore(final ZBApplication application,final String examid,
			final String classid, final List scoreList,
			final DataParserComplete listener) {
		// No user id is sent here; examid and classid are final because the callback forwards them
		// to teachScoreDataParse.
		final RequestParams params = new RequestParams();
		// The key is computed from classid instead of the user id, so the same classid appears
		// both as cid and as the key's input.
		params.put("key", new KeyUtils().getKey(classid)); // 此处有差异，需要用cid加密
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("exid", examid);
		params.put("cid", classid);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(CLASS_MARK_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// teachScoreDataParse receives the application, both ids and scoreList, so
						// the parser knows which exam and class the rows belong to.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.teachScoreDataParse(application,
									examid, classid, scoreList, response,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/***
	 * 老师评语列表
	 * 
	 * @param page
	 * @param listener
	 */
	public static void teacherComment(final ZBApplication application,String page,
			final List commentTeachers, final DataParserComplete listener) {
		// Same request shape as studentComment but against COMMENT_LIST_PATH; the results go into
		// commentTeachers.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(COMMENT_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// On a JSONObject reply, teacherCommentDataParse gets the application
						// together with the list; any other reply fails with -1.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse.teacherCommentDataParse(application,
									commentTeachers, response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/***
	 * 作业回复列表
	 * 
	 * @param wid
	 * @param page
	 * @param listener
	 */
	public static void workReplyList(ZBApplication application,String wid, final String page,
			final DataParserComplete listener) {
		// Reply list for one piece of work, paged by the string page; the key is derived from the
		// user id, as in most methods here.
		final RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("uid", application.getUser_2().getUserid());
		// getUserType() is turned into a string by concatenating "", for example a type of 1 is
		// sent as "1", since the params are put as strings.
		params.put("utype", application.getUser_2().getUserType()+"");  
		params.put("wid", wid);
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

		// Same diagnostic logging as noticReplyList: literal host text plus this path and the
		// query built above.
		ZBLog.e("workReplyList", "url=http://203.0.113.1:81/"
				+ WORK_REPLY_List_PATH + params.toString());

		JsonHttpRequestEngine.httpGet(WORK_REPLY_List_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int stateCode, Object data) {
						// workReplyListDataParse, like the notice reply parser, reports results
						// only through the listener.
						if (data != null && data instanceof JSONObject) {
							JSONObject response = (JSONObject) data;
							// 数据解析
							BasicModuleDataParse
									.workReplyListDataParse(response, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});

	}
}
