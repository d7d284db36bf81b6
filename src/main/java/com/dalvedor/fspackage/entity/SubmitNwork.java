/*
 * Holds one student's submitted exercise (message, time, student, score and media files) as a
 * Serializable so it can travel in an Intent. Only the score and the video thumbnail can change
 * after construction. The thumbnail is not a constructor argument and stays null until
 * setVideothumb is called. equals and hashCode rest on the id alone.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学生提交的练习；goes to SubmitWorkDetailsActivity as the "work" Intent extra.
 */
public class SubmitNwork implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 已提交作业id
	private String content;// 作业留言
	private String date;// 提交时间
	private String uid;// 学生id
	private String uname;// 学生姓名
	private String score;// 评分
	/**
	 * Java serialization writes this list's elements too, so every NworkFile in it must be
	 * Serializable or putting this object into an Intent fails at runtime.
	 */
	private List<NworkFile> files;// 视频、音频、图片
	private String videothumb;// 视频截图

	public SubmitNwork(String id, String content, String date, String uid,
			String uname, String score, List<NworkFile> files) {
		this.id = id;
		this.content = content;
		this.date = date;
		this.uid = uid;
		this.uname = uname;
		this.score = score;
		this.files = files;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<NworkFile> getFiles() {
		return files;
	}

	public String getVideothumb() {
		return videothumb;
	}

	public void setVideothumb(String videothumb) {
		this.videothumb = videothumb;
	}

	/**
	 * Two submissions are equal when their ids match; the result lists skip repeats by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SubmitNwork)) {
			return false;
		}
		SubmitNwork other = (SubmitNwork) o;
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
