/*
 * Parses wage and voting replies from server JSON into lists for a DataParserComplete listener.
 * The wage month and wage detail parsers turn each item into a small map, and the detail parser
 * also stores every key and value per user and month through WagePersistence. The vote parsers
 * build Votes and VoteDetail objects; the option-detail parser also passes the lowest and highest
 * option totals to a VotingListAdapter. Success is tested on "msg" or "code" depending on the
 * reply, and a JSON error is always reported to the listener as -2.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.adapter.VotingListAdapter;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.WagePersistence;
import com.dalvedor.fspackage.entity.VoteDetail;
import com.dalvedor.fspackage.entity.Votes;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinorModuleDataParse {
	private static final String TAG = BasicDataParse.class.getName();

	/**
	 * 解析月份数据
	 * 
	 * @Title: wageMonthDataParse
	 * @param jsonObject
	 */
	public static void wageMonthDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("wageMonthDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {

				List<Map<String, String>> wageMonth = new ArrayList<Map<String, String>>();

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Each map has keys "id" and "content", with the server's name stored under
				// "content".
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> tempmap = new HashMap<String, String>();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String id = jsonObject1.getString("id");
					String name = jsonObject1.getString("name");

					tempmap.put("id", id);
					tempmap.put("content", name);

					wageMonth.add(tempmap);
				}

				listener.parserCompleteSuccess(wageMonth);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}
	/**
	 * monthid is not read from the reply; it comes from the caller and ties each stored key/value
	 * pair to that month for the current user.
	 */
	public static void wageDetalisDataParse(ZBApplication app,String monthid,JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("wageDetalisDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {

				List<Map<String, String>> wageDetalis = new ArrayList<Map<String, String>>();

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> tempmap = new HashMap<String, String>();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String key = jsonObject1.getString("name");
					String value = jsonObject1.getString("value");

					tempmap.put("key", key);
					tempmap.put("value", value);

					wageDetalis.add(tempmap);
					
					// Rows are written one by one as parsed, so a JSON error partway through
					// leaves the earlier rows stored while the listener receives -2.
					WagePersistence.insertWageDetalis(app.getApplicationContext(),app.getUser_2().getUserid(),monthid,key,value);
				}

				listener.parserCompleteSuccess(wageDetalis);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * 解析投票列表数据
	 * 
	 * @Title: voteListDataParse
	 * @param jsonObject
	 * @param listener
	 */
	public static void voteListDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("voteListDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			// Both the success constant and 0 lead to parserCompleteSuccess; with 0 the data array
			// is still read, so a reply lacking it is reported as -2.
			if (response == Constant.RESPONSE_STATUS_SUCESS || response == 0) {

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<Votes> votes = new ArrayList<Votes>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					String votedID = jsonObject1.getString("id"); // 投票编号
					String voteTitle = jsonObject1.getString("title"); // 投票标题
					String organizer = jsonObject1.getString("username"); // 发布者
					String startTime = jsonObject1.getString("fdate"); // 投票开始时间
					String endTime = jsonObject1.getString("tdate"); // 投票结束时间
					int type = jsonObject1.getInt("type"); // 投票类型
					String isexist = jsonObject1.getString("isexist"); // 是否显示已投票三个字
					// status arrives as a string; a non-numeric value throws
					// NumberFormatException, which the JSONException handler does not catch, so it
					// leaves this method with no listener call.
					int status = Integer.parseInt(jsonObject1
							.getString("status")); // 投票状态

					Votes vote = new Votes(votedID, voteTitle, startTime,
							endTime, organizer, status, isexist, type);
					// Votes from this list are marked not user-published, in contrast to
					// userVoteListDataParse.
					vote.setUserPublic(false);
					votes.add(vote);
				}
				listener.parserCompleteSuccess(votes);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Reads a differently shaped reply: success is in "code" and rows in "rows", with the fields
	 * votename, fromdate and todate. There is no publisher field, so organizer is passed as an
	 * empty string, isexist is fixed at "1", and each vote is marked user-published.
	 */
	public static void userVoteListDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("voteListDataParse", jsonObject.toString());
			int response = jsonObject.getInt("code");
			if (response == Constant.RESPONSE_STATUS_SUCESS || response == 0) {

				JSONArray jsonArray = jsonObject.getJSONArray("rows");
				List<Votes> votes = new ArrayList<Votes>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					String votedID = jsonObject1.getString("id"); // 投票编号
					String voteTitle = jsonObject1.getString("votename"); // 投票标题
					String startTime = jsonObject1.getString("fromdate"); // 投票开始时间
					String endTime = jsonObject1.getString("todate"); // 投票结束时间
					String isexist = "1"; // 是否显示已投票三个字
					int type = jsonObject1.getInt("type"); // 投票类型
					int status = Integer.parseInt(jsonObject1
							.getString("status")); // 投票状态

					Votes vote = new Votes(votedID, voteTitle, startTime,
							endTime, "", status, isexist, type);
					vote.setUserPublic(true);
					votes.add(vote);
				}
				listener.parserCompleteSuccess(votes);
			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * 解析投票详情页面的数据
	 * 
	 * @Title: voteOptionDetalisDataParse
	 * @param jsonObject
	 * @param listener
	 */
	public static void voteOptionDetalisDataParse(
			VotingListAdapter votingListAdapter, JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("voteListDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");

			if (response == Constant.RESPONSE_STATUS_SUCESS) {

				List<VoteDetail> details = new ArrayList<VoteDetail>();

				// count is read once from the reply and given to every VoteDetail alongside its
				// own total.
				int count = jsonObject.getInt("count");
				int maxpoll = 0;
				// These start values let the first total replace both bounds; for totals 3, 7 and
				// 5, maxpoll ends at 7 and minpoll at 3. An empty data array leaves them at 0 and
				// 100000.
				int minpoll = 100000;
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					String id = jsonObject1.getString("id"); // 投票编号
					String option = jsonObject1.getString("option"); // 所有选项
					String optionids = jsonObject1.getString("optionids"); // 用户投票的标号
					int type = jsonObject1.getInt("type"); // 投票类型
					int no = jsonObject1.getInt("no"); // 序号
					int total = jsonObject1.getInt("total"); // 投票人总数

					if (maxpoll <= total) {
						maxpoll = total;
					}
					if (minpoll >= total) {
						minpoll = total;
					}
					VoteDetail detail = new VoteDetail(count, total, type, id,
							optionids, option, no);
					details.add(detail);
				}

				// The adapter receives both bounds before parserCompleteSuccess is called, so they
				// are already set when the listener runs.
				votingListAdapter.setMinValues(minpoll);
				votingListAdapter.setMaxValues(maxpoll);
				listener.parserCompleteSuccess(details);

			} else {

				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {

			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}
	
	public static void deleteVoteDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("postVoteDataParse", jsonObject.toString());
			// This reply reports its result in "code", and only 1 counts as success.
			int response = jsonObject.getInt("code");
			if (response == 1) {
				listener.parserCompleteSuccess(response);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * 提交投票
	 * 
	 * @Title: postVoteDataParse
	 * @param jsonObject
	 * @param listener
	 */
	public static void postVoteDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("postVoteDataParse", jsonObject.toString());
			int response = jsonObject.getInt("msg");
			// Both 1 and 0 count as success, and the value is passed to parserCompleteSuccess so
			// the caller can tell them apart.
			if (response == 1 || response == 0) {
				listener.parserCompleteSuccess(response);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}
}
