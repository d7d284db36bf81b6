/*
 * Keeps one elect row per userid and workid pair through the shared DataBaseHelper when only these
 * methods write the table. insertSupport stores a Support's count and name only when the pair has
 * no row yet. judgeExist reads that row back, or returns null when there is none. deletSupport
 * removes the row, so changing a stored count needs a delete before the insert.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Support;

/**
 * 点赞数据存储
 */
public class SupportPersistence {

	private static final String INSERT_ELECT = "insert into elect(userid,workid,count,name) values(?,?,?,?)";
	private static final String SELECT_ONLY_ELECT = "select * from elect where userid = ? and workid=?";
	private static final String DELECT_ONLY_ELECT = "delete from elect where userid=? and workid=?";

	public static void insertSupport(final Context context,final String userid,final String id,Support support){
		final DataBaseHelper dbHelp = DataBaseHelper.getInstance(context);
		Cursor cur2 = dbHelp.rawQueryquery(SELECT_ONLY_ELECT, new String[] { userid,id});
		// A second insert for the same pair is skipped without notice, so the first stored count
		// and name are kept.
		if (cur2.getCount() == 0) {
			dbHelp.insert(INSERT_ELECT, new String[] { userid,id, support.getCount(), support.getName()});
		}
		cur2.close();
	}
	
	public static Support judgeExist(final Context context,final String userid,final String id) {
		Support support = null;
		final DataBaseHelper dbHelp = DataBaseHelper.getInstance(context);
		Cursor cur2 = dbHelp.rawQueryquery(SELECT_ONLY_ELECT, new String[] { userid,id});
		if (cur2.getCount() > 0) {
			// Only the first matching row is read, and both values come back as strings.
			cur2.moveToFirst();
			String count = cur2.getString(cur2.getColumnIndex("count"));
			String name = cur2.getString(cur2.getColumnIndex("name"));
			support = new Support(count, name);
		}
		cur2.close();
		return support;
	}
	
	public static void deletSupport(final Context context,final String userid,final String id){
		final DataBaseHelper dbHelp = DataBaseHelper.getInstance(context);
		dbHelp.executeSQL(DELECT_ONLY_ELECT, new String[] { userid,id});
	}

}
