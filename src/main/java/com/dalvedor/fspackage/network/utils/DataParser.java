/*
 * Sends a fixed username, password and key as a GET through NetworkDataEngine.getDataFromServer,
 * with itself as the callback and no Activity, then logs the reply.
 */
package com.dalvedor.fspackage.network.utils;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.utils.ZBLog;

import org.json.JSONObject;

public class DataParser implements ResponseCompleted {

	public void login(String url) {
		RequestParams param = new RequestParams();
		param.put("username", "android");
		param.put("password", "YOUR_PASSWORD");
		param.put("key", "YOUR_API_KEY");
		NetworkDataEngine.getDataFromServer(null, url, param, this);
	}

	@Override
	public void onResponseResult(JSONObject result) {
		// String.valueOf turns a null result (a failed request) into the text null instead of
		// throwing.
		ZBLog.e("DataParser:",String.valueOf(result));
	}

}
