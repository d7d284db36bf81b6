/*
 * Stores attendance records per user in the attance table and reads back the most recent days of
 * them, grouped by day. insertAtten upserts by userid and attid. selectAllAtten finds a cutoff day
 * with one query, then loads records from that day on with a second. deleteAtten clears all of a
 * user's rows.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Attance;
import com.dalvedor.fspackage.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AttenPersistence {

	private static final String DELETE_ALL_ATTEN = "delete from attance where userid=?";
	private static final String SELECT_ONLY_ATTEN = "select * from attance where userid=? and attid=?";
	private static final String UPDATE_ONLY_ATTEN = "userid=? and attid=?";
	private static final String SELECT_ALL_ATTEN_TIME="select date(date) as time from attance where userid=? group by date(date) order by date desc limit 7";
	private static final String SELECT_ALL_ATTEN="select * from attance where userid=? and datetime(date) >= ?";
	private static final String INSERT_ATTEN="insert into attance(userid,attid,classname,section,status,subject,date,name) values(?,?,?,?,?,?,?,?)";
	
	/**
	 * userid + attid
	 * 
	 * @param context
	 * @param userid
	 * @param attance
	 */
	public static void insertAtten(Context context, String userid,
			Attance attance) {

		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Looking up the row first means a repeated attid updates that row instead of adding a
		// duplicate. Numeric fields are turned into strings because the insert takes a String
		// array.
		Cursor cursor = helper.rawQueryquery(SELECT_ONLY_ATTEN, new String[] {
				userid, attance.getAttid() });

		if (cursor.getCount() == 0) {
			helper.insert(INSERT_ATTEN,
					new String[] { userid, attance.getAttid(), attance.getClassName(),
							attance.getSection() + "", attance.getStatus() + "",attance.getSubject(),attance.getDate(),attance.getName() });

		} else {

			ContentValues values = new ContentValues();
			values.put("classname", attance.getClassName());
			values.put("section", attance.getSection());
			values.put("status", attance.getStatus());
			values.put("subject", attance.getSubject());
			values.put("date", attance.getDate());
			values.put("name", attance.getName());
			helper.update("attance", values, UPDATE_ONLY_ATTEN, new String[] {
					userid, attance.getAttid() });
		}
		cursor.close();
	}

	/**
	 * 查询最近7天的考勤记录，按日期分组放入attMap
	 * 
	 * @param context
	 * @param userid
	 * @param attMap
	 */
	public static void selectAllAtten(Context context,
			String userid,HashMap<String,ArrayList<Attance>> attMap) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		Cursor c=helper.rawQueryquery(SELECT_ALL_ATTEN_TIME, new String[] { userid });
		// Stays as the cutoff when the user has no attendance rows at all.
		String lasttime="1900-01-01";
		c.moveToFirst();
		// The day query returns up to seven distinct days, newest first, so the loop leaves
		// lasttime at the oldest of them. With ten distinct days it ends on the seventh newest,
		// and records on the three older days are skipped.
		while(!c.isAfterLast()){
			 lasttime=c.getString(c.getColumnIndex("time"));
			 c.moveToNext();
			
		}
		c.close();
		// SQLite compares datetime(date) with the day string as text, so every time on the cutoff
		// day sorts at or after it and is included.
		Cursor cursor = helper.rawQueryquery(SELECT_ALL_ATTEN, new String[] {
				userid,lasttime});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Attance attance = new Attance(context);
				String attid = cursor.getString(cursor.getColumnIndex("attid"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int section = cursor.getInt(cursor.getColumnIndex("section"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String className = cursor.getString(cursor.getColumnIndex("classname"));
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				
				attance.setAttid(attid);
				attance.setDate(date);
				attance.setName(name);
				attance.setClassName(className);
				attance.setSection(section);
				attance.setStatus(status);
				attance.setSubject(subject);
				
				// Records are grouped under the date re-formatted through DateUtils. attMap comes
				// from the caller and is only added to, never cleared, so entries from an earlier
				// call remain.
				String key = DateUtils.dateToString(DateUtils.stringToDate(date));
				if(attMap.containsKey(key)){
					attMap.get(key).add(attance);
				}else{
					ArrayList<Attance> temp = new ArrayList<Attance>();
					temp.add(attance);
					attMap.put(key, temp);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
	}


	/**
	 * 删除所有考勤记录
	 * 
	 * @param context
	 * @param userid
	 */
	public static void deleteAtten(Context context, String userid) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Removes every attendance row of the user in one statement.
		helper.executeSQL(DELETE_ALL_ATTEN, new String[] { userid });
	}

}
