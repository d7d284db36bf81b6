/*
 * Parses JSON replies to login, logout, profile, app-update and password requests and reports each
 * result through a DataParserComplete callback. Every method reads the integer 'msg' field first.
 * Only when that field equals Constant.RESPONSE_STATUS_SUCESS does it read 'data' and build a
 * result: a User, a HashMap, a UserBasicInfo, an ApkEntity or a status code. Any other value goes
 * to parserCompleteFail unchanged. A JSONException from a missing or mistyped field becomes
 * failure code -2 and is logged under TAG. userinfoDataParse also rewrites the current user's rows
 * in the 'userinfo' table through zbApplication.helper.
 */
package com.dalvedor.fspackage.dataparse;

import android.content.ContentValues;
import android.content.Context;

import com.dalvedor.chat.asmack.extensions.CreateRoomIQ;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.ApkEntity;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.entity.UserBasicInfo;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求的基本数据解析
 */
public class BasicDataParse {

	/**
	 * Log tag for every catch block below: the fully qualified class name.
	 */
	private static final String TAG = BasicDataParse.class.getName();

	/**
	 * 登录 -- 解析数据
	 */
	public static void loginDataParser(Context context,
			String loginName, JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("loginDataParser", temObject.toString());
			// Here the status key is 'msg', not the 'response' key used by the push-setting
			// parsers.
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				User user = new User();
				JSONObject data = (JSONObject) temObject.get("data");
				user.setSchoolCode(data.getString("code"));
				user.setUserid(data.getString("userid"));
				user.setUsername(data.getString("username"));
				String schooname = data.getString("schoolname");
				// An empty school name is replaced by a fixed default label, so the stored name is
				// never empty. A missing key still throws and fails with -2.
				if (schooname.equals("")) {
					schooname = "家校互动";
				}
				user.setSchoolname(schooname);
				user.setUserType(data.getInt("usertype"));
				user.setLoginName(data.getString("logincode"));
				user.setRoles(data.getString("rolelist"));
				// A User reaches the callback only when every field above was present. The first
				// missing one jumps to the catch, and no partial User is delivered.
				parserComplete.parserCompleteSuccess(user);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// 退出登陆
	public static void outLoginDataParse(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("bindUserFlagDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				// Success reports the success constant itself; no data from the reply is passed
				// on.
				parserComplete
						.parserCompleteSuccess(Constant.RESPONSE_STATUS_SUCESS);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// 个人中心班级信息请求
	public static void userinfoDataParse(ZBApplication zbApplication,
			JSONObject temObject, DataParserComplete parserComplete) {
		try {
			ZBLog.e("userinfoDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				// data1 is never filled, so the success callback receives an empty list; the class
				// rows are written to the database instead.
				ArrayList<CreateRoomIQ> data1 = new ArrayList<CreateRoomIQ>();
				JSONObject data = temObject.getJSONObject("data");
				String realname = data.getString("username");
				String sex = data.getString("sex");
				String logincode = data.getString("logincode");
				String mobile = data.getString("mobile");
				int usertype = data.getInt("usertype");
				// classlist is fetched before the delete, so a reply without it fails with -2 and
				// leaves the stored rows untouched.
				JSONArray classlist = data.getJSONArray("classlist");
				// 删除sqlilite重复数据
				String delete = "delete from userinfo where userid=\""
						+ zbApplication.getUser_2().getUserid() + "\"";
				// Existing rows for the current user are removed first so the loop replaces them
				// instead of adding to them. If an element in the loop throws, the deletion and
				// any rows already inserted remain, and the failure is still -2.
				zbApplication.helper.delete(delete);
				for (int i = 0; i < classlist.length(); i++) {
					JSONObject data2 = classlist.getJSONObject(i);
					String classid = data2.getString("classid");
					String classname = data2.getString("classname");
					// One row is written per class, repeating the user's personal fields in each.
					// userid and schoolcode come from zbApplication.getUser_2(), not from the
					// reply. An empty classlist leaves no rows for the user.
					ContentValues cValues = new ContentValues();
					cValues.put("userid", zbApplication.getUser_2().getUserid());
					cValues.put("schoolcode", zbApplication.getUser_2()
							.getSchoolCode());
					cValues.put("realname", realname);
					cValues.put("sex", sex);
					cValues.put("usertype", usertype);
					cValues.put("classid", classid);
					cValues.put("logincode", logincode);
					cValues.put("mobile", mobile);
					cValues.put("classname", classname);
					zbApplication.helper.insert("userinfo", cValues);
					ZBLog.e(TAG, "插入用户个人中心信息");
				}
				parserComplete.parserCompleteSuccess(data1);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// 个人信息获取
	public static void basicUserinfoDataParse(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("basicUserinfoDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				HashMap<String, String> reHashMap = new HashMap<String, String>();
				String classid = "";
				String classname = "";
				JSONObject data = temObject.getJSONObject("data");
				String realname = data.getString("username");
				String sex = data.getString("sex");
				String logincode = data.getString("logincode");
				String mobile = data.getString("mobile");
				JSONArray classlist = data.getJSONArray("classlist");
				// Each pass overwrites classid and classname, so only the last class survives. For
				// classes [A, B] the map holds B's id and name; an empty list leaves both as empty
				// strings.
				for (int i = 0; i < classlist.length(); i++) {
					JSONObject data2 = classlist.getJSONObject(i);
					String id = data2.getString("classid");
					String name = data2.getString("classname");
					classid = id;
					classname = name;
				}
				// When JudgeConstancUtils.isEmpty accepts the number, a fixed prompt text is
				// stored under 'tempPhone' in its place.
				if (JudgeConstancUtils.isEmpty(mobile)) {
					mobile = "绑定登录手机";
				}
				reHashMap.put("realname", realname);
				reHashMap.put("sex", sex);
				reHashMap.put("logincode", logincode);
				reHashMap.put("tempPhone", mobile);
				reHashMap.put("classstr", classname);
				reHashMap.put("classid", classid);
				parserComplete.parserCompleteSuccess(reHashMap);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// 个人信息获取
	public static void basicUserinfoDataParse2(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("basicUserinfoDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject data = temObject.getJSONObject("data");
				String realname = data.getString("username");
				String sex = data.getString("sex");
				String logincode = data.getString("logincode");
				String mobile = data.getString("mobile");
				int usertype = data.getInt("usertype");
				JSONArray classlist = data.getJSONArray("classlist");
				// Unlike basicUserinfoDataParse, every class is kept as a ClassInfo in reply
				// order. usertype is also required here, and a missing one fails with -2.
				ArrayList<UserBasicInfo.ClassInfo> classs = new ArrayList<UserBasicInfo.ClassInfo>();
				for (int i = 0; i < classlist.length(); i++) {
					JSONObject data2 = classlist.getJSONObject(i);
					String classid = data2.getString("classid");
					String classname = data2.getString("classname");
					UserBasicInfo.ClassInfo classInfo = new UserBasicInfo.ClassInfo(classid, classname);
					classs.add(classInfo);
				}
				UserBasicInfo userinfo = new UserBasicInfo(realname, sex,
						logincode, mobile, usertype, classs);
				parserComplete.parserCompleteSuccess(userinfo);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// application更新
	public static void updateAppDataParse(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("updateAppDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject data = temObject.getJSONObject("data");
				String agentUrl = data.getString("url");
				String content = data.getString("content");
				// The key must be spelled exactly 'filelenght'. The length stays a string and is
				// not parsed.
				String contentlength = data.getString("filelenght");
				int isenforce = data.getInt("isenforce");
				ApkEntity apkEntity = new ApkEntity(agentUrl, content,
						contentlength, isenforce);
				// All four fields are required, so a missing url, content, length or isenforce
				// fails the whole update check with -2.
				parserComplete.parserCompleteSuccess(apkEntity);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}

	}

	// 重设密码
	public static void resetPwdDataParse(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("resetPwdDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				// requestStatus is the success constant at this point; the reply's 'data' is not
				// read.
				parserComplete.parserCompleteSuccess(requestStatus);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	// 更改密码
	public static void updatePwdDataParse(JSONObject temObject,
			DataParserComplete parserComplete) {
		try {
			ZBLog.e("updatePwdDataParse", temObject.toString());
			int requestStatus = temObject.getInt("msg");
			if (requestStatus == Constant.RESPONSE_STATUS_SUCESS) {
				// This has the same shape as resetPwdDataParse: the status alone decides the
				// outcome.
				parserComplete.parserCompleteSuccess(requestStatus);
			} else {
				parserComplete.parserCompleteFail(requestStatus);
			}
		} catch (JSONException e) {
			parserComplete.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}
}
