/*
 * Single shared store over DataBaseHelper in which every query and write is scoped to the bare
 * user id produced by owner(). Reads walk a Cursor into entity lists and close it in finally, and
 * counts go through count(), which returns the first column of the first row or 0. Writes that
 * replace rows (session rows, groups, group members) delete the matching key before inserting, so
 * each key keeps at most one row. The session list draws on two tables: its check row is filled
 * with the friend requests stored in chat_msg.
 */
package com.dalvedor.fspackage.database.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.ChatGroup;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天相关的本地数据：消息（chat_msg）、会话列表（lastest_chat_msg）、好友（friends_table）、
 * 群组（chat_group）与群成员（chat_group_member）。表由 DataBaseHelper 建立，消息由
 * MsgPresistener 写入。
 * <p>
 * 每张表按登录用户区分（chat_msg.user、lastest_chat_msg.userid 等列），保存的是用户id；
 * 调用方传入完整 JID（如 "20160001@127.0.0.1/Smack"）时只取 "@" 前的部分。
 */
public class DBManager {
	private static final String TAG = "DBManager";

	/** 一页聊天记录的条数 */
	private static final int PAGE_SIZE = 20;

	/** 会话列表中代表全部好友申请的那一行的 targetID（与 MsgPresistener 相同） */
	private static final String FRIEND_APPLY_TARGET = "friend_apply_meg_id";

	/** 会话列表中关联账号消息那一行的 targetID 与名称 */
	private static final String BINDING_USER_TARGET = Constant.PushId.BINDING_USER;
	/**
	 * Display name written to the username column of the binding session row.
	 */
	private static final String BINDING_USER_NAME = "绑定账号";

	/**
	 * The enum name as stored in the chattype column; the same text filters both chat_msg and
	 * lastest_chat_msg.
	 */
	private static final String CHECK_TYPE = String.valueOf(MsgEntity.MsgType.check);

	/**
	 * Created lazily, once, inside the synchronized getInstance.
	 */
	private static DBManager instance;

	private final DataBaseHelper helper;

	private DBManager(Context context) {
		helper = DataBaseHelper.getInstance(context);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the singleton does not keep the caller's
			// Activity alive.
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 表中保存的用户id：去掉 JID 中 "@" 及其后面的部分
	 */
	private static String owner(String user) {
		// Null is returned as null, and an id without "@" is returned unchanged.
		if (user != null && user.contains("@")) {
			return user.substring(0, user.indexOf("@"));
		}
		return user;
	}

	private static String string(Cursor cursor, String column) {
		// Columns are looked up by name, so the column order that "select *" returns does not
		// matter.
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static int integer(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	/**
	 * Returns 0 when there is no row; the cursor is closed even if reading throws. msgUnreadCount
	 * relies on it reading whatever the first column is, not only count(*).
	 */
	private int count(String sql, String[] args) {
		Cursor cursor = helper.rawQueryquery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	// ------------------------------------------------------------ 聊天消息

	/**
	 * 与 target 的聊天记录，按时间从新到旧的第 page 页（从 1 开始，每页 20 条）
	 */
	public List<ChatEntity> queryMessages(String uid, String target, int page) {
		List<ChatEntity> result = new ArrayList<ChatEntity>();
		// Example: page 3 gives offset 40, which is rows 41–60 counted from the newest; a page of
		// 0 or below is treated as page 1.
		int offset = (page < 1 ? 0 : page - 1) * PAGE_SIZE;
		Cursor cursor = helper.rawQueryquery(
				"select * from chat_msg where user=? and reciver=? order by date desc limit ? offset ?",
				new String[] { owner(uid), target, String.valueOf(PAGE_SIZE), String.valueOf(offset) });
		try {
			while (cursor.moveToNext()) {
				result.add(toChatEntity(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private ChatEntity toChatEntity(Cursor cursor) {
		ChatEntity entity = new ChatEntity(string(cursor, "reciver"), string(cursor, "username"),
				string(cursor, "memberid"), string(cursor, "content"), string(cursor, "date"),
				string(cursor, "type"));
		entity.setNickname(string(cursor, "nickname"));
		entity.setContentType(integer(cursor, "msgtype"));
		entity.setFileName(string(cursor, "filename"));
		entity.setFileSize(string(cursor, "filesize"));
		entity.setFilePath(string(cursor, "filepath"));
		entity.setPreview(string(cursor, "preview"));
		String status = string(cursor, "status");
		// An empty status or the text "null" leaves the status unset; an unknown name is logged
		// and skipped, so the rest of the row still loads.
		if (status != null && status.length() > 0 && !"null".equals(status)) {
			try {
				entity.setStatus(ChatEntity.SEND_STATUS.valueOf(status));
			} catch (IllegalArgumentException e) {
				ZBLog.e(TAG, "未知的消息状态 " + status);
			}
		}
		entity.setMsgType(msgType(string(cursor, "chattype")));
		return entity;
	}

	/**
	 * A null or unknown chattype falls back to chat, so a bad value never stops a row from
	 * loading.
	 */
	private static MsgEntity.MsgType msgType(String chattype) {
		if (chattype != null) {
			try {
				return MsgEntity.MsgType.valueOf(chattype);
			} catch (IllegalArgumentException e) {
				ZBLog.e(TAG, "未知的会话类型 " + chattype);
			}
		}
		return MsgEntity.MsgType.chat;
	}

	/**
	 * 同一会话中同一时间、同一内容的消息是否已经保存过（离线消息可能重复到达）
	 */
	public boolean isMsgAleadlyInDB(String uid, String target, String date, String content) {
		// Duplicates are matched on all four columns, and the date must be exactly the same text.
		return count("select count(*) from chat_msg where user=? and reciver=? and date=? and content=?",
				new String[] { owner(uid), target, date, content }) > 0;
	}

	/**
	 * 与 target 的未读消息数
	 */
	public int getUnReadCount(String uid, String target) {
		return count("select count(*) from chat_msg where user=? and reciver=? and read=?",
				new String[] { owner(uid), target, Constant.MSG_UNREAD });
	}

	/**
	 * 把与 target 的消息全部标为已读
	 */
	public void upateMessageStatus(String uid, String target) {
		// Every message with target is marked, whatever its date.
		helper.update("update chat_msg set read=? where user=? and reciver=?",
				new String[] { Constant.MSG_READED, owner(uid), target });
	}

	/**
	 * 修改一条消息（以时间区分）的发送状态
	 */
	public void upateMessageStatus(String uid, String target, String date, String status) {
		// The date works as the message key, so two messages with the same date in one
		// conversation both change.
		helper.update("update chat_msg set status=? where user=? and reciver=? and date=?",
				new String[] { status, owner(uid), target, date });
	}

	/**
	 * 发送结果返回后，修改消息的状态，并把时间从本机时间 oldDate 改为服务器时间 date；发送失败时
	 * （date 为 null）保留原来的时间
	 */
	public void updateMsgStatusAndDate(String uid, String target, String status, String date,
			String oldDate) {
		// The row is found by oldDate, so this must run while oldDate is still stored. When date
		// is null, oldDate is written back and only the status changes.
		helper.update("update chat_msg set status=?, date=? where user=? and reciver=? and date=?",
				new String[] { status, date == null ? oldDate : date, owner(uid), target, oldDate });
	}

	/**
	 * 文件下载后记录它的本地路径
	 */
	public void updateFilePath(String uid, String target, String date, String filePath) {
		helper.update("update chat_msg set filepath=? where user=? and reciver=? and date=?",
				new String[] { filePath, owner(uid), target, date });
	}

	/**
	 * 内容已保存为文件后清除消息中的 base64 数据
	 */
	public void cleanMessageBase64(String uid, String target, String date) {
		// The preview becomes an empty string, not null.
		helper.update("update chat_msg set preview=? where user=? and reciver=? and date=?",
				new String[] { "", owner(uid), target, date });
	}

	/**
	 * 删除一条消息
	 */
	public void deleteMsgByReciverAndData(String uid, String target, String date) {
		helper.delete("delete from chat_msg where user=? and reciver=? and date=?",
				new String[] { owner(uid), target, date });
	}

	/**
	 * 删除与 target 的全部消息
	 */
	public void deleteMsgByReciver(String uid, String target) {
		// Only chat_msg rows go; the session row stays until deleteLastestMessage is called.
		helper.delete("delete from chat_msg where user=? and reciver=?", new String[] { owner(uid), target });
	}

	// ------------------------------------------------------------ 会话列表

	/**
	 * 会话列表，最新的在前；好友申请那一行带上全部申请
	 */
	public List<MsgEntity> queryLastestMessage(String uid) {
		List<MsgEntity> result = new ArrayList<MsgEntity>();
		Cursor cursor = helper.rawQueryquery(
				"select * from lastest_chat_msg where userid=? order by date desc", new String[] { owner(uid) });
		try {
			while (cursor.moveToNext()) {
				MsgEntity entity = new MsgEntity();
				entity.setUserID(string(cursor, "targetID"));
				entity.setUserName(string(cursor, "username"));
				entity.setNickname(string(cursor, "nickname"));
				entity.setContent(string(cursor, "content"));
				entity.setDate(string(cursor, "date"));
				entity.setBadgeCount(integer(cursor, "badgecount"));
				entity.setMsgType(msgType(string(cursor, "chattype")));
				result.add(entity);
			}
		} finally {
			cursor.close();
		}
		// Requests are loaded after the cursor is closed, so only one cursor is open at a time;
		// each check row gets the full request list.
		for (MsgEntity entity : result) {
			if (entity.getMsgType() == MsgEntity.MsgType.check) {
				entity.setMsgEntities(queryApplyMessage(uid));
			}
		}
		return result;
	}

	/**
	 * 写入一条会话（替换该会话原来的一行）；values 的键为 lastest_chat_msg 的列名
	 */
	public void insertLastestChat(ContentValues values) {
		// Deleting first keeps one row per user and target. The caller's values are changed, since
		// userid is rewritten to the bare id before the insert.
		helper.delete("delete from lastest_chat_msg where userid=? and targetID=?",
				new String[] { owner(values.getAsString("userid")), values.getAsString("targetID") });
		values.put("userid", owner(values.getAsString("userid")));
		helper.insert("lastest_chat_msg", values);
	}

	public void deleteLastestMessage(String uid, String target) {
		helper.delete("delete from lastest_chat_msg where userid=? and targetID=?",
				new String[] { owner(uid), target });
	}

	/**
	 * 删除会话列表中的好友申请那一行
	 */
	public void deleteLastestCheckMessage(String uid) {
		// The row is matched by either its fixed target id or its chattype, so whichever of the
		// two marks the request row removes it.
		helper.delete("delete from lastest_chat_msg where userid=? and (targetID=? or chattype=?)",
				new String[] { owner(uid), FRIEND_APPLY_TARGET, CHECK_TYPE });
	}

	/**
	 * 会话的未读数（角标）
	 */
	public int msgUnreadCount(String uid, String target) {
		// Reads the stored badge through count(), so a conversation with no session row gives 0.
		return count("select badgecount from lastest_chat_msg where userid=? and targetID=?",
				new String[] { owner(uid), target });
	}

	/**
	 * 清除会话的未读数
	 */
	public void updateBadgeCount(String uid, String target) {
		updateBadgeCount(uid, target, "0");
	}

	/**
	 * 设置会话的未读数
	 */
	public void updateBadgeCount(String uid, String target, String count) {
		ContentValues values = new ContentValues();
		values.put("badgecount", count);
		// When no session row matches, nothing is written.
		helper.update("lastest_chat_msg", values, "userid=? and targetID=?", new String[] { owner(uid), target });
	}

	/**
	 * 关联账号的离线消息汇总：替换会话列表中关联账号那一行
	 */
	public void insertBindingAccountMessage(String uid, String count, String content, String date) {
		ContentValues values = new ContentValues();
		values.put("userid", owner(uid));
		values.put("username", BINDING_USER_NAME);
		values.put("nickname", "");
		values.put("targetID", BINDING_USER_TARGET);
		values.put("content", content);
		// Stored as chat, so queryLastestMessage attaches no friend requests to this row.
		values.put("chattype", String.valueOf(MsgEntity.MsgType.chat));
		values.put("date", date);
		values.put("badgecount", count);
		insertLastestChat(values);
	}

	// ------------------------------------------------------------ 好友申请

	/**
	 * 全部好友申请，最新的在前
	 */
	public ArrayList<MsgEntity> queryApplyMessage(String uid) {
		// Friend requests are chat_msg rows with chattype check, and their reciver column holds
		// the requester.
		ArrayList<MsgEntity> result = new ArrayList<MsgEntity>();
		Cursor cursor = helper.rawQueryquery(
				"select * from chat_msg where user=? and chattype=? order by date desc",
				new String[] { owner(uid), CHECK_TYPE });
		try {
			while (cursor.moveToNext()) {
				MsgEntity entity = new MsgEntity();
				entity.setUserID(string(cursor, "reciver"));
				entity.setUserName(string(cursor, "username"));
				entity.setNickname(string(cursor, "nickname"));
				entity.setContent(string(cursor, "content"));
				entity.setDate(string(cursor, "date"));
				entity.setMsgType(MsgEntity.MsgType.check);
				entity.setBadgeCount(1);
				// Rows are read newest first, so when one equals an entity already in the list,
				// the earlier and newer one is kept.
				if (!result.contains(entity)) {
					result.add(entity);
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 对方 user 是否向我发过好友申请
	 */
	public boolean queryApplyMsg(String uid, String user) {
		return queryCheckMsgByUser(uid, user) > 0;
	}

	/**
	 * user 发来的好友申请条数
	 */
	public int queryCheckMsgByUser(String uid, String user) {
		return count("select count(*) from chat_msg where user=? and reciver=? and chattype=?",
				new String[] { owner(uid), user, CHECK_TYPE });
	}

	/**
	 * 处理完 user 的申请后，是否已没有其他好友申请
	 */
	public boolean queryLastApplyMsg(String uid, String user) {
		// Counts requests from everyone other than user, so the result is true only when user's
		// request is the last one left.
		return count("select count(*) from chat_msg where user=? and chattype=? and reciver<>?",
				new String[] { owner(uid), CHECK_TYPE, user }) == 0;
	}

	/**
	 * 删除 user 的好友申请
	 */
	public void deleteApplyMsg(String uid, String user) {
		helper.delete("delete from chat_msg where user=? and reciver=? and chattype=?",
				new String[] { owner(uid), user, CHECK_TYPE });
	}

	// ------------------------------------------------------------ 好友

	/**
	 * 添加好友；已有时更新名称与状态
	 */
	public void addFriend(String uid, String friendUser, String name, int contact) {
		// An existing friend gets a new name and contact state while friendstatus is left
		// unchanged; a new friend row starts with friendstatus 0.
		String owner = owner(uid);
		if (count("select count(*) from friends_table where user=? and frienduser=?",
				new String[] { owner, friendUser }) > 0) {
			ContentValues values = new ContentValues();
			values.put("friendname", name);
			values.put("friendcontact", contact);
			helper.update("friends_table", values, "user=? and frienduser=?", new String[] { owner, friendUser });
		} else {
			ContentValues values = new ContentValues();
			values.put("user", owner);
			values.put("frienduser", friendUser);
			values.put("friendname", name);
			values.put("friendcontact", contact);
			values.put("friendstatus", 0);
			helper.insert("friends_table", values);
		}
	}

	public List<Friends> queryFriendByUser(String uid) {
		List<Friends> result = new ArrayList<Friends>();
		Cursor cursor = helper.rawQueryquery("select * from friends_table where user=?", new String[] { owner(uid) });
		try {
			while (cursor.moveToNext()) {
				result.add(new Friends(string(cursor, "friendname"), integer(cursor, "friendcontact"),
						string(cursor, "frienduser")));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 与 user 的好友状态：1 已是好友，0 已发出申请等待验证；不在好友表中时为 2（还不是好友）
	 */
	public int queryFriendContact(String uid, String user) {
		Cursor cursor = helper.rawQueryquery("select friendcontact from friends_table where user=? and frienduser=?",
				new String[] { owner(uid), user });
		try {
			// Falls back to 2 when no row matches.
			return cursor.moveToFirst() ? cursor.getInt(0) : 2;
		} finally {
			cursor.close();
		}
	}

	public void updataFriendContact(String uid, String user, int contact) {
		ContentValues values = new ContentValues();
		values.put("friendcontact", contact);
		helper.update("friends_table", values, "user=? and frienduser=?", new String[] { owner(uid), user });
	}

	public void updataFriendName(String uid, String user, String name) {
		ContentValues values = new ContentValues();
		values.put("friendname", name);
		helper.update("friends_table", values, "user=? and frienduser=?", new String[] { owner(uid), user });
	}

	public void deleteFriendByUser(String uid, String user) {
		helper.delete("delete from friends_table where user=? and frienduser=?", new String[] { owner(uid), user });
	}

	// ------------------------------------------------------------ 群组

	/**
	 * 保存群组（替换同一群的旧记录）；values 的键为 gname、gnumber、gimage
	 */
	public void insertGroup(String uid, String groupID, ContentValues values) {
		String owner = owner(uid);
		// Deleting first keeps one row per user and group; the keys gname, gnumber and gimage map
		// to the columns groupname, groupnumber and groupimage.
		helper.delete("delete from chat_group where user=? and groupID=?", new String[] { owner, groupID });
		ContentValues row = new ContentValues();
		row.put("user", owner);
		row.put("groupID", groupID);
		row.put("groupname", values.getAsString("gname"));
		row.put("groupnumber", values.getAsInteger("gnumber"));
		row.put("groupimage", values.getAsString("gimage"));
		helper.insert("chat_group", row);
	}

	/**
	 * Only the id and name are read back; the number and image columns are not.
	 */
	public List<ChatGroup> queryGroups(String uid) {
		List<ChatGroup> result = new ArrayList<ChatGroup>();
		Cursor cursor = helper.rawQueryquery("select * from chat_group where user=?", new String[] { owner(uid) });
		try {
			while (cursor.moveToNext()) {
				ChatGroup group = new ChatGroup();
				group.setGroupID(string(cursor, "groupID"));
				group.setGroupName(string(cursor, "groupname"));
				result.add(group);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 删除全部群组及其成员（重新加载群信息前）
	 */
	public void deleteAllGroups(String uid) {
		helper.delete("delete from chat_group where user=?", new String[] { owner(uid) });
		helper.delete("delete from chat_group_member where user=?", new String[] { owner(uid) });
	}

	/**
	 * 退出或解散群后删除该群及其成员
	 */
	public void deleteGroupsByGroupId(String uid, String groupID) {
		helper.delete("delete from chat_group where user=? and groupID=?", new String[] { owner(uid), groupID });
		// The member rows are removed under the same user scoping as the group row.
		deleteAllGroupMember(uid, groupID);
	}

	/**
	 * 保存群成员（替换同一成员的旧记录）；values 的键为 mname、mimage、role
	 */
	public void insertGroupMember(String uid, String groupID, String memberID, ContentValues values) {
		String owner = owner(uid);
		// Deleting first keeps one row per member in each group.
		helper.delete("delete from chat_group_member where user=? and groupID=? and memberID=?",
				new String[] { owner, groupID, memberID });
		ContentValues row = new ContentValues();
		row.put("user", owner);
		row.put("groupID", groupID);
		row.put("memberID", memberID);
		row.put("membername", values.getAsString("mname"));
		row.put("memberimage", values.getAsString("mimage"));
		row.put("role", values.getAsInteger("role"));
		helper.insert("chat_group_member", row);
	}

	public List<GroupMember> queryGroupMembers(String uid, String groupID) {
		List<GroupMember> result = new ArrayList<GroupMember>();
		Cursor cursor = helper.rawQueryquery("select * from chat_group_member where user=? and groupID=?",
				new String[] { owner(uid), groupID });
		try {
			while (cursor.moveToNext()) {
				GroupMember member = new GroupMember();
				member.setGroupID(string(cursor, "groupID"));
				member.setMemberID(string(cursor, "memberID"));
				member.setMemberName(string(cursor, "membername"));
				member.setMemberImage(string(cursor, "memberimage"));
				member.setRole(integer(cursor, "role"));
				result.add(member);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void deleteAllGroupMember(String uid, String groupID) {
		helper.delete("delete from chat_group_member where user=? and groupID=?", new String[] { owner(uid), groupID });
	}
}
