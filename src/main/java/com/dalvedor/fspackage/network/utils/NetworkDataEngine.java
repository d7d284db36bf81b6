/*
 * Runs JSON requests through JsonRestClient and turns each outcome into a ResponseCompleted call
 * carrying the reply or null. Every Activity-taking method checks connectivity first. Offline, it
 * only calls LoadDialog.dissPressbar and never calls back. Online, it adds the app version as
 * param v and delegates to a JsonRestClient helper that fixes server and verb. Failures are
 * logged, reported to MobclickAgent, shown as the network_slow alert and followed by dissPressbar;
 * whether a null callback follows differs per method and failure path. logoutFromServer skips the
 * check, the version param and all of that handling.
 */
package com.dalvedor.fspackage.network.utils;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetworkDataEngine {

	/**
	 * POST to the main base. context and params must be non-null, since both are used before the
	 * request starts.
	 */
	public static void postDataToServer(final Activity context, String url,
			RequestParams params, final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Writes into the caller's RequestParams, so a reused object keeps v for later
			// requests, and a v the caller set is replaced.
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// instanceof is false for null, so a null reply is reported with the URL
					// instead of reaching the callback. A JSON array body goes to the JSONArray
					// onSuccess overload, which is not overridden here, so it gets no callback
					// either.
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						// Every method reuses the postDataToServer label; only the URL tells the
						// source apart.
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				// Runs when the error body parsed as a JSON object. The alert and dissPressbar
				// need a throwable, but the null callback runs either way.
				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						// A null message is logged as the text null rather than throwing.
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
					responseCompleted.onResponseResult(null);
				}

				// Runs for a plain-text error body; every step here is unconditional, including
				// the report of throwable.
				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			// No callback follows, so a caller must not count on onResponseResult to end its own
			// waiting state.
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * GET to the web base through getWeb; the version param and offline handling match
	 * postDataToServer.
	 */
	public static void getSchoolDataFromServer(final Activity context,
			String url, RequestParams params,
			final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.getWeb(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				// Unlike postDataToServer, this JSON-object failure path ends without calling
				// responseCompleted. Only the text-body path below sends null.
				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * POST to the web base through postWeb; the callback rules match postDataToServer.
	 */
	public static void postDataToServerS(final Activity context, String url,
			RequestParams params, final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.postWeb(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
					responseCompleted.onResponseResult(null);
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * GET to the main base. The anonymous handler's static type makes JsonRestClient pick its
	 * JsonHttpResponseHandler overload, which logs the URL.
	 */
	public static void getDataFromServer(final Activity context, String url,
			RequestParams params, final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				// Unlike its siblings, this path reports the throwable without first logging its
				// message through ZBLog.
				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
					responseCompleted.onResponseResult(null);
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * GET to URLS.UPDATA_APP through getUpdate.
	 */
	public static void getUpdateAppDataFromServer(final Activity context,
			String url, RequestParams params,
			final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.getUpdate(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				// As in getSchoolDataFromServer, a JSON-object failure never reaches
				// responseCompleted.
				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * Needs no Activity: it runs no connectivity check and adds no v param, so the request always
	 * goes out. It shows no alert, makes no report and never calls dissPressbar.
	 */
	public static void logoutFromServer(String url, RequestParams params,
			final ResponseCompleted responseCompleted) {
		JsonRestClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Passes the reply as received, with no null check, unlike the other methods.
				responseCompleted.onResponseResult(response);
			}

			@Override
			public void onFailure(final int statusCode,
					final Header[] headers, final Throwable throwable,
					final JSONObject error) {
				if (throwable != null) {
					ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
				}
				responseCompleted.onResponseResult(null);
			}

			// Text-body failure calls back with null and logs nothing.
			@Override
			public void onFailure(final int statusCode,
					final Header[] headers, String responseString,
					final Throwable throwable) {
				responseCompleted.onResponseResult(null);
			}
		});
	}

	/**
	 * POST to the SMS base through postSMS, which logs no URL; the callback rules match
	 * postDataToServer.
	 */
	public static void postDataToServerSMS(final Activity context, String url,
			RequestParams params, final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.postSMS(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
					responseCompleted.onResponseResult(null);
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

	/**
	 * GET to the SMS base through getSMS; on both failure paths the caller receives null.
	 */
	public static void getDataFromServerSMS(final Activity context, String url,
			RequestParams params, final ResponseCompleted responseCompleted) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params.put("v", VersionUtils.getVersionName(context));
			JsonRestClient.getSMS(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response instanceof JSONObject) {
						responseCompleted.onResponseResult(response);
					} else {
						MobclickAgent.reportError(context, "postDataToServer"
								+ url + " is not a JSONObject object");
					}
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, final Throwable throwable,
						final JSONObject error) {
					if (throwable != null) {
						ZBLog.e("Error:",String.valueOf(throwable.getMessage()));
						MobclickAgent.reportError(context, throwable);
						AppMsgUtils
								.showAlert(context,
										context.getResources().getString(
												R.string.network_slow));
						LoadDialog.dissPressbar();
					}
					responseCompleted.onResponseResult(null);
				}

				@Override
				public void onFailure(final int statusCode,
						final Header[] headers, String responseString,
						final Throwable throwable) {
					ZBLog.e("Error:",responseString);
					MobclickAgent.reportError(context, throwable);
					AppMsgUtils
							.showAlert(context,
									context.getResources().getString(
											R.string.network_slow));
					LoadDialog.dissPressbar();
					responseCompleted.onResponseResult(null);
				}
			});
		} else {
			LoadDialog.dissPressbar();
		}
	}

}
