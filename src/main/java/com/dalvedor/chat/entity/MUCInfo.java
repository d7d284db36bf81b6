package com.dalvedor.chat.entity;

/**
 * One room of the jxb:muc:info reply: the account it was given for, the room jid, the nickname
 * and the room's name.
 */
public class MUCInfo {

	private String account;
	private String room;
	private String nickname;
	private String roomname;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	@Override
	public String toString() {
		return "MUCInfo [account=" + account + ", room=" + room + ", nickname="
				+ nickname + ", roomname=" + roomname + "]";
	}

}
