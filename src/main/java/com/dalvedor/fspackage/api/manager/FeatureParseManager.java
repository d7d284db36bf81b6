/*
 * Fetches school-feature data over HTTP and passes each JSON reply to FeatureDataParse, which
 * reports to the caller's DataParserComplete. loadFeature reads two saved values for the current
 * user and sends them as date and deldate, along with the column id, the page and the app version.
 * loadFeatureColumn sends only the fixed code and the version. Both callbacks call
 * parserCompleteFail(-1) when the reply is null or not a JSONObject, and skip parsing in that
 * case.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.FeatureDataParse;
import com.dalvedor.fspackage.entity.SchoolNews;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 校园风采模块API
 *
 */
public class FeatureParseManager {

	/**
	 * Endpoint for a column's article pages; only loadFeature uses it.
	 */
	public static final String NEW_SCHOOL_COLUMN_LIST_PATH = "article/ncontent?";
	/**
	 * Endpoint for the list of feature columns; only loadFeatureColumn uses it.
	 */
	public static final String RECOMMEND_INFO_PATH = "article/column?";

	/**
	 * page and data are final because the anonymous callback captures them and hands them to
	 * featrueDataParse only after the asynchronous reply arrives.
	 */
	public static void loadFeature(final ZBApplication app,final String articleID, final String page, final List<SchoolNews> data,
			final DataParserComplete listener) {

		// Both saved values are stored under the current user id, so app.getUser_2() must not be
		// null when this runs.
		String newestDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "featureNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "featureDelDate");
		if (newestDate.length() == 0) {
			newestDate = "";
		}
		// An empty saved deletion date becomes 1900-01-01, so deldate is never sent empty; an
		// empty newest date is still sent as an empty string.
		if (delDate.length() == 0) {
			delDate = "1900-01-01";
		}
		final RequestParams requestParams = new RequestParams();
		requestParams.put("cid", articleID);
		requestParams.put("code", "9999");
		requestParams.put("page", page);
		requestParams.put("date", newestDate);
		requestParams.put("deldate", delDate);
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		// This request goes through httpGetWeb, not the httpGet that MinorModuleManager uses.
		JsonHttpRequestEngine.httpGetWeb(FeatureParseManager.NEW_SCHOOL_COLUMN_LIST_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						// statusCode is ignored. A null or non-JSON reply fails with -1, so the
						// parser only ever receives a JSONObject.
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}

						FeatureDataParse.featrueDataParse(app,page, data, (JSONObject) response, listener);
					}

				});

	}
	/**
	 * 校园风采栏目数据
	 * @param app
	 * @param listener
	 */
	public static void loadFeatureColumn(final ZBApplication app,final DataParserComplete listener){
		// This call needs no user, so it does not read getUser_2().
		final RequestParams requestParams = new RequestParams();
		requestParams.put("code", "9999");
		requestParams.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpGetWeb(FeatureParseManager.RECOMMEND_INFO_PATH,
				requestParams, new RequestResponseComplete() {

					@Override
					public void response(int statusCode, Object response) {						
						// Same guard as in loadFeature; the column parser takes only the reply and
						// the listener.
						if (response == null
								|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						
						FeatureDataParse.featureColumnDataParse((JSONObject)response, listener);
					}
				});		
	}
}
