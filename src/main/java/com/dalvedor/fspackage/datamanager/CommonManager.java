/*
 * Sends the current user's module, device token, avatar, feedback, class, server time and
 * about-panel requests to the server. Replies go through CommonDataParser, and results come back
 * through a DataParserComplete. Most methods copy fields from the application's user into a
 * HashMap. They turn it into one "json" parameter with HashMapToJsonUtils, add the app version as
 * "v", and post it through JsonHttpRequestEngine. The reply callback passes a JSONObject reply to
 * the matching parser method and reports -1 for anything else. Each method is static and shares
 * only the path constants, so call order does not matter. Every method except getServiceSystemTime
 * and loadAboutScan reads application.getUser(), so a user must be set first.
 */
package com.dalvedor.fspackage.datamanager;

import com.dalvedor.fspackage.app.URLS;
import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager.ResponseListener;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.CommonDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.JsonRestClient;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class CommonManager {
	/**
	 * These request paths are relative. Most go to JsonHttpRequestEngine, UPLOAD_USER_HEAD_PATH
	 * goes to JsonRestClient, and GET_USER_HEAD_PATH is appended to URLS.BASE_URL by hand in
	 * getUserAvatar.
	 */
	public static final String MODEL_LIST_PATH = "panel/list?";
	private static final String UPDATE_TOKEN_PATH = "/account/updatedevice?";
	public static final String USERINFO_MODEL_LIST_PATH = "teacher/module?";
	public static final String UPLOAD_USER_HEAD_PATH = "account/upload?";

	private static final String SYSTEM_TIME_PATH = "/common/getdate";

	public static final String CLASS_GET_BY_TEACHER = "/common/getclassbyteacher?";

	public static final String FEEDBACK_PATH = "feedback/index?";

	public static final String GET_USER_HEAD_PATH = "account/photo?";
	public static final String ABOUT_PANEL_PATH = "jxm/panel/about?";

	// 从更新服务器加载模块列表
	public static void loadModel(final ZBApplication application, String key,
			final DataParserComplete complete) {
		// The caller's key argument is sent as "lastdate". The "key" entry is built by
		// UpdateKeyUtils.getAPPKey from the school code, not by KeyUtils as in the other requests.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("code", application.getUser().getSchoolCode());
		paraMap.put("type", application.getUser().getUserType());
		paraMap.put("lastdate", key);
		paraMap.put("key", new UpdateKeyUtils().getAPPKey(application
				.getUser().getSchoolCode()));
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(paraMap));
		String version = VersionUtils.getVersionName(application
				.getApplicationContext());
		params.put("v", version);
		// Unlike the other requests here, this one goes through httpPostUpdate.
		JsonHttpRequestEngine.httpPostUpdate(MODEL_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
						// The instanceof test is false for null too, so a null or non-object reply
						// is reported as failure code -1 and is never parsed.
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) responseObject;
							CommonDataParser.parseModelJsonData(application,
									jsonObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * Builds the same payload as loadModel, but the key comes from KeyUtils over the school code.
	 * It is posted with httpPost to USERINFO_MODEL_LIST_PATH and parsed by
	 * parseUserInfoModelJsonData.
	 */
	public static void loadUserInfoModel(final ZBApplication application, String key,
			final DataParserComplete complete) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("code", application.getUser().getSchoolCode());
		paraMap.put("type", application.getUser().getUserType());
		paraMap.put("lastdate", key);
		paraMap.put("key",
				new KeyUtils().getKey(application.getUser().getSchoolCode()));
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(paraMap));
		String version = VersionUtils.getVersionName(application
				.getApplicationContext());
		params.put("v", version);
		JsonHttpRequestEngine.httpPost(USERINFO_MODEL_LIST_PATH, params,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) responseObject;
							CommonDataParser.parseUserInfoModelJsonData(
									application, jsonObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	public static void postUserDeviceToken(ZBApplication application,
			String userID, DataParserComplete complete) {
		// Reads the stored token from the "UserInfoConfig" section under "DeviceToken";
		// token.length() below needs this to be non-null.
		String token = ConfigFileUtils.getConfigInfo(application,
				"UserInfoConfig", "DeviceToken");
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("code", application.getUser().getSchoolCode());
		// The type is fixed to "0" here, and uid and key use the userID argument rather than the
		// application's user id.
		paraMap.put("type", "0");
		paraMap.put("uid", userID);
		// Both branches put a token entry, so an empty stored token is sent as an empty string
		// rather than left out.
		if (token.length() != 0) {
			paraMap.put("token", token);
		} else {
			paraMap.put("token", "");
		}
		paraMap.put("key", new KeyUtils().getKey(userID));
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(paraMap));
		String version = VersionUtils.getVersionName(application
				.getApplicationContext());
		p.put("v", version);
		// The handler is empty, so the complete argument never gets a callback from this method
		// and the reply is dropped.
		JsonHttpRequestEngine.httpPost(UPDATE_TOKEN_PATH, p,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
					}
				});
	}

	public static void uploadHeadImage(final ZBApplication application,
			String fileUrl, final DataParserComplete complete) {
		// Opens the file before building the payload, so a bad path ends the call before any
		// request fields are read from the user.
		File file = new File(fileUrl);
		// If the file cannot be opened, the trace is printed, failure is reported as -1 and no
		// request is sent.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (complete != null) {
				complete.parserCompleteFail(-1);
			}
			return;
		}
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("code", application.getUser().getSchoolCode());
		paraMap.put("id", application.getUser().getUserid());
		paraMap.put("type", application.getUser().getUserType());
		// The key is built from the user id, and the same id is sent as "id".
		paraMap.put("key",
				new KeyUtils().getKey(application.getUser().getUserid()));
		RequestParams params = new RequestParams();
		params.put("json", HashMapToJsonUtils.getnWorkJsonStr(paraMap));
		String version = VersionUtils.getVersionName(application
				.getApplicationContext());
		params.put("v", version);
		// The open stream goes in as an upload part under this name, so RequestParams sends the
		// body as multipart.
		params.put("&secret_passwords", fis);
		// JsonRestClient with a plain AsyncHttpResponseHandler does not parse the body. Any
		// success status reports 1 whatever the server returned, and the body is only logged.
		JsonRestClient.post(UPLOAD_USER_HEAD_PATH, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ZBLog.e("async", "success!!!!!"
								+ new String(responseBody));
						if (complete != null) {
							complete.parserCompleteSuccess(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						// Builds a log line from e.getMessage(), so this handler needs a non-null
						// Throwable.
						ZBLog.e("async", "fail!!!!" + headers + e.getMessage()
								+ e.getLocalizedMessage());
						if (complete != null) {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * Needs only a Context, not a logged-in user. The caller's version argument is sent as "date",
	 * and the installed app version is sent as "v".
	 */
	public static void loadAboutScan(Context context, String version,
			final DataParserComplete complete) {
		RequestParams p = new RequestParams();
		p.put("date", version);
		p.put("v", VersionUtils.getVersionName(context));
		JsonHttpRequestEngine.httpPost(ABOUT_PANEL_PATH, p,
				new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) responseObject;
							CommonDataParser.aboutSacnJsonData(jsonObject,
									complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	// 反馈信息
	public static void feedback(ZBApplication application, String contractway,
			String screen, String content,
			final DataParserComplete complete) {
		// Identity fields come from the current user, dtype is fixed to 1, and vos is the Android
		// release string. The app version is sent twice, as "vcode" inside the json and as "v"
		// outside it.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("code", application.getUser().getSchoolCode());
		paraMap.put("uid", application.getUser().getUserid());
		paraMap.put("uname", application.getUser().getUsername());
		paraMap.put("utype", application.getUser().getUserType());
		paraMap.put("dtype", 1);
		paraMap.put("vcode", VersionUtils.getVersionName(application.getApplicationContext()));
		paraMap.put("contact", contractway);
		paraMap.put("vos", Build.VERSION.RELEASE);
		paraMap.put("screen", screen);
		paraMap.put("content", content);
		paraMap.put("key", new KeyUtils().getKey(application.getUser().getUserid()));
		RequestParams p = new RequestParams();
		p.put("json", HashMapToJsonUtils.getnWorkJsonStr(paraMap));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpPost(FEEDBACK_PATH, p,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject object = (JSONObject) responseObject;
							CommonDataParser.feedbackJsonData(object, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	// 获取老师班级
	public static void getClassByTeacher(ZBApplication application,
			final DataParserComplete complete) {
		// Unlike the other requests, the fields are sent as separate request parameters over GET
		// rather than wrapped in one "json" value. The key is derived from the teacher's own user
		// id.
		RequestParams p = new RequestParams();
		p.put("code", application.getUser().getSchoolCode());
		p.put("tid", application.getUser().getUserid());
		p.put("key",
				new KeyUtils().getKey(application.getUser().getUserid()));
		p.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(CLASS_GET_BY_TEACHER, p,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject object = (JSONObject) responseObject;
							CommonDataParser.classGetByTeacherDataParser(
									object, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	public static void getServiceSystemTime(final DataParserComplete complete) {
		// The params are empty: no version, key or user fields are sent, so this works before
		// login.
		RequestParams p = new RequestParams();
		JsonHttpRequestEngine.httpPost(SYSTEM_TIME_PATH, p,
				new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object responseObject) {
						if (responseObject != null
								&& responseObject instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) responseObject;
							CommonDataParser.serviceSystemTimeDataParser(
									jsonObject, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}

	public static void getUserAvatar(ZBApplication application,
			final DataParserComplete complete) {
		// The avatar file name is the user id plus ".png"; for user id 42 it is "42.png" under
		// Constant.User_HEAD_Path.
		final String fileName = application.getUser().getUserid() + ".png";
		boolean isIn = FileExploer.isFileExist(Constant.User_HEAD_Path,
				fileName);
		// On a cache hit, success is reported straight away on the calling thread with the full
		// local path, and no network call is made.
		if (isIn) {
			complete.parserCompleteSuccess(Constant.User_HEAD_Path + fileName);
		} else {
			// The query string is joined by hand from uid, key and version, with the values added
			// as they are.
			String fullUrl = URLS.BASE_URL
					+ GET_USER_HEAD_PATH
					+ "uid="
					+ application.getUser().getUserid()
					+ "&key="
					+ new KeyUtils().getKey(application.getUser().getUserid())
					+ "&version="
					+ VersionUtils.getVersionName(application
							.getApplicationContext());
			// The download is saved under the same name and folder that the cache check uses, so
			// the next call finds the file.
			FileServerManager.downloadWorkFile(fullUrl, fileName, Constant.User_HEAD_Path,
					new ResponseListener() {
						@Override
						public void response(int statusCode, Object responseObject) {
							// Any non-null response counts as success. The callback gets the
							// expected local path, not the response object.
							if (responseObject != null) {
								complete.parserCompleteSuccess(Constant.User_HEAD_Path
										+ fileName);
							} else {
								complete.parserCompleteFail(-1);
							}
						}
					});
		}
	}
}
