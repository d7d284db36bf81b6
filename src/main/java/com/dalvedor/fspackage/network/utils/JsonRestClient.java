/*
 * Wraps one shared async-http client that every helper here sends through, so the timeout and
 * thread pool set once in the static block apply to all requests. Each helper picks a base address
 * (main, web, SMS, update, pay or push server), prepends it to the caller's relative path and
 * issues a GET or POST that answers later through the given response handler. Some helpers also
 * log the full URL first. No helper waits for the reply.
 */
package com.dalvedor.fspackage.network.utils;

import com.dalvedor.fspackage.app.URLS;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ZBLog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JsonRestClient {
	private static final String tag = "JsonRestClient";

	/**
	 * The single instance behind every static helper and getClient, so any setting changed on it
	 * reaches every request.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		// async-http 1.4.x runs every request in one shared HttpContext, where a request can read another's
		// (already released) connection and fail: each request gets a context of its own
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with a parent reads missing attributes from the shared context,
			// while attributes this request sets stay in its own child context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	static {
		// The value is in milliseconds: 60 * 1000 = 60,000 ms, one minute.
		asyncHttpClient.setTimeout(60 * 1000);
		// async-http 1.4.x reaches a response handler from the main thread only through a weak reference:
		// each finished request (which holds its handler) is kept until the main looper has handled its answer.
		asyncHttpClient.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			// Core and maximum size are both 10 and the queue is unbounded, so at most ten
			// requests run at once and later ones wait in order. newTaskFor is the hook
			// AbstractExecutorService.submit uses, so this wrapping applies to submitted tasks,
			// not to ones passed to execute.
			@Override
			protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
				return new FutureTask<T>(request, value) {
					@Override
					protected void done() {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Referencing request makes the Runnable capture it; the returned
								// value is discarded.
								request.hashCode();
							}
						});
					}
				};
			}
		});
	}

	/**
	 * Resolves against URLS.BASE_URL; the query is only what urlString already holds.
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) {
		asyncHttpClient.get(getAbsoluteUrl(urlString), res);
	}

	/**
	 * A handler whose static type is JsonHttpResponseHandler goes to the more specific overload
	 * further down instead, which also logs the URL.
	 */
	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) { // url里面带参数
		asyncHttpClient.get(getAbsoluteUrl(urlString), params, res);
	}

	/**
	 * Web base without params; takes only a JsonHttpResponseHandler.
	 */
	public static void getWeb(String urlString, JsonHttpResponseHandler res) {
		asyncHttpClient.get(getAbsoluteUrlWeb(urlString), res);
	}

	/**
	 * For a POST the params travel in the body, so the logged URL shows none of them.
	 */
	public static void postWeb(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getAbsoluteUrlWeb(url));
		asyncHttpClient.post(getAbsoluteUrlWeb(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getAbsoluteUrl(url));
		asyncHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Resolves against URLS.PAY_URL.
	 */
	public static void postPay(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getPayUrl(url));
		asyncHttpClient.post(getPayUrl(url), params, responseHandler);
	}
	/**
	 * SMS base; unlike most POST helpers this one logs nothing.
	 */
	public static void postSMS(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncHttpClient.post(getAbsoluteUrlSMS(url), params, responseHandler);
	}
	/**
	 * Resolves against URLS.UPDATA_APP.
	 */
	public static void postUpdate(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getUpdataAbsoluteUrl(url));
		asyncHttpClient.post(getUpdataAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Picked over the generic overload whenever the handler is typed as JsonHttpResponseHandler,
	 * as in NetworkDataEngine.getDataFromServer and logoutFromServer. The log shows base plus path
	 * only, not the query built from params.
	 */
	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) { // url里面带参数
		ZBLog.e("路径：", getAbsoluteUrl(urlString));
		asyncHttpClient.get(getAbsoluteUrl(urlString), params, res);
	}

	/**
	 * getWeb has no Json-typed overload that takes params, so
	 * NetworkDataEngine.getSchoolDataFromServer ends up here.
	 */
	public static void getWeb(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) { // url里面带参数
		ZBLog.e("路径：", getAbsoluteUrlWeb(urlString));
		asyncHttpClient.get(getAbsoluteUrlWeb(urlString), params, res);
	}
	
	public static void getSMS(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) { // url里面带参数
		asyncHttpClient.get(getAbsoluteUrlSMS(urlString), params, res);
	}

	public static void getUpdate(String urlString, RequestParams params,
			JsonHttpResponseHandler res) { // url里面带参数
		ZBLog.e("路径：", getUpdataAbsoluteUrl(urlString));
		asyncHttpClient.get(getUpdataAbsoluteUrl(urlString), params, res);
	}

	/**
	 * BinaryHttpResponseHandler also fits the generic get above, but Java picks this more specific
	 * overload; both send the same request.
	 */
	public static void get(String urlString, BinaryHttpResponseHandler bHandler) {
		asyncHttpClient.get(getAbsoluteUrl(urlString), bHandler);
	}

	/**
	 * Resolves against Constant.PUSH_SERVER_ADDRESS rather than a URLS entry.
	 */
	public static void httpPushPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getAbsolutePushUrl(url));
		asyncHttpClient.post(getAbsolutePushUrl(url), params, responseHandler);
	}

	public static void httpPushGet(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		ZBLog.e("路径：", getAbsolutePushUrl(url));
		asyncHttpClient.get(getAbsolutePushUrl(url), params, responseHandler);
	}

	/**
	 * Callers that change this client change it for every helper here.
	 */
	public static AsyncHttpClient getClient() {
		return asyncHttpClient;
	}

	/**
	 * Plain concatenation adds or removes no slash: base "b/" with path "x" gives "b/x", while "b"
	 * with "x" gives "bx". Each builder below follows the same rule with its own base.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return URLS.BASE_URL + relativeUrl;
	}

	private static String getUpdataAbsoluteUrl(String relativeUrl) {
		return URLS.UPDATA_APP + relativeUrl;
	}

	private static String getAbsoluteUrlWeb(String relativeUrl) {
		return URLS.BASE_URL_WEB + relativeUrl;
	}

	private static String getAbsoluteUrlSMS(String relativeUrl) {
		return URLS.BASE_URL_SMS + relativeUrl;
	}

	private static String getAbsolutePushUrl(String relativeUrl) {
		return Constant.PUSH_SERVER_ADDRESS + relativeUrl;
	}

	private static String getPayUrl(String relativeUrl) {
		return URLS.PAY_URL + relativeUrl;
	}
}
