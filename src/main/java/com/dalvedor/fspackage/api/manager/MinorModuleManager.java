/*
 * Backs the wage and voting features: the monthly wage list, one month's wage detail, the vote
 * list, the user's submitted votes, vote detail, deleting a vote and casting one. Each method
 * sends key, school code, user id and app version as flat request parameters, not wrapped in one
 * JSON string as GiftManager does, plus one or two call-specific values. The JSONObject reply then
 * goes to the matching MinorModuleDataParse method. userVoteList and deleteVote use httpPost; the
 * other five use httpGet. Each callback turns a null or non-JSONObject reply into
 * parserCompleteFail(-1), so the parsers never see anything else.
 */
package com.dalvedor.fspackage.api.manager;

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

/**
 * 小模块
 *
 */
public class MinorModuleManager {
	/**
	 * Relative endpoint paths passed to JsonHttpRequestEngine; each one is used by exactly one
	 * method below.
	 */
	public static final String WAGE_LIST_PATH = "wage/month?";
	public static final String VOTE_LIST_PATH = "vote/list?";
	/**
	 * postVote sends to this path over GET.
	 */
	public static final String VOTE_EXE_PATH = "vote/exe?";
	public static final String WAGE_DETAIL_PATH = "wage/detail?";//薪资详情
	public static final String USER_VOTE_LIST_PATH = "vote/getuservote?";//用户提交投票列表
	public static final String DEL_VOTE_PATH = "vote/deluservote?";//删除投票
	public static final String VOTE_DETAIL_PATH="vote/detail?";//投票详情
		
	/**
	 * 薪资
	 * @param app
	 * @param listener
	 */
	
	public static void loadWageMonth(final ZBApplication app, final DataParserComplete listener) {
		// The key comes from the user id and userid is also sent in plain, both read from
		// app.getUser_2(), which must not be null.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));

		// Sent with httpGet; the wage list needs no parameters beyond the base four.
		JsonHttpRequestEngine.httpGet(WAGE_LIST_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						// statusCode is ignored; only a JSONObject reply reaches the wage parser.
						if (response == null	|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						//解析薪资
						MinorModuleDataParse.wageMonthDataParse((JSONObject) response, listener);

					}
				});
	}
	/**
	 *	查看薪资详情
	 * @param app
	 * @param listener
	 */
	public static void loadWageDetalisOnlyMonth(final ZBApplication app, final String monthid, final DataParserComplete listener){
		// Same base parameters as loadWageMonth, plus month, which carries monthid unchanged.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("month", monthid);//相应月份
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(WAGE_DETAIL_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						if (response == null	|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						
						// monthid is final so the callback can pass it, with app, to
						// wageDetalisDataParse along with the reply.
						MinorModuleDataParse.wageDetalisDataParse(app, monthid,(JSONObject) response, listener);
					}
				});
	}
	
	/**
	 * 获取投票
	 * @param app
	 * @param listener
	 */
	public static void voteList(final ZBApplication app,String page, final DataParserComplete listener){
		// page is a String here and in userVoteList, unlike the int page in GiftManager.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("page", page);
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		// The page value is not passed to voteListDataParse; the parser gets only the reply and
		// the listener.
		JsonHttpRequestEngine.httpGet(VOTE_LIST_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						if (response == null	|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						
						MinorModuleDataParse.voteListDataParse((JSONObject) response, listener);
					}
				});
				
	}
	
	/**
	 * 用户提交投票记录
	 * @param app
	 * @param listener
	 */
	public static void userVoteList(final ZBApplication app, String page , final DataParserComplete listener){
		// Same parameters as voteList; only the endpoint and the HTTP method differ.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("page", page);
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		// This one is posted rather than fetched with GET.
		JsonHttpRequestEngine.httpPost(USER_VOTE_LIST_PATH, requestParams, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object response) {
				// Same guard: a null or non-JSON reply reports -1 and skips userVoteListDataParse.
				if (response == null	|| !(response instanceof JSONObject)) {
					listener.parserCompleteFail(-1);
					return;
				}
				
				MinorModuleDataParse.userVoteListDataParse((JSONObject) response,	listener);
			}
		});
		
					
	}
	
	/**
	 * 删除投票
	 * @param app
	 * @param voteid
	 * @param listener
	 */
	public static void deleteVote(final ZBApplication app,String voteid,final DataParserComplete listener){
		// Builds the same base parameters plus voteid. The deletion result reaches the caller only
		// through the listener.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("voteid",voteid);
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpPost(DEL_VOTE_PATH, requestParams, new RequestResponseComplete() {
			
			@Override
			public void response(int statusCode, Object response) {
				// The listener hears about a bad reply only as -1; no other failure code is
				// produced here.
				if (response == null	|| !(response instanceof JSONObject)) {
					listener.parserCompleteFail(-1);
					return;
				}
				//解析删除投票结果
				MinorModuleDataParse.deleteVoteDataParse((JSONObject) response, listener);
			}
		});
	}
	/**
	 * 投票详情
	 * @param app
	 * @param votingListAdapter
	 * @param voteid
	 * @param listener
	 */
	public static void voteOptionDetalis(final ZBApplication app,final VotingListAdapter votingListAdapter,String voteid,final DataParserComplete listener){
		
		// votingListAdapter is not sent with the request. The callback captures it and passes it
		// to voteOptionDetalisDataParse along with the reply.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("voteid",voteid);
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		JsonHttpRequestEngine.httpGet(VOTE_DETAIL_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						// On a bad reply the adapter is not passed anywhere; the listener just
						// gets -1.
						if (response == null	|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						//详情数据解析
						MinorModuleDataParse.voteOptionDetalisDataParse(votingListAdapter,(JSONObject) response, listener);
						
					}
				});
	}
	
	/**
	 * 提交投票
	 * @param app
	 * @param voteid
	 * @param optionid
	 * @param listener
	 */
	public static void postVote(final ZBApplication app,String voteid,String optionid,final DataParserComplete listener){
		// optionid goes out under the parameter name option, next to voteid.
		final RequestParams requestParams = new RequestParams();
		requestParams.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		requestParams.put("code", app.getUser_2().getSchoolCode());
		requestParams.put("userid", app.getUser_2().getUserid());
		requestParams.put("voteid", voteid);
		requestParams.put("option",optionid);
		requestParams.put("v", VersionUtils.getVersionName(app.getApplicationContext()));
		
		// The vote is cast over GET. The caller learns the outcome either from postVoteDataParse
		// or from the -1 failure.
		JsonHttpRequestEngine.httpGet(VOTE_EXE_PATH,
				requestParams, new RequestResponseComplete() {
					@Override
					public void response(int statusCode, Object response) {
						if (response == null	|| !(response instanceof JSONObject)) {
							listener.parserCompleteFail(-1);
							return;
						}
						//解析提交投票结果
						MinorModuleDataParse.postVoteDataParse((JSONObject) response, listener);
					}
				});
	}

}
