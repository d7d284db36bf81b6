/*
 * Represents a comment on an exercise and the replies nested under it, forming a tree: each
 * WorkReply holds its children in childReplies, and parentId names a reply's parent comment. All
 * fields except the child list are fixed at construction.
 */
package com.dalvedor.fspackage.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业（练习）评论，with its child replies.
 */
public class WorkReply {

	private String id;// 评论id
	private String parentId;// 父评论id
	private String pid;// 发表人id
	private String gid;// 被回复人id
	private String pname;// 发表人姓名
	private String gname;// 被回复人姓名
	private String content;// 评论内容
	private String date;// 评论时间
	/**
	 * Starts as an empty list, so getChildReplies returns null only if setChildReplies was given
	 * null.
	 */
	private List<WorkReply> childReplies = new ArrayList<WorkReply>();// 子回复

	public WorkReply(String id, String parentId, String pid, String gid,
			String pname, String gname, String content, String date) {
		this.id = id;
		this.parentId = parentId;
		this.pid = pid;
		this.gid = gid;
		this.pname = pname;
		this.gname = gname;
		this.content = content;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getGname() {
		return gname;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public List<WorkReply> getChildReplies() {
		return childReplies;
	}

	public void setChildReplies(List<WorkReply> childReplies) {
		this.childReplies = childReplies;
	}
}
