/*
 * Requests attendance, homework, received and sent notices, and class student lists, then passes
 * each JSON reply to a ModuleDataParse method. That method gets the caller's map or list and the
 * listener, or the listener gets -1 when the reply is not a JSONObject. Most requests are scoped
 * to the user through key, code and userid. The two student-list requests are scoped to the class
 * instead, through a key built from the class id. Attendance and homework pick a teacher or
 * student endpoint from application.isTeacher(). loadClassStudent and loadWork read stored newest
 * and deletion dates from ConfigFileUtils under the user id, and substitute a fixed default when
 * the stored deletion date is empty. loadWork's later pages are keyed from the earliest key
 * already held in the caller's map.
 */
package com.dalvedor.fspackage.datamanager;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.BasicDataParse;
import com.dalvedor.fspackage.dataparse.ModuleDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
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
	 * The tag is taken from BasicDataParse, so log lines from this class appear under that class's
	 * name.
	 */
	private static final String TAG = BasicDataParse.class.getName();
	/*
	 * 获取作业信息列表（老师）
	 */
	public static final String NEW_WORK_LIST_PATH = "work/teacher?";
	/*
	 * 获取家长作业信息列表
	 */
	public static final String NEW_STUDENT_WORK_LIST_PATH = "work/student?";

	/*
	 * 获取考勤信息列表（老师）
	 */
	public static final String NEW_ATT_LIST_PATH = "att/teacher?";

	/*
	 * 获取通知列表
	 */
	public static final String NEW_NOTICE_LIST_PATH = "message/nindex?";
	/*
	 * 获取已发的通知列表
	 */
	public static final String SEND_MESSAGE_LIST_PATH = "message/nlist?";
	/*
	 * 获取学校通讯录老师
	 */
	public static final String NEW_SCHOOL_CONTACT_LIST_PATH = "contact/teacher?";

	/*
	 * 获取班级学生列表
	 */
	public static final String STUDENT_LIST_PATH = "common/cslist?";
	/*
	 * 按更新时间获取班级学生列表
	 */
	public static final String NEW_CLASS_STUDENT_PATH = "common/nstu?";

	/*
	 * 获取考勤信息列表（学生）
	 */
	public static final String NEW_STUDENT_ATT_LIST_PATH = "att/student?";
	/*
	 * 获取考勤信息列表
	 * code	学校编码
	 * key	 
	 * userid	用户ID
	 * date	最新时间
	 * deldate	删除时间
	 * page	页码
	 */
	public static void loadAttence(final ZBApplication application,String date,final String deldate,
			final String page,final HashMap entities, final DataParserComplete listener){
		// Here date, deldate and page come from the caller; this method reads nothing from stored
		// config.
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("date",date);
		params.put("deldate",deldate);
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		String url = "";
		// Teachers get the teacher attendance path and every other user the student path, while
		// the parameters stay the same.
		if(application.isTeacher()){
			url = NEW_ATT_LIST_PATH;
		}else{
			url = NEW_STUDENT_ATT_LIST_PATH;
		}
		JsonHttpRequestEngine.httpGet(url, params, new RequestResponseComplete() {
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							// The caller's map and page are forwarded so the parser can fill or
							// update that map for the requested page.
							ModuleDataParse.attenceListDataParse(application,page, entities, (JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	/*
	 * 获取班级学生列表，按本地保存的更新时间和删除时间请求
	 * 
	 * code	学校编码
	 * key	 
	 * id	班级ID
	 * date	最新时间
	 * deldate	删除时间
	 */
	public static void loadClassStudent(final ZBApplication application,final String classid,final String classname,
			final DataParserComplete listener){
		// Config keys are prefixed with the class id, so each class keeps its own pair of dates;
		// class "12" reads "12stulistNewestDate". getConfigInfo must not return null, since
		// length() is called on both results.
		String newestData = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), classid+"stulistNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), classid+"stulistDelDate");
		// An empty stored newest date is sent as an empty string.
		if (newestData.length() == 0) {
			newestData = "";
		}
		// An empty stored deletion date is replaced by a fixed default date string before the
		// request is built.
		if (delDate.length() == 0) {
			delDate = "1900-01-01";
		}
		RequestParams params = new RequestParams();
		// The key is derived from the class id rather than the user id, and this request carries
		// no userid at all.
		params.put("key", new KeyUtils().getKey(classid));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("id", classid);
		params.put("date",newestData);
		params.put("deldate",delDate);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		String url = NEW_CLASS_STUDENT_PATH;  
		JsonHttpRequestEngine.httpGet(url, params, new RequestResponseComplete() {
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							ModuleDataParse.loadClassStudentDataParse(application,classid,classname, (JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	/*
	 * 获取通知列表
	 * code	 
	 * key	 
	 * userid	用户ID
	 * page	页码
	 * date	最新时间
	 * deldate	删除时间
	 */
	public static void loadNotic(final ZBApplication application,String date,final String deldate,
			final String page,final  List entities, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("userid", application.getUser_2().getUserid());
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("page", page);
		params.put("date", date);
		params.put("deldate", deldate);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		String url = "";
			// Notices use one path for every role; there is no teacher or student split as in
			// attendance.
			url = NEW_NOTICE_LIST_PATH;
		JsonHttpRequestEngine.httpGet(url, params, new RequestResponseComplete() {
			@Override
			public void response(int ret, Object data) {
				if (data != null && data instanceof JSONObject) {
					ModuleDataParse.noticDataParse(application,page, entities, (JSONObject)data, listener);
				}else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	/*
	 * 获取已发的通知列表
	 * code	 
	 * key	 
	 * userid	用户ID
	 * page	页码
	 * date	最新时间
	 * deldate	删除时间
	 */
	public static void loadSendNotic(final ZBApplication application,String date,final String deldate,
			final String page,final List entities, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("userid", application.getUser_2().getUserid());
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("page", page);
		params.put("date", date);
		params.put("deldate", deldate);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		String url = "";
			// Sent notices also use a single path, and the parser receives the caller's list to
			// fill.
			url = SEND_MESSAGE_LIST_PATH;
		JsonHttpRequestEngine.httpGet(url, params, new RequestResponseComplete() {
			@Override
			public void response(int ret, Object data) {
				if (data != null && data instanceof JSONObject) {
					ModuleDataParse.sendNoticDataParse(application,page, entities, (JSONObject)data, listener);
				}else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}

	/*
	 * 获取班级学生列表
	 * code	学校编码
	 * key	 
	 * id	班级ID
	 */
	public static void loadStudentList(final ZBApplication application,final String classid,final String classname,
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// This request is class-scoped like loadClassStudent but sends no date or deldate.
		params.put("key", new KeyUtils().getKey(classid));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("id", classid);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(STUDENT_LIST_PATH, params, new RequestResponseComplete() {
			@Override
			public void response(int ret, Object data) {
				if (data != null && data instanceof JSONObject) {
					ModuleDataParse.loadStudentListDataParse(application,classid,classname, (JSONObject)data, listener);
				}else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/*
	 * 获取作业列表（老师，家长）
	 * 
	 * 第一页使用本地保存的最新时间，其他页使用已有数据中最早的时间
	 * 
	 * key	code	学校编码	userid	用户ID	date	最新时间	deldate	删除时间	page	页码
	 */
	public static void loadWork(final ZBApplication application,final Context context, final String page,
			final HashMap papercentities, final DataParserComplete listener){
		final String newestData;
		int i=0;
		// Page "1" is matched ignoring case, and page must be non-null or this call throws. Only
		// the first page uses the stored newest date.
		if (page.equalsIgnoreCase("1")) {
			newestData = ConfigFileUtils.getConfigInfo(context, application.getUser_2().getUserid(), "workNewestDate");
		}else {
			// Map keys are cast to String, so any other key type fails with ClassCastException.
			List<Map.Entry> objectlist = 
					new ArrayList<Map.Entry>(papercentities.entrySet());
			String temp=null ;
			// With an empty map no request is sent and the listener is never called, so the caller
			// gets no callback.
			if (objectlist.size() <= 0) {
				return ;
			}else {
				temp = (String) objectlist.get(0).getKey();
			}
			// A linear scan keeps the lexicographically smallest key. The order is by characters,
			// so "10" sorts before "9".
			while (i < objectlist.size()) {
				String compareData = (String) objectlist.get(i).getKey();
				if (compareData.compareTo(temp) <0) {
					temp = compareData;
				}
				i++;
			}
			// 取已有数据中最早的时间
			newestData = temp;
		}
		// The deletion date always comes from config, whatever the page.
		String delDate = ConfigFileUtils.getConfigInfo(context, application.getUser_2().getUserid(), "workDelDate");
		String newestDataTemp = "";
		String delDateTemp = "";
		// Both branches leave newestDataTemp equal to newestData.
		if (newestData.length() == 0) {
			newestDataTemp = "";
		}else {
			newestDataTemp  = newestData;
		}
		if (delDate.length() == 0) {
			// An empty stored deletion date falls back to the same fixed default used for class
			// student lists.
			delDateTemp  = "1900-01-01";
		}else {
			delDateTemp = delDate;
		}
		// Both dates are logged at error level on every call.
		ZBLog.e(TAG, "newestData= "+newestDataTemp);
		ZBLog.e(TAG, "delDate= "+delDateTemp);
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("date",newestDataTemp);
		params.put("deldate",delDateTemp);
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		String url = "";
		if (application.isTeacher()) {
			url = ModuleParseManager.NEW_WORK_LIST_PATH;
		}else {
			url = ModuleParseManager.NEW_STUDENT_WORK_LIST_PATH;
		}
		JsonHttpRequestEngine.httpGet(url, params, new RequestResponseComplete() {
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							// The context, page and caller's map are forwarded so the parser can
							// merge this page into the map.
							ModuleDataParse.workListDataParse(application,context,page, papercentities, (JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
	
	
}
