/*
 * Immutable value for one comment: its id, author id and name, text and time, set once in the
 * constructor and read through getters, with no getter for the id.
 */
package com.dalvedor.fspackage.entity;

/**
 * 评论（分享、班级空间、精选文章的评论）
 */
public class Reply {

	private String id;// 评论id
	private String uid;// 评论人id
	private String content;// 评论内容
	private String date;// 评论时间
	private String uname;// 评论人姓名

	public Reply(String id, String uid, String content, String date,
			String uname) {
		this.id = id;
		this.uid = uid;
		this.content = content;
		this.date = date;
		this.uname = uname;
	}

	public String getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUname() {
		return uname;
	}
}
