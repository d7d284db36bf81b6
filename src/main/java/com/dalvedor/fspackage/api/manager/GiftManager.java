/*
 * Calls the gift endpoints over HTTP POST to list gifts, submit a blessing, and page through
 * received and sent gifts. Each method puts its fields in a HashMap and turns it into one JSON
 * string, which is sent as the json form parameter. The app version is added as a separate v
 * parameter, and the request is posted through JsonHttpRequestEngine. Each callback fails the
 * listener with -1 on a null or non-JSONObject reply; otherwise it passes the object to the
 * matching GiftDataParser method. Every method reads from app.getUser_2(), so a user must be set
 * first.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.GiftDataParser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftManager {

	/**
	 * Endpoint for the gift list; only loadGiftList uses it.
	 */
	public static final String GIFT_LIST_PATH = "gift/list?";

	/**
	 * Endpoint for submitting a blessing; only submitGift uses it.
	 */
	public static final String SUBMIT_GIFT_PATH = "gift/donation?";

	/**
	 * Endpoint for the received-gift pages; only loadReceiveGiftList uses it.
	 */
	public static final String RECEIVE_GIFT_PATH = "gift/receive?";

	/**
	 * Endpoint for the sent-gift pages; only loadSendGiftList uses it.
	 */
	public static final String SEND_GIFT_PATH = "gift/sendout?";

	/**
	 * This is the only method here that sends no user id. It identifies the caller by school code
	 * alone.
	 */
	public static void loadGiftList(final ZBApplication app,
			String lastdate, final DataParserComplete listener) {

		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("lastdate", lastdate);
		// KeyUtils gets the school code here, while the other three methods pass the user id. The
		// key a request carries therefore depends on which endpoint it goes to.
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getSchoolCode()));

		final RequestParams requestParams = new RequestParams();
		// Only the HashMap fields go inside the JSON string; v travels beside it as a plain form
		// parameter.
		requestParams.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(GiftManager.GIFT_LIST_PATH,
				requestParams, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object response) {
						// statusCode is not checked. Any reply that is not a JSONObject, including
						// null, ends in parserCompleteFail(-1), and the parser is skipped.
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}

						// app is passed to the list parser, unlike submitGiftDataParse, which gets
						// only the reply and the listener.
						GiftDataParser.parseGiftListJsonData(app,
								(JSONObject) response, listener);
					}
				});
	}

	// 提交祝福
	public static void submitGift(final ZBApplication app, String sid,
			String pid, String bless, final DataParserComplete listener) {

		// sid, pid and bless are sent as given. bless goes out under the JSON name blessing.
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("sid", sid);
		jsonHash.put("pid", pid);
		jsonHash.put("blessing", bless);
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));

		final RequestParams requestParams = new RequestParams();
		requestParams.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(GiftManager.SUBMIT_GIFT_PATH,
				requestParams, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object response) {
						// Same guard as the other callbacks: a missing or non-JSON reply reports
						// -1 and nothing is parsed.
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}

						GiftDataParser.submitGiftDataParse(
								(JSONObject) response, listener);
					}
				});
	}

	// 已领取祝福
	public static void loadReceiveGiftList(final ZBApplication app,
			String lastDate, final int page, final DataParserComplete listener) {

		// page is an int here; it goes into the JSON and is also captured for the parser.
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("lastdate", lastDate);
		jsonHash.put("page", page);
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));

		final RequestParams requestParams = new RequestParams();
		requestParams.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPost(GiftManager.RECEIVE_GIFT_PATH,
				requestParams, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object response) {
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}

						// The parser gets the same page value that was sent, along with app and
						// the reply.
						GiftDataParser.parseReceiveGiftJsonData(app, page,
								(JSONObject) response, listener);
					}
				});
	}

	// 已发出祝福
	public static void loadSendGiftList(final ZBApplication app,
			String lastdate, final int page, final DataParserComplete listener) {

		// Same fields as loadReceiveGiftList. Only the endpoint and the parser method differ.
		HashMap<String, Object> jsonHash = new HashMap<String, Object>();
		jsonHash.put("code", app.getUser_2().getSchoolCode());
		jsonHash.put("uid", app.getUser_2().getUserid());
		jsonHash.put("lastdate", lastdate);
		jsonHash.put("page", page);
		jsonHash.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));

		final RequestParams requestParams = new RequestParams();
		requestParams.put("json", HashMapToJsonUtils.getnWorkJsonStr(jsonHash));
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		// Posted to the sent-gift endpoint; the reply goes to parseSendGiftJsonData with the
		// requested page.
		JsonHttpRequestEngine.httpPost(GiftManager.SEND_GIFT_PATH,
				requestParams, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object response) {
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}

						GiftDataParser.parseSendGiftJsonData(app, page,
								(JSONObject) response, listener);
					}
				});
	}

}
