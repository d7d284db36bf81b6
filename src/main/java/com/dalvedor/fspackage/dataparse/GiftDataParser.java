/*
 * Parses three gift lists and a gift-submit reply from server JSON, hands the results to a
 * DataParserComplete listener, and writes parsed items to the database through GiftPersistence.
 * Each list reply carries a "lastdate" that is saved per user under its own config key when it is
 * greater in string order than the one already stored. Received and sent gifts share the
 * ReceiveGift type and the same insert call, and are kept apart by the user key they are stored
 * under. Non-success msg values go to parserCompleteFail unchanged, and a JSON error is reported
 * as -2.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.GiftPersistence;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.GiftType;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDataParser {
	private static final String TAG = "GiftDataParser";
	
	/**
	 * 解析礼物列表的json数据，将礼物按照礼物类别分装，存入到数据库中
	 * @Title: parseGiftListJsonData 
	 * @param app
	 * @param jsonObject
	 * @param listener
	 * @return
	 */
	public static int parseGiftListJsonData(ZBApplication app,  JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("parseGiftListJsonData", jsonObject.toString());
			int msg = jsonObject.getInt("msg");
			// lastdate is read before msg is tested, so a reply without it is reported as -2 even
			// when msg is not 1.
			String lastDate = jsonObject.getString("lastdate");		//最后一条日期
			if (msg == 1) {
				
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				String lastWorkDate= ConfigFileUtils.getConfigInfo(app.getApplicationContext(),
							app.getUser_2().getUserid(), "lastGiftDate");
				// The saved marker only moves forward in string order; an equal or smaller
				// lastdate leaves it unchanged.
				if (lastDate.compareTo(lastWorkDate) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(),
							"lastGiftDate", lastDate);
				}
				
				//解析数据
				List<GiftType> giftTypes = new ArrayList<GiftType>();
				// Each element of data is one category holding its own list array, so every
				// GiftType is built from the Gift entries nested under it; two categories with two
				// gifts each give two GiftType objects holding four gifts in total.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String id = jsonObject1.getString("id");
					String name = jsonObject1.getString("name");
					
					JSONArray giftArray = jsonObject1.getJSONArray("list");
					List<Gift> gifts = new ArrayList<Gift>();
					for(int j = 0; j < giftArray.length(); j++) {
						JSONObject giftObject = giftArray.getJSONObject(j);
						String gid = giftObject.getString("id");
						String gname = giftObject.getString("name");
						String url = giftObject.getString("url");
						String bless = giftObject.getString("blessing");
						String beannum = giftObject.getString("beannum");
						
						Gift gift = new Gift(gid, gname, url, bless, beannum);
						gifts.add(gift);
					}
					GiftType giftType = new GiftType(id, name, gifts);
					giftTypes.add(giftType);
					// Each type is persisted as soon as it is parsed. An error partway through
					// keeps the earlier types stored, and the listener is told of the failure.
					GiftPersistence.insertGifttype(app.getApplicationContext(), app.getUser_2().getUserid(), giftType);
				}
				// The listener gets every category in reply order, and only after all of them have
				// been stored.
				listener.parserCompleteSuccess(giftTypes);
			}else {
				listener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			ZBLog.e(TAG, e.toString());
			// Only the parse-error path calls LoadDialog.dissPressbar here; the success and
			// msg-failure paths do not.
			LoadDialog.dissPressbar();
			listener.parserCompleteFail(-2);
		}
		return -1;
	}
	
	
	
	/**
	 * 解析提交礼物的结果
	 * 
	 * @Title: submitGiftDataParse
	 * @param jsonObject
	 * @param listener
	 */
	public static void submitGiftDataParse(JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("submitGiftDataParse", jsonObject.toString());
			// Success is tested against the shared constant rather than the literal 1 used by the
			// list parsers, and the msg value itself is passed to parserCompleteSuccess.
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				listener.parserCompleteSuccess(response);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			ZBLog.e(TAG, e.toString());
			listener.parserCompleteFail(-2);
		}
	}
	
	
	
	
	
	
	/**
	 * 解析获取到的收礼列表并将数据存储到数据库中
	 * @Title: parseReceiveGiftJsonData 
	 * @param app
	 * @param page
	 * @param jsonObject
	 * @param listener
	 * @return
	 */
	public static int parseReceiveGiftJsonData(ZBApplication app,  int page,JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("parseReceiveGiftJsonData", jsonObject.toString());
			int msg = jsonObject.getInt("msg");
			// As in the gift list, a missing lastdate fails the whole reply with -2 before msg is
			// checked.
			String lastDate = jsonObject.getString("lastdate");		//最后一条日期
			if (msg == 1) {
				
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				
				String lastWorkDate= ConfigFileUtils.getConfigInfo(app.getApplicationContext(),
						app.getUser_2().getUserid(), "lastReceiveGiftDate");
			if (lastDate.compareTo(lastWorkDate) > 0) {
				ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(),
						"lastReceiveGiftDate", lastDate);
			}
				
				//解析数据
				List<ReceiveGift> receiveGifts = new ArrayList<ReceiveGift>();
				// Every row becomes one ReceiveGift in reply order; the listener gets the rows of
				// whatever page was asked for, but only page 1 rows are written to the database.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String id = jsonObject1.getString("id");		//信息ID
					String pid = jsonObject1.getString("pid");		//送礼发出说说编号
					String pname = jsonObject1.getString("pname");	//发出说说的内容
					String date = jsonObject1.getString("date");	//送礼时间
					String content = jsonObject1.getString("content");	//说说内容
					
					String tid = jsonObject1.getString("tid");		//送礼id
					String tname = jsonObject1.getString("tname");	//送礼人姓名
					
					String gid = jsonObject1.getString("gid");		//礼物ID
					String name = jsonObject1.getString("name");	//礼物名称
					String url = jsonObject1.getString("url");		//礼物URL
					
					ReceiveGift receiveGift = new ReceiveGift(id, pid, pname, date, content, tid, tname, gid, name, url);
					receiveGifts.add(receiveGift);
					if (page == 1) {	//如果是第一页就存到数据库里面
						GiftPersistence.insertReceiveGift(app.getApplicationContext(), app.getUser_2().getUserid(), receiveGift);
					}
				}
				listener.parserCompleteSuccess(receiveGifts);
			}else {
				listener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			ZBLog.e(TAG, e.toString());
			LoadDialog.dissPressbar();
			listener.parserCompleteFail(-2);
		}
		return -1;
	}
	
	/**
	 * 解析获取到的送礼列表并将数据存储到数据库中
	 * @Title: parseSendGiftJsonData 
	 * @param app
	 * @param page
	 * @param jsonObject
	 * @param listener
	 * @return
	 */
	public static int parseSendGiftJsonData(ZBApplication app,  int page,JSONObject jsonObject,
			DataParserComplete listener) {
		try {
			ZBLog.e("parseSendGiftJsonData", jsonObject.toString());
			int msg = jsonObject.getInt("msg");
			String lastDate = jsonObject.getString("lastdate");		//最后一条日期
			if (msg == 1) {
				
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				
				String lastWorkDate= ConfigFileUtils.getConfigInfo(app.getApplicationContext(),
						app.getUser_2().getUserid(), "lastSendGiftDate");
			// Sent gifts keep their own marker, "lastSendGiftDate", separate from the received
			// one.
			if (lastDate.compareTo(lastWorkDate) > 0) {
				ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(),
						"lastSendGiftDate", lastDate);
			}
				
				//解析数据
				List<ReceiveGift> receiveGifts = new ArrayList<ReceiveGift>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String id = jsonObject1.getString("id");		//信息ID
					String pid = jsonObject1.getString("pid");		//送礼发出说说编号
					String pname = jsonObject1.getString("pname");	//发出说说的内容
					String date = jsonObject1.getString("date");	//送礼时间
					String content = jsonObject1.getString("content");	//说说内容
					
					String tid = jsonObject1.getString("tid");		//送礼id
					String tname = jsonObject1.getString("tname");	//送礼人姓名
					
					String gid = jsonObject1.getString("gid");		//礼物ID
					String name = jsonObject1.getString("name");	//礼物名称
					String url = jsonObject1.getString("url");		//礼物URL
					
					ReceiveGift receiveGift = new ReceiveGift(id, pid, pname, date, content, tid, tname, gid, name, url);
					receiveGifts.add(receiveGift);
					if (page == 1) {	//如果是第一页就存到数据库里面
						// Appending "sendGift" to the user id stores sent gifts under a different
						// key from received gifts, which use the bare user id with the same insert
						// method, so the two lists stay apart.
						GiftPersistence.insertReceiveGift(app.getApplicationContext(), app.getUser_2().getUserid()+"sendGift", receiveGift);
					}
				}
				listener.parserCompleteSuccess(receiveGifts);
			}else {
				listener.parserCompleteFail(msg);
			}
		} catch (JSONException e) {
			ZBLog.e(TAG, e.toString());
			LoadDialog.dissPressbar();
			listener.parserCompleteFail(-2);
		}
		return -1;
	}
	
	
}
