/*
 * Holds one row of the conversation list: the other party's id, name and user type, the last
 * message and its time, and the unread count, all read through getters only.
 */
package com.dalvedor.fspackage.entity;

/**
 * 会话列表的一项（ChatLitsViewAdapter）
 */
public class Chat {

	private String id;// 会话对象id
	private String name;// 会话对象姓名
	private String content;// 最后一条消息
	private String date;// 最后一条消息时间，yyyy-MM-dd HH:mm...
	private int newCount;// 未读数
	private int usertype;// 会话对象的用户类型

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getNewCount() {
		return newCount;
	}

	public int getUsertype() {
		return usertype;
	}
}
