package com.dalvedor.fspackage.dbmanager;

import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.BindingUserMessageEntity;

import java.util.ArrayList;

public class BindingAccountMessagePersistence {

	// ---------------------------------绑定家长未读消息
	private static final String INSERT_ACOUNT_MESSAGE = "insert into bindingaccountmessage(userid,bindinguserid,bindingusername,messagecount) values(?,?,?,?)";
	private static final String QUERY_BINDING_MESSAGE = "select * from bindingaccountmessage  where userid=? and bindinguserid=?";
	private static final String QUERY_ALL_BINDING_MESSAGE = "select * from bindingaccountmessage  where userid=?";
	private static final String DELETE_ACCOUNT_MESSAGE = "delete from bindingaccountmessage where userid=? and bindinguserid=?";
	private static final String UPDATE_ACCOUNT_MESSAGE = "update bindingaccountmessage set bindingusername=?,messagecount=? where userid=? and bindinguserid=?";
	private static final String QUERY_MSG_COUNT = "select messagecount from bindingaccountmessage where userid=? and bindinguserid=?";

	/**
	 * 判断绑定家长是否存在 没有则添加数据
	 * */
	public static void insertOrUpdateBindingAcountMessage(Context mcontext,
			String userId, String bindingUserId, String bindingUserName,
			String messageCount) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);

		// Rows are keyed by the pair (userId, bindingUserId). If the pair exists, its name and
		// count are overwritten. A repeat call for the same pair therefore updates the row instead
		// of inserting another one.
		if (isExistBindingAccountMessage(mcontext, userId, bindingUserId)) {
			updateBindingAccountMessage(mcontext, userId, bindingUserId,
					bindingUserName, messageCount);
		} else {
			dataBaseHelper
					.insert(INSERT_ACOUNT_MESSAGE, new String[] { userId,
							bindingUserId, bindingUserName, messageCount });
		}
	}

	/**
	 * 判断绑定家长是否存在
	 * */
	private static boolean isExistBindingAccountMessage(Context mcontext,
			String userId, String bindingUserId) {
		boolean isExist = true;
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(QUERY_BINDING_MESSAGE,
				new String[] { userId, bindingUserId });
		// Any matching row counts as present. Only an empty result gives false.
		if (cursor.getCount() == 0) {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * 获取绑定用户的消息数目
	 * */
	public static int bindingAcouuntMessageCount(Context mcontext,
			String userId, String bindingUserId) {
		int msgCount = 0;
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(QUERY_MSG_COUNT,
				new String[] { userId, bindingUserId });
		// If the pair has no row, the result is 0. The count is written as a string but read here
		// as an int, so messageCount should hold digits.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			msgCount = cursor.getInt(cursor.getColumnIndex("messagecount"));
		}
		return msgCount;
	}

	/**
	 * 更新绑定用户信息
	 * */
	public static void updateBindingAccountMessage(Context mcontext,
			String userId, String bindingUserId, String bindingUserName,
			String messageCount) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		dataBaseHelper.update(UPDATE_ACCOUNT_MESSAGE, new String[] {
				bindingUserName, messageCount, userId, bindingUserId });
	}

	/**
	 * 删除绑定用户信息
	 * */
	public static void deleteBindingAccountMessage(Context mcontext,
			String userId, String bindingUserId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		dataBaseHelper.delete(DELETE_ACCOUNT_MESSAGE, new String[] { userId,
				bindingUserId });
	}

	/**
	 * 加载绑定用户信息（从绑定家长表中查询）
	 * */
	public static ArrayList<BindingUserMessageEntity> loadBindingAccountMessage(
			Context mcontext, String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(QUERY_ALL_BINDING_MESSAGE,
				new String[] { userId });
		ArrayList<BindingUserMessageEntity> resultArrays = new ArrayList<BindingUserMessageEntity>();
		// No rows gives an empty list, never null. Unlike bindingAcouuntMessageCount, messagecount
		// is returned as the stored string.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String bindingUserId = cursor.getString(cursor
						.getColumnIndex("bindinguserid"));
				String bindingUserName = cursor.getString(cursor
						.getColumnIndex("bindingusername"));
				String messageCount = cursor.getString(cursor
						.getColumnIndex("messagecount"));
				BindingUserMessageEntity userMessageEntity = new BindingUserMessageEntity(
						bindingUserId, bindingUserName, messageCount);
				resultArrays.add(userMessageEntity);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return resultArrays;
	}

}
