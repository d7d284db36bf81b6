package com.dalvedor.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvedor.chat.entity.MsgEntity.MsgType;

/**
 * One chat message, incoming ("IN") or outgoing ("OUT"). The date is an epoch-millisecond string.
 * contentType: -1 friend request, 0 text, 1 image, 2 voice, 3 video, 4 file. It travels in
 * broadcasts under "Msg", so it is Parcelable.
 */
public class ChatEntity implements Parcelable {

	/**
	 * Send state of an outgoing message and download state of an incoming file. It is stored in
	 * the database by name (String.valueOf).
	 */
	public enum SEND_STATUS {
		sending, sended, fail, download, downloading, undownload, canceldownload, cancelsend
	}

	private String user; // 会话对象的jid（单聊为对方，群聊为房间）
	private String userName; // 会话对象的名称
	private String memberId; // 发送者的jid
	private String message;
	private String date;
	private String type; // IN / OUT
	private int contentType;
	private String fileName;
	private String filePath;
	private String fileSize;
	private String preview; // base64 缩略图或语音
	private SEND_STATUS status;
	private MsgType msgType;
	private int unReadCount;
	private String nickname; // 发送者的昵称
	/**
	 * Openfire packet id of a message sent in this session; "" for messages read back from the
	 * database, which do not store it, so send receipts can be matched against every entity.
	 */
	private String ofMsgID = "";

	public ChatEntity() {
	}

	public ChatEntity(String user, String userName, String memberId,
			String message, String date, String type) {
		this.user = user;
		this.userName = userName;
		this.memberId = memberId;
		this.message = message;
		this.date = date;
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public SEND_STATUS getStatus() {
		return status;
	}

	public void setStatus(SEND_STATUS status) {
		this.status = status;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOfMsgID() {
		return ofMsgID;
	}

	public void setOfMsgID(String ofMsgID) {
		this.ofMsgID = ofMsgID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The two enums are written by name, and null is written as a null string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user);
		dest.writeString(userName);
		dest.writeString(memberId);
		dest.writeString(message);
		dest.writeString(date);
		dest.writeString(type);
		dest.writeInt(contentType);
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeString(fileSize);
		dest.writeString(preview);
		dest.writeString(status == null ? null : status.name());
		dest.writeString(msgType == null ? null : msgType.name());
		dest.writeInt(unReadCount);
		dest.writeString(nickname);
		dest.writeString(ofMsgID);
	}

	public static final Parcelable.Creator<ChatEntity> CREATOR = new Parcelable.Creator<ChatEntity>() {

		@Override
		public ChatEntity createFromParcel(Parcel source) {
			ChatEntity entity = new ChatEntity();
			entity.user = source.readString();
			entity.userName = source.readString();
			entity.memberId = source.readString();
			entity.message = source.readString();
			entity.date = source.readString();
			entity.type = source.readString();
			entity.contentType = source.readInt();
			entity.fileName = source.readString();
			entity.filePath = source.readString();
			entity.fileSize = source.readString();
			entity.preview = source.readString();
			String statusName = source.readString();
			entity.status = statusName == null ? null : SEND_STATUS.valueOf(statusName);
			String typeName = source.readString();
			entity.msgType = typeName == null ? null : MsgType.valueOf(typeName);
			entity.unReadCount = source.readInt();
			entity.nickname = source.readString();
			entity.ofMsgID = source.readString();
			return entity;
		}

		@Override
		public ChatEntity[] newArray(int size) {
			return new ChatEntity[size];
		}
	};

}
