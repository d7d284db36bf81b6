/*
 * Holds one student's place in a ranking (rank number, id, name and count as text) and parcels it
 * so a ranking can pass between components. writeToParcel writes the int rank first and then three
 * strings, and CREATOR reads them back in that same sequence.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排名中的一个学生，travels inside a Ranking parcel.
 */
public class RankingEntity implements Parcelable {

	private int no;// 该学生的排名
	private String uid;// 该学生的id
	private String uname;// 该学生的姓名
	private String count;// 该学生的统计数值

	public static final Parcelable.Creator<RankingEntity> CREATOR = new Creator<RankingEntity>() {
		@Override
		public RankingEntity createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			return new RankingEntity(source.readInt(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public RankingEntity[] newArray(int size) {
			return new RankingEntity[size];
		}
	};

	public RankingEntity(int no, String uid, String uname, String count) {
		this.no = no;
		this.uid = uid;
		this.uname = uname;
		this.count = count;
	}

	public int getNo() {
		return no;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getCount() {
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The rank goes first as an int because createFromParcel calls readInt first; moving this
		// line would shift every later read by one slot.
		dest.writeInt(no);
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(count);
	}
}
