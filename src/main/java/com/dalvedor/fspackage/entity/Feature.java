/*
 * Holds one featured article or school news item: id, address, thumbnail, summary, title, date, a
 * commentable flag and the like and comment counts. It is Parcelable, and createFromParcel reads
 * six strings and then three ints in the same order that writeToParcel writes them. Equality and
 * hashing use the id only, so article lists can merge entries by id. Only the like count can
 * change after construction.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 精选文章（也用于学校新闻栏目的新闻）
 */
public class Feature implements Parcelable {

	private String id;// 文章id
	private String url;// 文章地址
	private String icon;// 缩略图
	private String summary;// 摘要
	private String title;// 标题
	private String date;// 发布时间
	private int isreview;// 1 为可评论
	private int pcount;// 点赞数
	private int rcount;// 评论数

	/**
	 * Reads the fields into locals in write order, then passes them to the constructor; its
	 * parameter order must match these locals.
	 */
	public static final Parcelable.Creator<Feature> CREATOR = new Creator<Feature>() {
		@Override
		public Feature createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			String id = source.readString();
			String url = source.readString();
			String icon = source.readString();
			String summary = source.readString();
			String title = source.readString();
			String date = source.readString();
			// The three ints follow the six strings in the Parcel; swapping any two would exchange
			// isreview, pcount and rcount without an error.
			int isreview = source.readInt();
			int pcount = source.readInt();
			int rcount = source.readInt();
			return new Feature(id, url, icon, summary, title, date, isreview,
					pcount, rcount);
		}

		@Override
		public Feature[] newArray(int size) {
			return new Feature[size];
		}
	};

	public Feature(String id, String url, String icon, String summary,
			String title, String date, int isreview, int pcount, int rcount) {
		this.id = id;
		this.url = url;
		this.icon = icon;
		this.summary = summary;
		this.title = title;
		this.date = date;
		this.isreview = isreview;
		this.pcount = pcount;
		this.rcount = rcount;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public int getIsreview() {
		return isreview;
	}

	public int getPcount() {
		return pcount;
	}

	/**
	 * Lets the like count be updated in place, for example after a like, without rebuilding the
	 * article.
	 */
	public void setPcount(int pcount) {
		this.pcount = pcount;
	}

	public int getRcount() {
		return rcount;
	}

	/**
	 * Two articles are equal when their ids match; the feature lists merge by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Feature)) {
			return false;
		}
		Feature other = (Feature) o;
		// Returns false when the other article's id is null.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		// Uses only the id, as equals does; a null id gives 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with createFromParcel above.
		dest.writeString(id);
		dest.writeString(url);
		dest.writeString(icon);
		dest.writeString(summary);
		dest.writeString(title);
		dest.writeString(date);
		dest.writeInt(isreview);
		dest.writeInt(pcount);
		dest.writeInt(rcount);
	}
}
