/*
 * Holds one ranking entry (a number, a count string and a list of RankingEntity items) and can be
 * passed through an Android Parcel. writeToParcel writes no, count and the list in that order.
 * CREATOR reads them back in the same order into a new Ranking, so both sides must be changed
 * together.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名的实体
 */
public class Ranking implements Parcelable {

	public static final Parcelable.Creator<Ranking> CREATOR = new Creator() {
		public Ranking createFromParcel(Parcel source) {
			Ranking person = new Ranking();
			person.setNo(source.readInt());
			person.setCount(source.readString());
			List<RankingEntity> rankingEntityEntities = new ArrayList<RankingEntity>();
			// readTypedList fills the new list through RankingEntity.CREATOR, matching the
			// writeTypedList call in writeToParcel.
			source.readTypedList(rankingEntityEntities, RankingEntity.CREATOR);
			person.setRankingEntities(rankingEntityEntities);
			return person;
		}

		public Ranking[] newArray(int size) {
			return null;
		}
	};
	private int no;
	private String count;
	private List<RankingEntity> rankingEntities;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<RankingEntity> getRankingEntities() {
		return rankingEntities;
	}

	public void setRankingEntities(List<RankingEntity> rankingEntities) {
		this.rankingEntities = rankingEntities;
	}

	public Ranking(int no, String count, List<RankingEntity> rankingEntities) {
		super();
		this.no = no;
		this.count = count;
		this.rankingEntities = rankingEntities;
	}

	/**
	 * Used by CREATOR, which then fills every field through setters.
	 */
	public Ranking() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(no);
		dest.writeString(count);
		dest.writeTypedList(rankingEntities);
	}

}
