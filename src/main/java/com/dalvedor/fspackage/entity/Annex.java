/*
 * Carries the url, size and name of one attachment through a Parcel. writeToParcel and CREATOR
 * must handle the three strings in the same order, or the fields come back swapped.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件实体（练习、分享的附件），travels inside NWork and ShareEntity parcels.
 */
public class Annex implements Parcelable {

	private String url;// 附件地址
	private String size;// 附件大小
	private String name;// 附件名称

	/**
	 * Required by Parcelable; newArray lets typed arrays of Annex be rebuilt.
	 */
	public static final Parcelable.Creator<Annex> CREATOR = new Creator<Annex>() {
		@Override
		public Annex createFromParcel(Parcel source) {
			// Same order as writeToParcel: url, size, name.
			return new Annex(source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public Annex[] newArray(int size) {
			return new Annex[size];
		}
	};

	/**
	 * The argument order matches the read order in createFromParcel.
	 */
	public Annex(String url, String size, String name) {
		this.url = url;
		this.size = size;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(size);
		dest.writeString(name);
	}
}
