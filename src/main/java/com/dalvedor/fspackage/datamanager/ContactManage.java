/*
 * Fetches the student and teacher contact lists for the current user's school over GET. Replies
 * that are a JSONObject go to ContactDataParser together with the caller's list and completion
 * callback. Any other reply, including null, is reported as -1. The caller's date and deldate
 * values go out unchanged as query parameters.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.ContactDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

import java.util.List;

public class ContactManage {

	public static final String STUDENT_CONTACT_LIST_PATH = "contact/student?";
	public static final String TEACHER_CONTACT_LIST_PATH = "contact/teacher?";
	/**
	 * The key is built from the user id, and the user id is sent as "id". The teacherlist
	 * reference goes to the parser as given and is not read here.
	 */
	public static void loadStudentContactList(final ZBApplication application,final List teacherlist, String date, String deldate, final DataParserComplete complete) {
		RequestParams p = new RequestParams();
		p.put("key",new KeyUtils().getKey(application.getUser().getUserid()));
		p.put("code", application.getUser().getSchoolCode());
		p.put("id", application.getUser().getUserid());
		p.put("date", date);
		p.put("deldate", deldate);
		p.put("v",VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(STUDENT_CONTACT_LIST_PATH,p,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object responseObject) {
				// The instanceof test already rejects null, so a missing reply takes the -1 path.
				if(responseObject != null && responseObject instanceof JSONObject){
					JSONObject jsonObject = (JSONObject) responseObject;
					ContactDataParser.studentContactDataParse(application,teacherlist,jsonObject, complete);
				}else{
					complete.parserCompleteFail(-1);
				}
			}});
	}

	/**
	 * Unlike the student list, the key is built from the school code, and no user id is sent.
	 */
	public static void loadTeacherContactList(final ZBApplication application,final List teacherlist, String date, String deldate, final DataParserComplete complete) {	
		RequestParams p = new RequestParams();
		p.put("key",new KeyUtils().getKey(application.getUser().getSchoolCode()));
		p.put("code", application.getUser().getSchoolCode());
		p.put("date", date);
		p.put("deldate", deldate);
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(TEACHER_CONTACT_LIST_PATH,p,new RequestResponseComplete(){
			@Override
			public void response(int statusCode, Object responseObject) {
				// The same rule holds here: only a JSONObject reply is parsed, and anything else
				// reports -1.
				if(responseObject != null && responseObject instanceof JSONObject){
					JSONObject jsonObject = (JSONObject) responseObject;
					ContactDataParser.teacherContactDataParse(application,teacherlist, jsonObject, complete);
				}else{
					complete.parserCompleteFail(-1);
				}
			}});

	}
}
