/*
 * Models one post in the share feed (author, text, counters, attachment list, image URLs, media
 * URLs and an attachment download state) and parcels it whole. writeToParcel flattens the fields
 * in a fixed sequence and turns annexStatus into text. CREATOR reads the fields back in that
 * sequence and hands the status text to the constructor, which converts it through
 * NWork.toAnnexStatus. equals and hashCode use only the id, so list lookups treat two instances
 * with the same id as the same post even when their counts differ.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享圈的一条分享
 */
public class ShareEntity implements Parcelable {

	private String id;// 分享id
	private String uid;// 发布者id
	private String name;// 发布者姓名
	private String sname;// 服务器的 sname 字段
	private String content;// 分享内容
	private int type;// 分享类型
	private String date;// 发布时间
	private int replyCount;// 评论数
	private int supportCount;// 点赞数
	private List<Annex> annexs;// 附件
	private List<String> imgUrl;// 图片地址
	private String audioUrl;// 音频地址
	private String videoUrl;// 视频地址
	/**
	 * This is the only enum field; it crosses the parcel as a string and the constructor rebuilds
	 * it from that string.
	 */
	private NWork.ANNEX_STATUS annexStatus;// 附件下载状态

	public static final Parcelable.Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
		@Override
		public ShareEntity createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			String id = source.readString();
			String uid = source.readString();
			String name = source.readString();
			String sname = source.readString();
			String content = source.readString();
			int type = source.readInt();
			String date = source.readString();
			int replyCount = source.readInt();
			int supportCount = source.readInt();
			// New lists are created here because readTypedList and readStringList fill a list the
			// caller supplies instead of returning one.
			List<Annex> annexs = new ArrayList<Annex>();
			source.readTypedList(annexs, Annex.CREATOR);
			List<String> imgUrl = new ArrayList<String>();
			source.readStringList(imgUrl);
			String audioUrl = source.readString();
			String videoUrl = source.readString();
			String annexStatus = source.readString();
			return new ShareEntity(id, uid, name, sname, content, type, date,
					replyCount, supportCount, annexs, imgUrl, audioUrl,
					videoUrl, annexStatus);
		}

		@Override
		public ShareEntity[] newArray(int size) {
			return new ShareEntity[size];
		}
	};

	/**
	 * annexStatus is the stored name of an NWork.ANNEX_STATUS value; an unknown or null name
	 * counts as undownload.
	 */
	public ShareEntity(String id, String uid, String name, String sname,
			String content, int type, String date, int replyCount,
			int supportCount, List<Annex> annexs, List<String> imgUrl,
			String audioUrl, String videoUrl, String annexStatus) {
		this.id = id;
		this.uid = uid;
		this.name = name;
		this.sname = sname;
		this.content = content;
		this.type = type;
		this.date = date;
		this.replyCount = replyCount;
		this.supportCount = supportCount;
		this.annexs = annexs;
		this.imgUrl = imgUrl;
		this.audioUrl = audioUrl;
		this.videoUrl = videoUrl;
		this.annexStatus = NWork.toAnnexStatus(annexStatus);
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getSname() {
		return sname;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getSupportCount() {
		return supportCount;
	}

	/**
	 * Only the like count and the download state have setters; every other field is fixed once the
	 * constructor runs.
	 */
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public List<Annex> getAnnexs() {
		return annexs;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public NWork.ANNEX_STATUS getAnnexStatus() {
		return annexStatus;
	}

	public void setAnnexStatus(NWork.ANNEX_STATUS annexStatus) {
		this.annexStatus = annexStatus;
	}

	/**
	 * Two shares are equal when their ids match; the share lists merge and remove by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ShareEntity)) {
			return false;
		}
		ShareEntity other = (ShareEntity) o;
		// Equality needs the other object's id to be non-null, and if either id is null the result
		// is false.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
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
		dest.writeString(name);
		dest.writeString(sname);
		dest.writeString(content);
		dest.writeInt(type);
		dest.writeString(date);
		dest.writeInt(replyCount);
		dest.writeInt(supportCount);
		dest.writeTypedList(annexs);
		dest.writeStringList(imgUrl);
		dest.writeString(audioUrl);
		dest.writeString(videoUrl);
		// String.valueOf gives the enum constant's name, or the text "null" when no status is set,
		// so the reading side always gets a string to pass to toAnnexStatus.
		dest.writeString(String.valueOf(annexStatus));
	}
}
