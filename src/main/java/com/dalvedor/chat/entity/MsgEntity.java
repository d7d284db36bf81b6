/*
 * A Parcelable conversation-list row that may nest further rows, as the friend-request row does
 * with its single requests. Identity rests on userID alone, so adding a row for a conversation
 * that is already listed can be matched against the old row. The parcel carries the enum by name
 * and the nested rows as a typed list, read back recursively through the same creator.
 */
package com.dalvedor.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One row of the conversation list: the latest message of a conversation and its unread count.
 * The friend-request row also carries the single requests in msgEntities. Two rows are equal when
 * their userID is equal.
 */
public class MsgEntity implements Parcelable {

	/**
	 * Conversation kind. chat, groupchat, normal, headline and error are the names of Smack's
	 * Message.Type, because incoming messages are mapped with valueOf(String.valueOf(type)); check
	 * marks a friend request.
	 */
	public enum MsgType {
		/**
		 * Parcels store the constant's name, so reordering these is harmless, but renaming one
		 * makes valueOf fail on a parcel that holds the old name.
		 */
		chat, groupchat, check, normal, headline, error
	}

	private int badgeCount;
	private String content;
	private String date;
	private MsgType msgType;
	private String userID;
	private String userName;
	private String nickname;
	/**
	 * May stay null on rows that have no nested entries.
	 */
	private ArrayList<MsgEntity> msgEntities;

	public MsgEntity() {
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ArrayList<MsgEntity> getMsgEntities() {
		return msgEntities;
	}

	public void setMsgEntities(ArrayList<MsgEntity> msgEntities) {
		this.msgEntities = msgEntities;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MsgEntity)) {
			return false;
		}
		String otherID = ((MsgEntity) o).userID;
		// Two rows that both have a null userID count as equal.
		return userID == null ? otherID == null : userID.equals(otherID);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so equal rows always share a hash.
		return userID == null ? 0 : userID.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(badgeCount);
		dest.writeString(content);
		dest.writeString(date);
		// A null msgType is written as a null string and read back as null rather than passed to
		// valueOf.
		dest.writeString(msgType == null ? null : msgType.name());
		dest.writeString(userID);
		dest.writeString(userName);
		dest.writeString(nickname);
		// writeTypedList writes a -1 count for a null list, and createTypedArrayList then returns
		// null, so a missing list stays null after the round trip. Each nested row is written
		// through this same method.
		dest.writeTypedList(msgEntities);
	}

	public static final Parcelable.Creator<MsgEntity> CREATOR = new Parcelable.Creator<MsgEntity>() {

		@Override
		public MsgEntity createFromParcel(Parcel source) {
			MsgEntity entity = new MsgEntity();
			entity.badgeCount = source.readInt();
			entity.content = source.readString();
			entity.date = source.readString();
			String typeName = source.readString();
			// valueOf throws IllegalArgumentException for a name that is not one of the constants.
			entity.msgType = typeName == null ? null : MsgType.valueOf(typeName);
			entity.userID = source.readString();
			entity.userName = source.readString();
			entity.nickname = source.readString();
			// Rebuilds each nested row with this creator, so a request row holding three requests
			// is read as one outer row and three inner ones.
			entity.msgEntities = source.createTypedArrayList(MsgEntity.CREATOR);
			return entity;
		}

		@Override
		public MsgEntity[] newArray(int size) {
			return new MsgEntity[size];
		}
	};

}
