/*
 * Requests school-module data from the relative paths below: exam and score lists, performance
 * pages, teacher, student and end-of-term comments, and reply counts and lists for messages and
 * work items. Each method reads the logged-in user from app.getUser_2(), fills RequestParams with
 * a KeyUtils key, the school code and the app version name, and calls
 * JsonHttpRequestEngine.httpGet. Its callback hands a JSONObject reply to the matching
 * BasicModuleDataParse method together with any caller-supplied list or map, and reports -1 to the
 * listener for anything else. Results reach the caller only through that callback, never as a
 * return value.
 */
package com.dalvedor.fspackage.api.manager;

import com.dalvedor.fspackage.app.URLS;
import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BasicModuleDataParse;
import com.dalvedor.fspackage.entity.Comment_Student;
import com.dalvedor.fspackage.entity.Comment_Teacher;
import com.dalvedor.fspackage.entity.Exam;
import com.dalvedor.fspackage.entity.Performance;
import com.dalvedor.fspackage.entity.Score;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BasicModuleParseManager {
	/**
	 * Paths here have no leading slash and end with "?", ready for the encoded parameters to
	 * follow.
	 */
	public static final String EXAM_LIST_PATH = "exam/elist?";// 有成绩的考试列表
	public static final String CLASS_MARK_PATH = "exam/clist?";// 某次考试全班成绩列表
	public static final String Term_PATH = "exam/year?";// 学生端考试学期列表
	public static final String STUDENT_EXAM_PATH = "exam/emlist?";// 学生端某个学期的考试列表
	public static final String PERFO_LIST_PATH = "per/clist?";// 劳动表现
	public static final String COMMENT_LIST_PATH = "comment/tlist?";// 班主任评语列表
	public static final String MYCOMMENT_LIST_PATH = "comment/slist?";// 学生端评语列表
	public static final String OVER_COMMENT_PATH = "comment/elist?";// 期末循环评语查看
	public static final String NOTIC_REPLY_COUNT_PATH = "message/count?";//通知回复接口
	public static final String NOTIC_REPLY_List_PATH = "message/replylist?";//通知回复列表接口
	public static final String WORK_REPLY_List_PATH = "work/replylist?";//作业回复列表接口
	// 有成绩的考试列表
	public static void examList(final ZBApplication app,
			final List<Exam> examlist, final List<String> examname,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		// The key input varies by method: most use the user id, but teachScore uses the class id
		// and the two message-reply methods use msgid, so the key always matches the id being
		// queried.
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// usertype is always sent as the fixed string "0" for this list.
		params.put("usertype", "0");
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(EXAM_LIST_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							// examlist and examname are captured by the callback and handed to the
							// parser, so the caller must keep these same list objects and read
							// them only after the listener fires.
							BasicModuleDataParse.examListDataParse(examlist,
									examname, (JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 教师端首页某次考试班级成绩
	public static void teachScore(final ZBApplication app, final String examid,
			final String classid, final List<Score> scoreList,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		// Keyed on classid rather than the user id; the user appears only through the school code.
		params.put("key", new KeyUtils().getKey(classid));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("exid", examid);
		params.put("cid", classid);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(CLASS_MARK_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							// This parser receives app, examid and classid as well as the list and
							// the JSON, the widest argument set in this class.
							BasicModuleDataParse.teachScoreDataParse(
									app, examid, classid, scoreList,
									(JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 学生端考试学期列表
	public static void studentExamList(final ZBApplication app,
			final List<Exam> examdata, final List<String> termdata,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		// The student id is sent as "sid" and is the logged-in user's own id, so this request
		// always fetches the current user's terms.
		params.put("sid", app.getUser_2().getUserid());
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(Term_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							BasicModuleDataParse.studentExamListDataParse(
									examdata, termdata, (JSONObject) obj,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 学生端成绩查询
	public static void studentScoreList(final ZBApplication app,
			final String examid,
			final HashMap<String, ArrayList<Map<String, String>>> scoreData,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		// The examid argument goes out under the name "yid", together with the current user as
		// "sid".
		params.put("yid", examid);
		params.put("sid", app.getUser_2().getUserid());
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(STUDENT_EXAM_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							// scoreData maps a string to a list of string maps; it is handed to
							// the parser as the same object the caller passed in.
							BasicModuleDataParse.studentScoreListDataParse(
									scoreData, (JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 劳动表现
	public static void perfList(final ZBApplication app, final String page,
			final List<Performance> performanceList,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// page is forwarded as text, so callers format the page number themselves, for example "1"
		// for the first page.
		params.put("page", page);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(PERFO_LIST_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							BasicModuleDataParse.perfDataParse(
									performanceList, (JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 班主任评语查看
	public static void teacherComment(final ZBApplication app,
			final String page, final List<Comment_Teacher> comment_Teachers,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		params.put("page", page);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(COMMENT_LIST_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							// app is given to the parser along with comment_Teachers, unlike the
							// list methods that pass only the JSON.
							BasicModuleDataParse.teacherCommentDataParse(
									app, comment_Teachers, (JSONObject) obj,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 学生端评语查看
	public static void studentComment(final ZBApplication app,
			final String page, final List<Comment_Student> comment_Students,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		params.put("page", page);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(MYCOMMENT_LIST_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							// Same request shape as teacherComment; only the path and the parser
							// differ.
							BasicModuleDataParse.studentCommentDataParse(
									app, comment_Students, (JSONObject) obj,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	// 获取通知评论数
	public static void noticReplyCount(final ZBApplication app,
			final String msgid, final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		// The reply count is keyed on msgid and sends no user id.
		params.put("key", new KeyUtils().getKey(msgid));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("msgid", msgid);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(NOTIC_REPLY_COUNT_PATH, params,new RequestResponseComplete() {
			@Override
			public void response(int state, Object obj) {
				if (obj != null && obj instanceof JSONObject) {
					BasicModuleDataParse.noticReplyCountDataParse(
							(JSONObject) obj, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}

	// 获取通知评论列表
	public static void noticReplyList(final ZBApplication app,
			final String msgid, final String page,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(msgid));
		params.put("code", app.getUser_2().getSchoolCode());
		// The user id travels as "uid" here, while the key is still derived from msgid.
		params.put("uid", app.getUser_2().getUserid());
		params.put("msgid", msgid);
		params.put("page", page);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		ZBLog.e("noticReplyList", "url=http://" + URLS.HOST + ":81/message/replylist?" + params.toString());
		JsonHttpRequestEngine.httpGet(NOTIC_REPLY_List_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							BasicModuleDataParse.noticReplyListDataParse(
									(JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	
	// 获取作业评论列表
	public static void workReplyList(final ZBApplication app,
			final String wid, final String page,
			final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("uid", app.getUser_2().getUserid());
		// getUserType() is turned into text by appending "", so a type of 1 is sent as "1".
		params.put("utype", app.getUser_2().getUserType()+"");
		params.put("wid", wid);
		params.put("page", page);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		// Like the message-reply log above, this address is written out in full rather than built
		// from WORK_REPLY_List_PATH.
		ZBLog.e("workReplyList", "url=http://" + URLS.HOST + ":81/work/replylist?" + params.toString());
		JsonHttpRequestEngine.httpGet(WORK_REPLY_List_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int state, Object obj) {
						if (obj != null && obj instanceof JSONObject) {
							BasicModuleDataParse.workReplyListDataParse(
									(JSONObject) obj, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}


	// 期末循环评语查看(老师点任意一个班级的的学生)
	public static void loadEndCommentStudent(final ZBApplication app,
			final String classid, final DataParserComplete listener) {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// The class id is sent as "cid" while the key comes from the user id, unlike teachScore,
		// which keys on the class id.
		params.put("cid", classid);
		params.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(OVER_COMMENT_PATH, params,new RequestResponseComplete() {
			@Override
			public void response(int state, Object obj) {
				if (obj != null && obj instanceof JSONObject) {
					BasicModuleDataParse.endCommentStudentDataParse(
							(JSONObject) obj, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
}
