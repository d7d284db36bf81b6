/*
 * Fetches the details of one principal mailbox message by its id with a GET request and passes a
 * JSONObject reply to PrincipalEmailDataParse, or reports -1 through the listener otherwise.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.PrincipalEmailDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

/**
 * 校长邮件
 *
 */
public class PrincipalEmailManager {
	/**
	 * Unlike the paths in PostModultDataManager, this one begins with a slash and is sent through
	 * httpGetWeb rather than httpPost.
	 */
	public static final String EMAIL_DETAIL_PATH = "/mail/detail?";
	/**
	 * 获得邮件详情
	 * @param app
	 * @param mid
	 * @param complete
	 */
	public static void loadEndCommentStudent(final ZBApplication app,
			final String mid,
			final DataParserComplete complete) {
		RequestParams params = new RequestParams();
		// The key is derived from the message id mid, not from the user's id, and no user id is
		// sent.
		params.put("key", new KeyUtils().getKey(mid));
		params.put("mid", mid);
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGetWeb(EMAIL_DETAIL_PATH, params,
				new RequestResponseComplete() {

					@Override
					public void response(int code, Object data) {
						// A null or non-object reply skips parsing and reports
						// parserCompleteFail(-1); the HTTP code is not read.
						if (data != null && data instanceof JSONObject) {
							PrincipalEmailDataParse.principalEmailJsonData((JSONObject) data, complete);
						} else {
							complete.parserCompleteFail(-1);
						}
					}
				});
	}
}
