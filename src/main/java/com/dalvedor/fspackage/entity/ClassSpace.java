/*
 * Holds one post of the class space: its id, author id and name, time, text, comment and like
 * counts, and a list of image addresses. It can be sent between components as a Parcelable, where
 * createFromParcel reads back exactly the field order that writeToParcel writes. Equality and
 * hashing both depend on the id alone, so lists of posts can be merged or searched by id. The like
 * count is the only field that can change after construction.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级空间的一条动态
 */
public class ClassSpace implements Parcelable {

	private String id;// 动态id
	private String uid;// 发布者id
	private String uname;// 发布者姓名
	private String date;// 发布时间
	private String content;// 内容
	private int reply;// 评论数
	private int support;// 点赞数
	private List<String> imgUrl;// 图片地址

	/**
	 * Rebuilds a post from a Parcel by reading five strings, two ints and a string list in the
	 * writer's order; reading in any other order would shift values into the wrong fields.
	 */
	public static final Parcelable.Creator<ClassSpace> CREATOR = new Creator<ClassSpace>() {
		@Override
		public ClassSpace createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			String id = source.readString();
			String uid = source.readString();
			String uname = source.readString();
			String date = source.readString();
			String content = source.readString();
			int reply = source.readInt();
			int support = source.readInt();
			// A fresh list is filled here, so a rebuilt post always has a non-null imgUrl,
			// possibly empty.
			List<String> imgUrl = new ArrayList<String>();
			source.readStringList(imgUrl);
			return new ClassSpace(id, uid, uname, date, content, reply,
					support, imgUrl);
		}

		@Override
		public ClassSpace[] newArray(int size) {
			return new ClassSpace[size];
		}
	};

	public ClassSpace(String id, String uid, String uname, String date,
			String content, int reply, int support, List<String> imgUrl) {
		this.id = id;
		this.uid = uid;
		this.uname = uname;
		this.date = date;
		this.content = content;
		this.reply = reply;
		this.support = support;
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public int getReply() {
		return reply;
	}

	public int getSupport() {
		return support;
	}

	/**
	 * The only setter, so the like count can change without rebuilding the whole post.
	 */
	public void setSupport(int support) {
		this.support = support;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}

	/**
	 * Two posts are equal when their ids match; ClassHomePageActivity merges and removes by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ClassSpace)) {
			return false;
		}
		ClassSpace other = (ClassSpace) o;
		// The result is false when the other post has no id, so posts without ids never match in
		// list lookups.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		// Hashes the id only, matching equals; a null id hashes to 0.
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
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(date);
		dest.writeString(content);
		dest.writeInt(reply);
		dest.writeInt(support);
		dest.writeStringList(imgUrl);
	}
}
