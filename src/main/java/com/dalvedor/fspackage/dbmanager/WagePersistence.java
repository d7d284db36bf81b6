/*
 * Stores wage detail lines in the wagedetail table as key/value rows, keyed by userid and monthid,
 * and reads them back. insertWageDetalis appends one row per call and does not check for an
 * existing key. selectWageDetalis returns every row for a userid and month as maps with the
 * entries "key" and "value".
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WagePersistence {
	
	private static final String SELECT_ALL_BINDUSER = "select * from wagedetail where userid=? and monthid=?";
	private static final String INSERT_WAGEDETAIL = "insert into wagedetail(userid,monthid,key,value) values(?,?,?,?)";
	
	
	public static void insertWageDetalis(final Context context,final String userid,final String monthid,final String key,final String value){
		final DataBaseHelper dbHelp = DataBaseHelper.getInstance(context);
		 // Repeated calls with the same key add duplicate rows, and all of them appear in the
		 // select result.
		 dbHelp.insert(INSERT_WAGEDETAIL, new String[] { userid,
				 monthid
				 , key, value});
	}
	public static List<Map<String, String>> selectWageDetalis(final Context context,final String userid,final String monthid) {
		 List<Map<String, String>> detals = new ArrayList<Map<String, String>>();
		final DataBaseHelper dbHelp = DataBaseHelper.getInstance(context);
		Cursor cur2 = dbHelp.rawQueryquery(SELECT_ALL_BINDUSER, new String[] { userid ,monthid });
		
		if (cur2.getCount() > 0) {
			cur2.moveToFirst();
			// Runs getCount() times and moves the cursor after each row; with no rows the method
			// returns an empty list, never null.
			for (int i = 0; i < cur2.getCount(); i++) {
				String key = cur2.getString(cur2.getColumnIndex("key"));
				String value = cur2.getString(cur2.getColumnIndex("value"));
				HashMap<String, String> tempmap = new HashMap<String, String>();
				tempmap.put("key", key);
				tempmap.put("value", value);
				detals.add(tempmap);
				cur2.moveToNext();
			}
		}
		
		cur2.close();
		return detals;
	}
}
