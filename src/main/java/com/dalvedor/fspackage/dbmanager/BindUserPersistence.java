/*
 * Keeps the accounts bound to a logged-in user in the bind_userinfo table, keyed by userid plus
 * bind_id. insertBindUser upserts, and the two updateBindUser overloads change an existing row
 * only. The select methods rebuild BindUser objects from rows, and the delete methods remove one
 * row or all rows of the user. Readers substitute a fixed default school name when the stored one
 * is empty.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;

import java.util.ArrayList;

public class BindUserPersistence {

	private static final String SELECT_BINDUSER = "select * from bind_userinfo where userid=? and bind_id=?";
	private static final String INSERT_BINDUSER = "insert into bind_userinfo(userid,bind_id,bind_schoolcode,bind_schoolname,bind_type,bind_name,bind_loginname,bind_pwd,bind_status,islogin,bind_count) values(?,?,?,?,?,?,?,?,?,?,?)";
	private static final String UPDATE_ONLY_BINDUSER = "userid=? and bind_id=?";
	private static final String SELECT_ONLY_BINDUSER = "select * from bind_userinfo where userid=? and bind_id=?";
	private static final String SELECT_ALL_BINDUSER = "select * from bind_userinfo where userid=?";
	private static final String DELETE_ALL_BINDUSER = "delete from bind_userinfo where userid=?";
	private static final String DELETE_ONLY_BINDUSER = "delete from bind_userinfo where userid=? and bind_id=?";
	private static final String LOAD_BINDING_USER_NAME = "select bind_name from bind_userinfo where userid=? and bind_id=?";

	/**
	 * userid+bind_id
	 * 
	 * @param context
	 * @param userid
	 * @param bindUser
	 */
	public static void insertBindUser(Context context, String userid,
			BindUser bindUser) {

		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Checks for an existing userid and bind_id row first: no row means insert, otherwise the
		// row is updated in place, so the pair behaves as a unique key.
		Cursor cursor = helper.rawQueryquery(SELECT_BINDUSER, new String[] {
				userid, bindUser.getBindId() });

		if (cursor.getCount() == 0) {
			// The insert takes strings only, so ints are appended to "" and bind_count takes the
			// entity's flag count.
			helper.insert(INSERT_BINDUSER,
					new String[] { userid, bindUser.getBindId(),
							bindUser.getSchoolCode(),
							bindUser.getSchoolname(),
							bindUser.getUserType() + "",
							bindUser.getUsername(),
							bindUser.getLoginName(),
							bindUser.getPwd(),
							bindUser.getBindStatus() + "",
							bindUser.getIslogin() + "",
							bindUser.getFlagcount() + "" });

		} else {

			ContentValues values = new ContentValues();
			values.put("bind_schoolcode", bindUser.getSchoolCode());
			values.put("bind_schoolname", bindUser.getSchoolname());
			values.put("bind_type", bindUser.getUserType());
			values.put("bind_name", bindUser.getUsername());
			values.put("bind_loginname", bindUser.getLoginName());
			values.put("bind_pwd", bindUser.getPwd());
			values.put("bind_status", bindUser.getBindStatus());
			values.put("islogin", bindUser.getIslogin());
			// The update path always resets bind_count to 0 instead of copying the flag count used
			// on insert.
			values.put("bind_count", 0);
			helper.update("bind_userinfo", values, UPDATE_ONLY_BINDUSER,
					new String[] { userid, bindUser.getBindId() });
		}
		cursor.close();
	}

	/**
	 * 查询所有Bind_User
	 * 
	 * @param context
	 * @param userid
	 * @return
	 */
	public static ArrayList<BindUser> selectAllBindUser(Context context,
			String userid) {
		ArrayList<BindUser> bindUsers = new ArrayList<BindUser>();
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		Cursor cursor = helper.rawQueryquery(SELECT_ALL_BINDUSER, new String[] {
				userid });
		// Each row becomes one BindUser. bind_count is not read back, and an empty list is
		// returned when the user has no bound accounts.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String bindid = cursor.getString(cursor
						.getColumnIndex("bind_id"));
				String bind_schoolcode = cursor.getString(cursor
						.getColumnIndex("bind_schoolcode"));
				String bind_schoolname = cursor.getString(cursor
						.getColumnIndex("bind_schoolname"));
				// 学校名为空时使用默认名称
				if (JudgeConstancUtils.isEmpty(bind_schoolname)) {
					bind_schoolname = "家校互动";
				}
				int bind_type = cursor.getInt(cursor
						.getColumnIndex("bind_type"));
				String bind_name = cursor.getString(cursor
						.getColumnIndex("bind_name"));
				String bind_loginname = cursor.getString(cursor
						.getColumnIndex("bind_loginname"));
				String bind_pwd = cursor.getString(cursor
						.getColumnIndex("bind_pwd"));
				int bind_status = cursor.getInt(cursor
						.getColumnIndex("bind_status"));
				int islogin = cursor.getInt(cursor.getColumnIndex("islogin"));
				// The constructor order differs from the column order: login name, bind id, school
				// code, name, type, school name, islogin, status, password.
				BindUser bindUser = new BindUser(bind_loginname, bindid,
						bind_schoolcode, bind_name, bind_type,
						bind_schoolname, islogin, bind_status, bind_pwd);
				bindUsers.add(bindUser);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return bindUsers;
	}

	public static BindUser selectSingleBindUser(Context context,
			String userid,String bind_id) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		Cursor cursor = helper.rawQueryquery(SELECT_ONLY_BINDUSER, new String[] {
				userid, bind_id });
		// Stays null when no row matches, so callers must check for null. If several rows matched,
		// only the first is used.
		BindUser bindUser =null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
				String bindid = cursor.getString(cursor
						.getColumnIndex("bind_id"));
				String bind_schoolcode = cursor.getString(cursor
						.getColumnIndex("bind_schoolcode"));
				String bind_schoolname = cursor.getString(cursor
						.getColumnIndex("bind_schoolname"));
				// 学校名为空时使用默认名称
				if (JudgeConstancUtils.isEmpty(bind_schoolname)) {
					bind_schoolname = "家校互动";
				}
				int bind_type = cursor.getInt(cursor
						.getColumnIndex("bind_type"));
				String bind_name = cursor.getString(cursor
						.getColumnIndex("bind_name"));
				String bind_loginname = cursor.getString(cursor
						.getColumnIndex("bind_loginname"));
				String bind_pwd = cursor.getString(cursor
						.getColumnIndex("bind_pwd"));
				int bind_status = cursor.getInt(cursor
						.getColumnIndex("bind_status"));
				int islogin = cursor.getInt(cursor.getColumnIndex("islogin"));
				bindUser = new BindUser(bind_loginname, bindid,
						bind_schoolcode, bind_name, bind_type,
						bind_schoolname, islogin, bind_status, bind_pwd);
				cursor.moveToNext();
		}

		cursor.close();
		return bindUser;
	}

	/**
	 * 删除所有Bind_User
	 * 
	 * @param context
	 * @param userid
	 */
	public static void deleteBindUser(Context context, String userid) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Removes every bound account of the user in one statement.
		helper.executeSQL(DELETE_ALL_BINDUSER, new String[] { userid });
	}

	/**
	 * 删除单个user
	 * 
	 * @param context
	 * @param userid
	 * @param bindid
	 */
	public static void deleteOnlyBindUser(Context context, String userid,
			String bindid) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Removes only the account with this bind_id.
		helper.executeSQL(DELETE_ONLY_BINDUSER, new String[] { userid, bindid });
	}

	/**
	 * 更新
	 * 
	 * @param context
	 * @param userid
	 * @param bindUser
	 */
	public static void updateBindUser(Context context, String userid,
			BindUser bindUser) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);

		// Writes the same columns as the update branch of insertBindUser, including the bind_count
		// reset to 0. No row is inserted when the userid and bind_id pair is missing.
		ContentValues values = new ContentValues();
		values.put("bind_schoolcode", bindUser.getSchoolCode());
		values.put("bind_schoolname", bindUser.getSchoolname());
		values.put("bind_type", bindUser.getUserType());
		values.put("bind_name", bindUser.getUsername());
		values.put("bind_loginname", bindUser.getLoginName());
		values.put("bind_pwd", bindUser.getPwd());
		values.put("bind_status", bindUser.getBindStatus());
		values.put("islogin", bindUser.getIslogin());
		values.put("bind_count", 0);
		helper.update("bind_userinfo", values, UPDATE_ONLY_BINDUSER,
				new String[] { userid, bindUser.getBindId() });

	}
	
	/**
	 * 更新
	 * @param context
	 * @param userid
	 * @param bindId
	 * @param contentValues
	 */
	public static void updateBindUser(Context context, String userid,String bindId,ContentValues contentValues) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		// Changes only the columns present in the caller's ContentValues, so a single field such
		// as islogin can be set without touching the rest.
		helper.update("bind_userinfo", contentValues, UPDATE_ONLY_BINDUSER,
				new String[] { userid, bindId });
	}
	
	/**
	 * 加载绑定账号的名称
	 * @param context
	 * @param userid
	 * @param bind_id
	 * @return
	 */
	public  static String loadBindingUserName(Context context, String userid,String bind_id){
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		Cursor cursor = helper.rawQueryquery(LOAD_BINDING_USER_NAME, new String[]{userid,bind_id});		
		// Returns the empty string when nothing matches; with several matches the loop keeps the
		// last row's name.
		String bind_name="";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				bind_name = cursor.getString(cursor.getColumnIndex("bind_name"));				
				cursor.moveToNext();
			}
		}
		cursor.close();		
		return bind_name;
		
	}
}
