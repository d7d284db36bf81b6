/*
 * Sends the wage and voting requests for the logged-in user and hands each reply to a matching
 * MinorModuleDataParse method, which reports to the caller's DataParserComplete listener. Every
 * method builds the same identity parameters from application.getUser_2(): a key from KeyUtils
 * based on the user id, the school code, the user id and the app version name as "v". It then adds
 * its own fields and calls JsonHttpRequestEngine.httpGet. The methods share no state, so calls
 * need no particular order.
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.adapter.VotingListAdapter;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.MinorModuleDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

public class MinorModuleManager {
	/*
	 * 获取薪酬详情（按月份）
	 */
	public static final String WAGE_DETAIL_PATH = "wage/detail?";
	/*
	 * 获取薪酬月份
	 */
	public static final String WAGE_LIST_PATH = "/wage/month?";
	
	/*
	 * 提交投票
	 */
	public static final String VOTE_EXE_PATH = "vote/exe?";
	
	/*
	 * 投票信息列表
	 */
	public static final String VOTE_LIST_PATH = "vote/list?";
	/*
	 * 指定投票的详情
	 */
	public static final String VOTE_DETAIL_PATH = "vote/detail?";
	/*
	 * 获取薪酬详情（按月份）
	 * code	学校编码
	 * key	 
	 * userid	用户ID
	 * month	薪酬月份
	 */
	public static void loadWageDetalisOnlyMonth(final ZBApplication application , final String monthid, 
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		// The key is derived from the same user id that is sent as "userid", so both values must
		// come from the same user object.
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("month", monthid);
		// "v" carries the version name read through the application context and is attached to
		// every request in this class.
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(WAGE_DETAIL_PATH, params, 
				new RequestResponseComplete() {
					
					@Override
					public void response(int ret, Object data) {
						// Only a JSONObject reply is parsed; a null or any other type reports
						// failure code -1, and the ret code is not examined here.
						if (data != null && data instanceof JSONObject) {
							// Unlike the other wage and vote parsers, this one also receives the
							// application and the requested monthid.
							MinorModuleDataParse.wageDetalisDataParse(application,monthid,(JSONObject)data, listener);
						}else {
							// The -1 failure code is the only error value this class produces
							// itself; any other failure outcome comes from the parsers.
							listener.parserCompleteFail(-1);
						}
						
					}
				});
	}
	/*
	 * 获取薪酬月份
	 * code	学校编码
	 * key	 
	 * userid	用户ID
	 */
	public static void loadWageMonth(final ZBApplication application,
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		// The month list needs no parameters beyond the user identity set, so the same user always
		// gets the same request.
		JsonHttpRequestEngine.httpGet(WAGE_LIST_PATH, params, 
				new RequestResponseComplete() {
					
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							MinorModuleDataParse.wageMonthDataParse((JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
						
					}
				});
	}
	/*
	 * 提交投票
	 * key	 
	 * code	学校编码
	 * userid	用户ID
	 * voteid	投票ID
	 * option	选项
	 */
	public static void postVote(final ZBApplication application, final String voteid,final String option,
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("voteid", voteid);
		// The voteid and option strings are sent exactly as given, with no check for null or empty
		// values.
		params.put("option", option);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(VOTE_EXE_PATH, params, 
				new RequestResponseComplete() {
					
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							MinorModuleDataParse.postVoteDataParse((JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
						
					}
				});
	}
	/*
	 * 投票信息列表
	 * key	 
	 * code	学校编码
	 * userid	用户ID
	 * page	页码
	 */
	public static void voteList(final ZBApplication application, final String page,
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		// The page number is passed as a string and forwarded unchanged; any paging rule is left
		// to the server and the parser.
		params.put("page", page);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(VOTE_LIST_PATH, params, 
				new RequestResponseComplete() {
					
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							MinorModuleDataParse.voteListDataParse((JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
					}
				});
		
	}
	/*
	 * 指定投票的详情
	 * key	 
	 * code	学校编码
	 * userid	用户ID
	 * voteid	投票ID
	 */
	public static void voteOptionDetalis(final ZBApplication application, final VotingListAdapter votingListAdapter,final  String voteid,
			final DataParserComplete listener){
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(application.getUser_2().getUserid()));
		params.put("code", application.getUser_2().getSchoolCode());
		params.put("userid", application.getUser_2().getUserid());
		params.put("voteid", voteid);
		params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));
		JsonHttpRequestEngine.httpGet(VOTE_DETAIL_PATH, params, 
				new RequestResponseComplete() {
					
					@Override
					public void response(int ret, Object data) {
						if (data != null && data instanceof JSONObject) {
							// The caller's VotingListAdapter is handed to the parser together with
							// the reply, so the parsed vote detail goes to that adapter instance.
							MinorModuleDataParse.voteOptionDetalisDataParse(votingListAdapter, (JSONObject)data, listener);
						}else {
							listener.parserCompleteFail(-1);
						}
					}
				});
		
	}
}
