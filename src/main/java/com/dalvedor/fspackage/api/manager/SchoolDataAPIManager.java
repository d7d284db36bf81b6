/*
 * Downloads contact-list data for the logged-in user in two parts, departments and classes. Both
 * methods send the same GET fields: school code, the user id as "tid", the caller's lastdate as
 * "date", the KeyUtils key and "v". They differ only in path and in which SchoolDataParser method
 * gets the JSONObject reply. Any other reply goes to parserCompleteFail(-1).
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.SchoolDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

/**
 * 通讯录通用Manager
 *
 */
public class SchoolDataAPIManager {
	
	/*定义接口地址路径*/
	private static final String  SCHOOL_DEPT_PATH = "t/contact/deptlist?";
	/**
	 * Both paths are private, so other classes reach these endpoints only through the two methods
	 * below.
	 */
	private static final String  SCHOOL_CLASS_PATH = "t/contact/classlist?";

	/**
	 * 获取通讯录最新数据
	 */
	public static void getSchoolDetpData(final ZBApplication app,String lastdate, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("tid", app.getUser_2().getUserid());
		// lastdate is passed through unchanged; its format is whatever the caller supplies.
		params.put("date", lastdate);
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(SCHOOL_DEPT_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int responseCode, Object dataResponse) {
				if (null != dataResponse && dataResponse instanceof JSONObject) {
					// Unlike the parsers in the other managers, SchoolDataParser also receives
					// app, which gives parsing access to the application object.
					SchoolDataParser.schoolDataParser(app, (JSONObject) dataResponse, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
	/**
	 * 获取教师班级最新信息
	 * @param app
	 * @param lastdate
	 * @param listener
	 */
	public static void getSchoolClassData(final ZBApplication app,String lastdate, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("tid", app.getUser_2().getUserid());
		params.put("date", lastdate);
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpGet(SCHOOL_CLASS_PATH, params, new RequestResponseComplete() {
			
			@Override
			public void response(int responseCode, Object dataResponse) {
				if (null != dataResponse && dataResponse instanceof JSONObject) {
					// The two methods share no state, so the department and class loads can run in
					// either order.
					SchoolDataParser.schoolClassParser(app, (JSONObject) dataResponse, listener);
				} else {
					listener.parserCompleteFail(-1);
				}
			}
		});
	}
	
}
