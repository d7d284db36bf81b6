/*
 * Caches gift data per user in three tables: gift types, the gifts under each type, and gifts the
 * user has received. insertGifttype writes a type together with its gifts, and replaces that
 * type's gifts when the type already exists. selectAllGiftType reads the types back and runs a
 * second query per type to load its gifts. insertReceiveGift is an upsert on userid plus id, and
 * selectAllReceiveGift returns at most ten received gifts.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.GiftType;
import com.dalvedor.fspackage.entity.ReceiveGift;

import java.util.ArrayList;
import java.util.List;

public class GiftPersistence {

	// ------------------------------礼物
	private static final String INSERT_GIFTTYPE = "insert into gifttype(userid,id,name) values(?,?,?)";
	/**
	 * Gift rows are matched by userid, typeid and id, so the same gift id may appear under several
	 * types.
	 */
	private static final String INSERT_GIFT = "insert into gift(userid,typeid,id,name,url,bless,beannum) values(?,?,?,?,?,?,?)";
	private static final String INSERT_RECEIVE_GIFT = "insert into receivegift(userid,id,pid,pname,date,content,tid,tname,gid,name,url) values(?,?,?,?,?,?,?,?,?,?,?)";

	private static final String SELECT_ALL_GIFTTYPE = "select * from gifttype where userid=?";
	private static final String SELECT_ALL_GIFT = "select * from gift where userid = ? and typeid=?";
	/**
	 * Sorted on the date column text, highest first, at most ten rows.
	 */
	private static final String SELECT_ALL_RECEIVE_GIFT = "select * from receivegift where userid=? order by date desc limit  10";

	private static final String SELECT_ONLY_GIFTTYPE = "select * from gifttype where userid = ? and id=?";
	private static final String SELECT_ONLY_GIFT = "select * from gift where userid = ? and typeid=? and id=?";
	private static final String SELECT_ONLY_RECEIVE_GIFT = "select * from receivegift where userid = ? and id=?";

	private static final String DELETE_ONLYTYPE_GIFT = "delete from gift where userid = ? and typeid=?";

	/**
	 * Where clause for the update call: userid, then received-gift id.
	 */
	private static final String UPDATA_ONLY_RECEIVE_GIFT = "userid=? and id=?";

	/** 插入礼物类型 */
	public static void insertGifttype(Context mcontext, String userId,
			GiftType giftType) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ONLY_GIFTTYPE,
				new String[] { userId, giftType.getId() });
		// New type: the type row is added, then each gift is inserted unless the same userid, type
		// and gift id already exists, so a gift listed twice is stored once.
		if (cursor.getCount() == 0) {
			dataBaseHelper.insert(INSERT_GIFTTYPE, new String[] { userId,
					giftType.getId(), giftType.getName() });
			// The gift list must not be null. Each gift gets its own probe cursor, which is closed
			// at the end of that iteration.
			List<Gift> gifts = giftType.getGifts();
			for (int i = 0; i < gifts.size(); i++) {
				Gift gift = gifts.get(i);
				Cursor giftCursor = dataBaseHelper.rawQueryquery(
						SELECT_ONLY_GIFT, new String[] { userId,
								giftType.getId(), gift.getId() });
				if (giftCursor.getCount() == 0) {
					dataBaseHelper.insert(INSERT_GIFT, new String[] { userId,
							giftType.getId(), gift.getId(), gift.getName(),
							gift.getUrl(), gift.getBless(), gift.getBeannum() });
				}
				giftCursor.close();
			}
		} else {
			//更新
			dataBaseHelper.executeSQL(DELETE_ONLYTYPE_GIFT,
					new String[] { userId, giftType.getId() });
			List<Gift> gifts = giftType.getGifts();
			for (int i = 0; i < gifts.size(); i++) {
				Gift gift = gifts.get(i);

				Cursor giftCursor = dataBaseHelper.rawQueryquery(
						SELECT_ONLY_GIFT, new String[] { userId,
								giftType.getId(), gift.getId() });
				// After the delete, this probe only finds gifts inserted earlier in the same loop,
				// so duplicate ids in the list are still stored once.
				if (giftCursor.getCount() == 0) {
					dataBaseHelper.insert(INSERT_GIFT, new String[] { userId,
							giftType.getId(), gift.getId(), gift.getName(),
							gift.getUrl(), gift.getBless(), gift.getBeannum() });
				}
				giftCursor.close();
			}
		}
		cursor.close();
	}


	/** 查询所有礼物类型 */
	public static List<GiftType> selectAllGiftType(Context mcontext,
			String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		List<GiftType> giftTypes = new ArrayList<GiftType>();
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ALL_GIFTTYPE,
				new String[] { userId });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));

				// A second cursor per type fetches that type's gifts. It is closed inside the
				// loop, so at most two cursors are open at a time.
				Cursor giftCursor = dataBaseHelper.rawQueryquery(SELECT_ALL_GIFT,
						new String[] { userId, id });
				List<Gift> gifts = new ArrayList<Gift>();
				if (giftCursor.getCount() >0) {
					giftCursor.moveToFirst();
					for (int j = 0; j < giftCursor.getCount(); j++) {
						String gid = giftCursor.getString(giftCursor.getColumnIndex("id"));
						String gname = giftCursor.getString(giftCursor.getColumnIndex("name"));
						String url = giftCursor.getString(giftCursor.getColumnIndex("url"));
						String bless = giftCursor.getString(giftCursor.getColumnIndex("bless"));
						// beannum is read and kept as text, just as it was inserted.
						String beannum = giftCursor.getString(giftCursor.getColumnIndex("beannum"));
						Gift gift = new Gift(gid, gname, url, bless, beannum);
						gifts.add(gift);
						
						giftCursor.moveToNext();
					}
				}
				
				giftCursor.close();
				// A type with no gift rows still yields a GiftType, with an empty list.
				GiftType giftType = new GiftType(id, name, gifts);
				giftTypes.add(giftType);
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		return giftTypes;
	}
	
	/** 插入收到礼物 */
	public static void insertReceiveGift(Context mcontext, String userId,
			ReceiveGift receiveGift) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ONLY_RECEIVE_GIFT,
				new String[] { userId, receiveGift.getId() });
		if (cursor.getCount() == 0) {
			dataBaseHelper.insert(INSERT_RECEIVE_GIFT, new String[] { userId,
					receiveGift.getId(), receiveGift.getPid(),
					receiveGift.getPname(), receiveGift.getDate(),
					receiveGift.getContent(), receiveGift.getTid(),
					receiveGift.getTname(), receiveGift.getGid(),
					receiveGift.getName(), receiveGift.getUrl() });
		} else {
			// Existing received gift: the columns put below are overwritten, while gid and url
			// keep their first stored values.
			ContentValues values = new ContentValues();
			values.put("pid", receiveGift.getPid());
			values.put("pname", receiveGift.getPname());
			values.put("date", receiveGift.getDate());
			values.put("content", receiveGift.getContent());
			values.put("tid", receiveGift.getTid());
			values.put("tname", receiveGift.getTname());
			values.put("pid", receiveGift.getPid());
			values.put("name", receiveGift.getName());
			dataBaseHelper.update("receivegift", values,
					UPDATA_ONLY_RECEIVE_GIFT,
					new String[] { userId, receiveGift.getId() });
		}
		cursor.close();
	}

	/** 查询所有收到礼物 */
	public static List<ReceiveGift> selectAllReceiveGift(Context mcontext,
			String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		List<ReceiveGift> receiveGifts = new ArrayList<ReceiveGift>();
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ALL_RECEIVE_GIFT,
				new String[] { userId });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));
				String pname = cursor.getString(cursor.getColumnIndex("pname"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String tid = cursor.getString(cursor.getColumnIndex("tid"));
				String tname = cursor.getString(cursor.getColumnIndex("tname"));
				String gid = cursor.getString(cursor.getColumnIndex("gid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String url = cursor.getString(cursor.getColumnIndex("url"));

				// Fields are passed in the same order as the insert columns, id through url.
				ReceiveGift receiveGift = new ReceiveGift(id, pid, pname, date,
						content, tid, tname, gid, name, url);
				receiveGifts.add(receiveGift);

				cursor.moveToNext();
			}
		}
		cursor.close();
		return receiveGifts;
	}

}
