/*
 * Builds requests for school news columns, per-column article lists, the mailbox list, sending a
 * mail and school home-page items, and sends each through JsonHttpRequestEngine. Every method
 * reads the logged-in user from app.getUser_2() for the school code and, in most cases, the user
 * id, and adds the app version name as "v". In each callback a JSONObject response is handed to
 * the matching SchoolNewsDataParse method together with the caller's list and listener. Any other
 * response ends in listener.parserCompleteFail(-1). Most requests go through httpGetWeb.
 * loadNewSchoolNews instead packs its fields into one JSON string and sends it with httpPostWeb.
 */
package com.dalvedor.fspackage.api.manager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.SchoolNewsDataParse;
import com.dalvedor.fspackage.entity.Email;
import com.dalvedor.fspackage.entity.SchoolColumn;
import com.dalvedor.fspackage.entity.SchoolNews;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 学校新闻
 *
 */
public class SchoolNewsManager {
	/******************************** 栏目 ********************************/
	/** 获取新闻栏目 **/
	public static final String NEW_SCHOOL_INFO_PATH = "/article/ncolumn?";
	/** 新闻列表 **/
	public static final String NEW_SCHOOL_COLUMN_LIST_PATH = "/article/ncontent?";

	/******************************** 首页 ********************************/
	/** 学校首页信息 **/
	public static final String FEATURE_PATH = "/elect/list?";

	/******************************** 邮箱 ********************************/
	/** 邮箱列表 **/
	public static final String EMAIL_LIST_PATH = "/mail/list?";
	/** 发送邮件 **/
	public static final String POST_MAIL_PATH = "/mail/exe?";

	/**
	 * 获取新闻栏目
	 */
	public static void loadSchoolColumn(final ZBApplication app, String adate,
			String deldate, final List<SchoolColumn> columns,
			final DataParserComplete listener) {
		// The caller supplies both dates. Unlike the other requests here, no "key" is sent. The
		// columns list goes straight to the parser, along with app.
		RequestParams param = new RequestParams();
		param.put("date", adate);
		param.put("deldate", deldate);
		param.put("code", app.getUser_2().getSchoolCode());
		param.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGetWeb(NEW_SCHOOL_INFO_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						// The response_status argument is never consulted. Only the entity's type
						// decides the branch, so a null or non-JSONObject entity always reports
						// -1.
						if (null != entity && entity instanceof JSONObject) {
							SchoolNewsDataParse.loadSchoolColumnDataParse(app,
									columns, (JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取新闻列表
	 */
	public static void loadSchoolColumnContentList(final ZBApplication app,
			final String columeID, final String page,
			final List<SchoolNews> schoolNewsList,
			final DataParserComplete listener) {
		// The sync dates are stored per user, under a key of column id plus suffix. For column
		// "12" the reads use "12columnlistNewestDate" and "12columnlistDelDate", so each column
		// keeps its own marks.
		String date = ConfigFileUtils.getConfigInfo(
				app.getApplicationContext(), app.getUser_2().getUserid(),
				columeID + "columnlistNewestDate");
		String deldate = ConfigFileUtils.getConfigInfo(
				app.getApplicationContext(), app.getUser_2().getUserid(),
				columeID + "columnlistDelDate");
		if (date.length() == 0) {
			date = "";
		}
		// An empty stored deletion date becomes "1900-01-01", so "deldate" always carries a
		// concrete date. An empty newest date is sent as an empty string.
		if (deldate.length() == 0) {
			deldate = "1900-01-01";
		}
		RequestParams param = new RequestParams();
		// The request key is derived from the current user id. The same id feeds the config
		// lookups above.
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		param.put("key", key);
		param.put("cid", columeID);
		param.put("page", page);
		param.put("code", app.getUser_2().getSchoolCode());
		param.put("date", date);
		param.put("deldate", deldate);
		param.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpGetWeb(NEW_SCHOOL_COLUMN_LIST_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							// The parser also receives columeID and page, which it may need to tie
							// the results to this column and page.
							SchoolNewsDataParse.loadSchoolColumnContentDataParse(
									app, app.getApplicationContext(), columeID,
									page, schoolNewsList, (JSONObject) entity,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取邮箱列表
	 */
	public static void loadMailList(ZBApplication app, String page,
			final List<Email> emails, final DataParserComplete listener) {
		// The user id is used twice: as the input for the key and again as the "userid" field.
		RequestParams param = new RequestParams();
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		param.put("key", key);
		param.put("code", app.getUser_2().getSchoolCode());
		param.put("userid", app.getUser_2().getUserid());
		param.put("page", page);
		param.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));
		JsonHttpRequestEngine.httpGetWeb(EMAIL_LIST_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							SchoolNewsDataParse.mailDataParse(emails,
									(JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 发送邮箱邮件
	 * 
	 * @param app
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param listener
	 */
	public static void sendPersidentMail(ZBApplication app, String title,
			String content, final DataParserComplete listener) {
		RequestParams param = new RequestParams();
		KeyUtils k = new KeyUtils();
		String key = k.getKey(app.getUser_2().getUserid());
		param.put("key", key);
		param.put("code", app.getUser_2().getSchoolCode());
		param.put("title", title);
		param.put("userid", app.getUser_2().getUserid());
		param.put("content", content);
		param.put("name", app.getUser_2().getUsername());
		// "time" is the current moment formatted by DateUtils.detaildateToString. The sender's
		// username goes out as "name".
		param.put("time",
				DateUtils.detaildateToString(new Date(System.currentTimeMillis())));
		param.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		// The mail is sent through httpGetWeb, the same call the read requests use.
		JsonHttpRequestEngine.httpGetWeb(POST_MAIL_PATH, param,
				new RequestResponseComplete() {
					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							SchoolNewsDataParse.postPersidentMailDataParse(
									(JSONObject) entity, listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}

	/**
	 * 获取学校首页信息
	 * 
	 * @param app
	 * @param cid
	 *            栏目id
	 * @param lastdate
	 *            最后一次刷新的时间
	 * @param columnid
	 * @param page
	 *            页码
	 * @param listener
	 */
	public static void loadNewSchoolNews(final ZBApplication app,
			String cid, String lastdate, final String columnid,
			final int page, final DataParserComplete listener) {
		// All fields go into one map that is serialized into a single "json" parameter. Only "v"
		// is sent beside it.
		HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
		jsonHashMap.put("code", app.getUser_2().getSchoolCode());
		jsonHashMap.put("cid", cid);
		jsonHashMap.put("lastdate", lastdate);
		jsonHashMap.put("page", page);
		KeyUtils k = new KeyUtils();
		// Here the key is derived from the column id cid rather than the user id.
		String key = k.getKey(cid);
		jsonHashMap.put("key", key);
		String json = HashMapToJsonUtils.getnWorkJsonStr(jsonHashMap);

		RequestParams param = new RequestParams();
		param.put("json", json);
		param.put("v",
				VersionUtils.getVersionName(app.getApplicationContext()));

		JsonHttpRequestEngine.httpPostWeb(FEATURE_PATH, param,
				new RequestResponseComplete() {

					@Override
					public void response(int response_status, Object entity) {
						if (null != entity && entity instanceof JSONObject) {
							// columnid and page reach only the parser. The request itself
							// identifies the column by cid.
							SchoolNewsDataParse.parseSchoolNewsJsonData(app,
									columnid, page, (JSONObject) entity,
									listener);
						} else {
							listener.parserCompleteFail(-1);
						}
					}
				});
	}
}
