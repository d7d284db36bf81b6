package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 推送来的通知消息. It goes out in the "Msg" extra of the ACTION_REVICER_MSG_FEATURE broadcast
 * (Parcelable) and is cached in a file while the app is not running (Serializable).
 */
public class NoticeMsg implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String title;// 通知标题
	private String content;// 通知内容
	private String type;// 推送类型
	private String extra;// 附加信息
	private String userid;// 接收人id

	public static final Parcelable.Creator<NoticeMsg> CREATOR = new Creator<NoticeMsg>() {
		@Override
		public NoticeMsg createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			NoticeMsg msg = new NoticeMsg();
			msg.setTitle(source.readString());
			msg.setContent(source.readString());
			msg.setType(source.readString());
			msg.setExtra(source.readString());
			msg.setUserid(source.readString());
			return msg;
		}

		@Override
		public NoticeMsg[] newArray(int size) {
			return new NoticeMsg[size];
		}
	};

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(type);
		dest.writeString(extra);
		dest.writeString(userid);
	}
}
