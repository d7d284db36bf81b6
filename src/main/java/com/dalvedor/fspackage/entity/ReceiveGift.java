/*
 * Holds one gift record (giver, receiver and gift) and carries it between screens as a Parcelable.
 * writeToParcel writes the ten strings in field order. CREATOR reads them back in that same order
 * into the ten-argument constructor. Equality and hashing rest on id alone.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收到（或送出）的礼物. A new ReceiveGift with only pid and pname set names the receiver when
 * giving a gift.
 */
public class ReceiveGift implements Parcelable {

	private String id;// 信息id
	private String pid;// 对方（收礼人）id
	private String pname;// 对方（收礼人）姓名
	private String date;// 送礼时间
	private String content;// 祝福语
	private String tid;// 送礼人id
	private String tname;// 送礼人姓名
	private String gid;// 礼物id
	private String name;// 礼物名称
	private String url;// 礼物图片地址

	public static final Parcelable.Creator<ReceiveGift> CREATOR = new Creator<ReceiveGift>() {
		// Java evaluates constructor arguments left to right, so the ten readString calls consume
		// the parcel in order and fill id through url one by one.
		@Override
		public ReceiveGift createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			return new ReceiveGift(source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public ReceiveGift[] newArray(int size) {
			return new ReceiveGift[size];
		}
	};

	/**
	 * Every field stays null until set, so getId() returns null and such an object never equals
	 * another ReceiveGift.
	 */
	public ReceiveGift() {
	}

	/**
	 * The parameter order here must match the write order in writeToParcel, or parcelled fields
	 * land in the wrong slots.
	 */
	public ReceiveGift(String id, String pid, String pname, String date,
			String content, String tid, String tname, String gid, String name,
			String url) {
		this.id = id;
		this.pid = pid;
		this.pname = pname;
		this.date = date;
		this.content = content;
		this.tid = tid;
		this.tname = tname;
		this.gid = gid;
		this.name = name;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getTid() {
		return tid;
	}

	public String getTname() {
		return tname;
	}

	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Two records are equal when their ids match; ReceiveGiftFragment replaces a known record in
	 * place by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ReceiveGift)) {
			return false;
		}
		ReceiveGift other = (ReceiveGift) o;
		// A null id on the other side gives false, so two records without ids are unequal, and so
		// is one with itself.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id, which keeps hashCode consistent with equals, since equal
		// records share a non-null id.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read back at the same position in createFromParcel.
		dest.writeString(id);
		dest.writeString(pid);
		dest.writeString(pname);
		dest.writeString(date);
		dest.writeString(content);
		dest.writeString(tid);
		dest.writeString(tname);
		dest.writeString(gid);
		dest.writeString(name);
		dest.writeString(url);
	}
}
