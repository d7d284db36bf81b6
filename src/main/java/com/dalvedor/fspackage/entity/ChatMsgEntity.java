/*
 * Carries one message of the HTTP chat as a mutable bean: sender name, id and user type, send
 * time, text, and a flag that tells received messages from the user's own. The object is built
 * with the no-argument constructor and then filled field by field through the setters.
 */
package com.dalvedor.fspackage.entity;

/**
 * 旧版 HTTP 聊天（ChatActivity）的一条消息. The getters are read by ChatMsgViewAdapter and
 * ChatDateComparator.
 */
public class ChatMsgEntity {

	private String name;// 发送人姓名，自己发送的为空
	private String date;// 发送时间
	private String message;// 消息内容
	private String chatID;// 发送人id
	private int userType;// 发送人用户类型
	private boolean msgType;// true 为收到的消息，false 为自己发送的

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * Uses a get prefix on a boolean; true marks a received message, false one the user sent.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
