package com.dalvedor.fspackage.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的回复. type 0 是主回复，1 是子回复；子回复挂在 childReply 下。
 */
public class NoticReply {

	private String id;// 回复id
	private String pid;// 发表人id
	private String gid;// 被回复人id
	private String username;// 发表人姓名
	private String content;// 回复内容
	private String date;// 回复时间
	private int type;// 0 主回复，1 子回复
	private List<NoticReply> childReply = new ArrayList<NoticReply>();// 子回复

	public NoticReply(String id, String pid, String gid, String username,
			String content, String date, int type) {
		this.id = id;
		this.pid = pid;
		this.gid = gid;
		this.username = username;
		this.content = content;
		this.date = date;
		this.type = type;
	}

	public String getPid() {
		return pid;
	}

	public String getGid() {
		return gid;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public List<NoticReply> getChildReply() {
		return childReply;
	}

	/**
	 * Two replies are equal when their ids match; the reply screens skip replies already listed
	 * by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NoticReply)) {
			return false;
		}
		NoticReply other = (NoticReply) o;
		return other.id != null && other.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
