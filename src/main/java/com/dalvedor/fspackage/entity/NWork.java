/*
 * Holds one exercise: its text, subject, teacher, date, comment and like counts, attachments,
 * image, audio and video addresses, an attachment download state, and a video thumbnail. The
 * download state is stored as an ANNEX_STATUS value, converted from its name in the constructor
 * and written back as that name when parcelled, so a string round trip through the Parcel gives
 * back the same enum value. Equality and hashing use the id only. The like count, download state
 * and thumbnail are the only fields that can change after construction.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习（作业）实体
 */
public class NWork implements Parcelable {

	/**
	 * 附件下载状态. The name is what the nwork and share tables store in annexStatus
	 * (String.valueOf gives "undownload", "download", ...).
	 */
	public enum ANNEX_STATUS {
		/**
		 * Each constant's name() is the exact string that toAnnexStatus matches, so renaming one
		 * makes stored values with the old name read back as undownload.
		 */
		undownload, downloading, download, canceldownload, fail
	}

	private String id;// 作业id
	private String content;// 作业留言
	private String subject;// 科目
	private String tid;// 老师id
	private String tname;// 老师姓名
	private String date;// 发布时间
	private int replyCount;// 评论数
	private int supportCount;// 点赞数
	private List<Annex> annexs;// 附件
	private List<String> imgUrl;// 图片地址
	private String audioUrl;// 音频地址
	private String videoUrl;// 视频地址
	private ANNEX_STATUS annexStatus;// 附件下载状态
	private String videothumb;// 视频截图

	/**
	 * Reads the fields back in writeToParcel's order: six strings, two ints, a typed attachment
	 * list, a string list, three strings, and finally the thumbnail.
	 */
	public static final Parcelable.Creator<NWork> CREATOR = new Creator<NWork>() {
		@Override
		public NWork createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			String id = source.readString();
			String content = source.readString();
			String subject = source.readString();
			String tid = source.readString();
			String tname = source.readString();
			String date = source.readString();
			int replyCount = source.readInt();
			int supportCount = source.readInt();
			List<Annex> annexs = new ArrayList<Annex>();
			// Annex.CREATOR rebuilds each attachment; a fresh list is filled, so annexs is never
			// null after unparcelling.
			source.readTypedList(annexs, Annex.CREATOR);
			List<String> imgUrl = new ArrayList<String>();
			source.readStringList(imgUrl);
			String audioUrl = source.readString();
			String videoUrl = source.readString();
			// The state arrives as a name string, and the constructor turns it back into the enum.
			String annexStatus = source.readString();
			NWork nWork = new NWork(id, content, subject, tid, tname, date,
					replyCount, supportCount, annexs, imgUrl, audioUrl,
					videoUrl, annexStatus);
			// The thumbnail is not a constructor argument, so it is set after construction; it
			// must stay the last read because it is the last write.
			nWork.setVideothumb(source.readString());
			return nWork;
		}

		@Override
		public NWork[] newArray(int size) {
			return new NWork[size];
		}
	};

	/**
	 * annexStatus is the stored name of an ANNEX_STATUS value; an unknown or null name counts as
	 * undownload.
	 */
	public NWork(String id, String content, String subject, String tid,
			String tname, String date, int replyCount, int supportCount,
			List<Annex> annexs, List<String> imgUrl, String audioUrl,
			String videoUrl, String annexStatus) {
		this.id = id;
		this.content = content;
		this.subject = subject;
		this.tid = tid;
		this.tname = tname;
		this.date = date;
		this.replyCount = replyCount;
		this.supportCount = supportCount;
		this.annexs = annexs;
		this.imgUrl = imgUrl;
		this.audioUrl = audioUrl;
		this.videoUrl = videoUrl;
		// Stores an enum, never null, because toAnnexStatus falls back to undownload.
		this.annexStatus = toAnnexStatus(annexStatus);
	}

	/**
	 * Scans every constant and compares names exactly. For example, "download" gives download,
	 * while "Download", an empty string or null give undownload, because no name equals them.
	 */
	static ANNEX_STATUS toAnnexStatus(String status) {
		for (ANNEX_STATUS s : ANNEX_STATUS.values()) {
			if (s.name().equals(status)) {
				return s;
			}
		}
		return ANNEX_STATUS.undownload;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getSubject() {
		return subject;
	}

	public String getTid() {
		return tid;
	}

	public String getTname() {
		return tname;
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

	public ANNEX_STATUS getAnnexStatus() {
		return annexStatus;
	}

	/**
	 * Accepts any value, including null; a null state is parcelled as "null" and reads back as
	 * undownload.
	 */
	public void setAnnexStatus(ANNEX_STATUS annexStatus) {
		this.annexStatus = annexStatus;
	}

	public String getVideothumb() {
		return videothumb;
	}

	public void setVideothumb(String videothumb) {
		this.videothumb = videothumb;
	}

	/**
	 * Two works are equal when their ids match. NWorkActivity's list also holds date Strings, so
	 * any other kind of object is simply unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NWork)) {
			return false;
		}
		NWork other = (NWork) o;
		// The result is false when the other work's id is null.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		// Hashes only the id, consistent with equals; a null id gives 0.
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
		dest.writeString(content);
		dest.writeString(subject);
		dest.writeString(tid);
		dest.writeString(tname);
		dest.writeString(date);
		dest.writeInt(replyCount);
		dest.writeInt(supportCount);
		// Writes the attachment list as typed Parcelables, which the readTypedList call with
		// Annex.CREATOR reverses.
		dest.writeTypedList(annexs);
		dest.writeStringList(imgUrl);
		dest.writeString(audioUrl);
		dest.writeString(videoUrl);
		// String.valueOf writes the constant's name, or "null" for a null state, which
		// toAnnexStatus maps to undownload when the work is read back.
		dest.writeString(String.valueOf(annexStatus));
		dest.writeString(videothumb);
	}
}
