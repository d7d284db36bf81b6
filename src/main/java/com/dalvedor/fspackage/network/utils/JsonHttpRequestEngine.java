/*
 * Routes every API call through one JSON response adapter. Each public method passes the URL and
 * parameters to the matching JsonRestClient endpoint, together with a handler built by handler.
 * That handler turns the library's success and failure callbacks into a single
 * RequestResponseComplete.response call. No state is kept between requests, and the only thing a
 * handler remembers is the URL, which it uses for the failure log.
 */
package com.dalvedor.fspackage.network.utils;

import com.dalvedor.fspackage.utils.ZBLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * api.manager 的所有请求都经过这里。每个方法对应 JsonRestClient 的一个地址：
 * httpGet/httpPost 为主接口（:81/），httpGetWeb/httpPostWeb 为 CMS（:81/cms），
 * httpGetSms 为短信（:81/sms/），httpGetUpdateApp/httpPostUpdate 为 :81/jxm/，
 * httpPostPay 为支付（:81/bank），httpPushGet/httpPushPost 为推送服务器。
 * 返回的 JSON 交给 RequestResponseComplete：成功时为 HTTP 状态码和解析出的对象
 * （JSONObject 或 JSONArray），失败或返回的不是 JSON 时为状态码和 null。
 */
public class JsonHttpRequestEngine {
	private static final String TAG = "JsonHttpRequestEngine";

	public static void httpGet(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.get(url, params, handler(url, complete));
	}

	public static void httpPost(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.post(url, params, handler(url, complete));
	}

	public static void httpGetWeb(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.getWeb(url, params, handler(url, complete));
	}

	public static void httpPostWeb(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.postWeb(url, params, handler(url, complete));
	}

	public static void httpGetSms(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.getSMS(url, params, handler(url, complete));
	}

	public static void httpGetUpdateApp(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.getUpdate(url, params, handler(url, complete));
	}

	public static void httpPostUpdate(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.postUpdate(url, params, handler(url, complete));
	}

	public static void httpPostPay(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.postPay(url, params, handler(url, complete));
	}

	public static void httpPushGet(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.httpPushGet(url, params, handler(url, complete));
	}

	public static void httpPushPost(String url, RequestParams params, RequestResponseComplete complete) {
		JsonRestClient.httpPushPost(url, params, handler(url, complete));
	}

	/**
	 * Builds a new handler for each request so that the URL and the callback are captured
	 * together. complete is not null-checked, so callers must always pass one.
	 */
	private static JsonHttpResponseHandler handler(final String url, final RequestResponseComplete complete) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Object and array bodies both arrive unchanged, so the callback must check which
				// JSON type it received, for example with instanceof.
				complete.response(statusCode, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				complete.response(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// All three failure variants discard the error body, so any JSON error message
				// from the server never reaches the callback; only the status code does.
				fail(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				fail(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				fail(statusCode, throwable);
			}

			// Logs the URL, status and exception, then reports null. The throwable may be null, in
			// which case only the status is logged.
			private void fail(int statusCode, Throwable throwable) {
				ZBLog.e(TAG, url + " 请求失败: " + statusCode + " "
						+ (throwable == null ? "" : throwable.toString()));
				complete.response(statusCode, null);
			}
		};
	}
}
