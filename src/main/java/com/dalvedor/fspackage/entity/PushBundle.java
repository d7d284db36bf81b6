/*
 * Carries the conversation a tapped push notification points at (peer, chat type, name and extra
 * JSON text) across an Intent as a Parcelable. writeToParcel flattens the four strings, and
 * CREATOR rebuilds them through the constructor in the same sequence.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点开推送通知时带给主界面的信息（"pushBundle" extra）
 */
public class PushBundle implements Parcelable {

	private String uid;// 会话对象，如 "40001004@127.0.0.1"
	private String chatType;// 会话类型（chat / groupchat）
	private String name;// 会话名称
	private String att;// 附加信息（JSON 文本）

	public static final Parcelable.Creator<PushBundle> CREATOR = new Creator<PushBundle>() {
		@Override
		public PushBundle createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			return new PushBundle(source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public PushBundle[] newArray(int size) {
			return new PushBundle[size];
		}
	};

	public PushBundle(String uid, String chatType, String name, String att) {
		this.uid = uid;
		this.chatType = chatType;
		this.name = name;
		this.att = att;
	}

	public String getUid() {
		return uid;
	}

	public String getChatType() {
		return chatType;
	}

	public String getName() {
		return name;
	}

	public String getAtt() {
		return att;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The strings are written by position with no field tags, so adding or reordering a field
		// here needs the same change in createFromParcel, or values land in the wrong fields.
		dest.writeString(uid);
		dest.writeString(chatType);
		dest.writeString(name);
		dest.writeString(att);
	}
}
