/*
 * Holds one gift, its id, name, image address, blessing text and bean price, and passes it between
 * components as a Parcelable.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 礼物
 */
public class Gift implements Parcelable {

	private String id;// 礼物id
	private String name;// 礼物名称
	private String url;// 礼物图片地址
	private String bless;// 祝福语
	/**
	 * Kept as a String rather than a number, so any arithmetic needs a parse first.
	 */
	private String beannum;// 所需豆币

	/**
	 * Passes five reads straight into the constructor. Because arguments are evaluated left to
	 * right, the constructor's order of id, name, url, bless and beannum must match the write
	 * order.
	 */
	public static final Parcelable.Creator<Gift> CREATOR = new Creator<Gift>() {
		@Override
		public Gift createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			return new Gift(source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};

	public Gift(String id, String name, String url, String bless,
			String beannum) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.bless = bless;
		this.beannum = beannum;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getBless() {
		return bless;
	}

	public String getBeannum() {
		return beannum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the constructor's parameter order, which createFromParcel relies
		// on.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(bless);
		dest.writeString(beannum);
	}
}
