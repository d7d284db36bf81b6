package com.dalvedor.chat.utils;

import android.content.Context;
import android.database.Cursor;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.database.utils.DataBaseHelper;

/**
 * Stores a chat message: one row in chat_msg, and the conversation's row in lastest_chat_msg,
 * which the conversation list shows. Friend requests share one conversation row, whose targetID
 * is "friend_apply_meg_id".
 */
public class MsgPresistener {

	/**
	 * targetID of the conversation row that stands for all friend requests.
	 */
	public static final String FRIEND_APPLY_TARGET = "friend_apply_meg_id";

	private static final String INSERT_MESSAGE = "insert into chat_msg(user,username,nickname,reciver,memberid,content,chattype,date,type,msgtype,filename,filesize,filepath,preview,status,read) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String QUERY_BADGE_COUNT = "select badgecount from lastest_chat_msg where userid=? and targetID=?";
	private static final String DELETE_LASTEST = "delete from lastest_chat_msg where userid=? and targetID=?";
	private static final String INSERT_LASTEST = "insert into lastest_chat_msg(userid,username,nickname,targetID,content,chattype,date,badgecount) values(?,?,?,?,?,?,?,?)";

	/**
	 * Saves the message for the signed-in user uid. read is stored in chat_msg.read: "1" marks an
	 * unread incoming message (Constant.MSG_UNREAD), "0" any other. The conversation row takes the
	 * message as its latest one; an incoming ("IN") message adds one to its unread count.
	 */
	public static void savedMessageToDB(Context context, String uid, ChatEntity entity, String read) {
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		String owner = uid;
		if (owner.contains("@")) {
			owner = owner.substring(0, owner.indexOf("@"));
		}
		String chattype = String.valueOf(entity.getMsgType());
		helper.insert(INSERT_MESSAGE, new String[] { owner, entity.getUserName(),
				entity.getNickname(), entity.getUser(), entity.getMemberId(),
				entity.getMessage(), chattype, entity.getDate(), entity.getType(),
				String.valueOf(entity.getContentType()), entity.getFileName(),
				entity.getFileSize(), entity.getFilePath(), entity.getPreview(),
				entity.getStatus() == null ? null : String.valueOf(entity.getStatus()), read });

		String target = entity.getUser();
		if (entity.getMsgType() == MsgEntity.MsgType.check) {
			target = FRIEND_APPLY_TARGET;
		}
		int badgeCount = 0;
		Cursor cursor = helper.rawQueryquery(QUERY_BADGE_COUNT, new String[] { owner, target });
		if (cursor.moveToFirst()) {
			badgeCount = cursor.getInt(0);
		}
		cursor.close();
		if ("IN".equals(entity.getType())) {
			badgeCount++;
		}
		helper.delete(DELETE_LASTEST, new String[] { owner, target });
		helper.insert(INSERT_LASTEST, new String[] { owner, entity.getUserName(),
				entity.getNickname(), target, entity.getMessage(), chattype,
				entity.getDate(), String.valueOf(badgeCount) });
	}

}
