/*
 * Turns server JSON for the feature list and the feature column list into results for a
 * DataParserComplete listener. featrueDataParse merges each page of items into the caller's
 * SchoolNews list and, on page "1", keeps the per-user feature table and two saved markers
 * ("featureNewestDate", "featureDelDate") in step with the server. featureColumnDataParse picks
 * one column id out of its reply. Both pass msg codes other than success to parserCompleteFail,
 * and a JSON error as -2.
 */
package com.dalvedor.fspackage.dataparse;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.SchoolNews;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDataParse {
	private static final String TAG = BasicDataParse.class.getName();

	/**
	 * The caller's data list is changed in place and handed back to the listener, so entries
	 * already in it stay and new ones are appended after them.
	 */
	public static void featrueDataParse(ZBApplication app, String page,
			List<SchoolNews> data, JSONObject jsonObject,
			DataParserComplete listener) {

		try {
			ZBLog.e("featrueDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {

				JSONObject resJObject = jsonObject.getJSONObject("result");

				String newTimestamp = resJObject.getString("timestamp");
				String newDelDate = resJObject.getString("deldate");
				// Only the first page refreshes the saved markers and may clear the cache; later
				// pages just add to what page one left.
				if (page.equals("1")) {
					String newestData = ConfigFileUtils.getConfigInfo(
							app.getApplicationContext(), app.getUser_2()
									.getUserid(), "featureNewestDate");
					String delData = ConfigFileUtils.getConfigInfo(
							app.getApplicationContext(), app.getUser_2()
									.getUserid(), "featureDelDate");

					// Timestamps are compared as strings, which matches time order while both
					// share one fixed-width digit format; for example "1005" is greater than
					// "0912", so the newer delete marker is saved.
					if (newDelDate.compareTo(delData) > 0) {
						ConfigFileUtils.save(app.getApplicationContext(), app
								.getUser_2().getUserid(), "featureDelDate",
								newDelDate);
						Cursor cursor = app.helper
								.rawQueryquery(
										"select * from feature where userid=?",
										new String[] { app.getUser_2()
												.getUserid() });
						// Rows are deleted and the list cleared only when this user has cached
						// rows, so the items parsed below are then inserted and added again from
						// empty.
						if (cursor.getCount() > 0) {

							app.helper
									.delete("delete from feature where userid='"
											+ app.getUser_2().getUserid() + "'");
							ZBLog.e(TAG, "删除数据库");
							data.clear();
						}
						cursor.close();
					}
					// The newest-item marker only moves forward in string order; an equal or
					// smaller timestamp leaves it as saved.
					if (newTimestamp.compareTo(newestData) > 0) {
						ConfigFileUtils.save(app.getApplicationContext(), app
								.getUser_2().getUserid(), "featureNewestDate",
								newTimestamp);
					}
				}

				JSONArray jsonArray = resJObject.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String url = jsonObject1.getString("url");
					String title = jsonObject1.getString("tile");
					String icon = jsonObject1.getString("icon");
					String date = jsonObject1.getString("date");
					String summary = jsonObject1.getString("summary");
					int isreview = jsonObject1.getInt("isreview");

					boolean isExist = false;
					// This existence check matches url with exact equals, like the update loop
					// below.
					for (Object obj : data) {
						SchoolNews noti = (SchoolNews) obj;
						if (noti.getNewUrl().equals(
								jsonObject1.getString("url"))) {
							isExist = true;
							break;
						}
					}
					// A known url updates both the stored row and its list entry so the two agree,
					// then continue skips the insert and add steps.
					if (isExist) {

						ContentValues values = new ContentValues();
						values.put("date", date);
						values.put("title", title);
						values.put("icon", icon);
						values.put("summary", summary);
						values.put("isreview", isreview);

						app.helper.update("feature", values,
								"userid=? and url=?",
								new String[] { app.getUser_2().getUserid(), url });
						ZBLog.e(TAG, "修改数据");
						for (int j = 0; j < data.size(); j++) {
							SchoolNews temp = data.get(j);
							if (temp.getNewUrl().equals(url)) {
								temp.setPubDate(date);
								temp.setNewTitle(title);
								temp.setNewIcon(icon);
								temp.setSummary(summary);
								temp.setIsreview(isreview);

								break;
							}

						}
						continue;
					}
					SchoolNews news = new SchoolNews(url, title, date, summary, icon,
							isreview);
					if (page.equals("1")) {

						Cursor cursor = app.helper
								.rawQueryquery(
										"select * from feature where userid=? and url=?",
										new String[] { app.getUser_2().getUserid(),
												url });
						int count = cursor.getCount();
						cursor.close();
						// A row already stored for this user and url skips both the insert and the
						// add to data.
						if (count != 0) {
							continue;
						}

						ContentValues values = new ContentValues();
						values.put("url", url);
						values.put("userid", app.getUser_2().getUserid());
						values.put("title", title);
						values.put("icon", icon);
						values.put("summary", summary);

						values.put("date", date);
						values.put("isreview", isreview);
						app.helper.insert("feature", values);

					}
					// Items on pages after the first reach the list only, with no database row.
					data.add(news);

				}

				listener.parserCompleteSuccess(data);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}

	}

	/**
	 * 
	 * 特色校园栏目数据
	 * 
	 * @Title: featureColumnDataParse
	 * @param jsonObject
	 */
	public static void featureColumnDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("featureColumnDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Each pass overwrites articleID, so the listener gets the last element's id, or
				// the initial empty value when data is empty.
				String articleID = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String id = jsonObject1.getString("id");
					String name = jsonObject1.getString("name");
					int type = jsonObject1.getInt("type");
					articleID = id;
				}

				listener.parserCompleteSuccess(articleID);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

}
