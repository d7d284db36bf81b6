/*
 * Fetches the details of one mail item by its id with a GET through
 * JsonHttpRequestEngine.httpGetWeb. A JSONObject reply goes to PrincipalEmailDataParse; any other
 * reply is reported to the listener as failure -1.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PrincipalEmailDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

public class PrincipalEmailManager {
	
	/*定义接口地址路径*/
	public static final String EMAIL_DETAIL_PATH = "/mail/detail?";
	

	/**
	 * 通过id加载信件详情
	 */
	public static void loadEndCommentStudent(final ZBApplication app,String emailid, final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// The key is derived from the mail id rather than from the user id; only the school code
		// comes from the current user.
		params.put("key", new KeyUtils().getKey(emailid));
		params.put("mid", emailid);
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

	// This is a GET through httpGetWeb, unlike the httpPost and httpGet calls used by the other
	// managers.
	JsonHttpRequestEngine.httpGetWeb(EMAIL_DETAIL_PATH, params, new RequestResponseComplete() {		
		@Override
		public void response(int responseCode, Object dataResponse) {
			if (null != dataResponse && dataResponse instanceof JSONObject) {
				PrincipalEmailDataParse.principalEmailJsonData((JSONObject) dataResponse, listener);
			} else {
				listener.parserCompleteFail(-1);
			}	
		}
	});
	}
	
	
}
