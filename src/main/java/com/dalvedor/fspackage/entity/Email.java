/*
 * Holds one letter in the principal's mailbox as a value fixed in the constructor, with getters
 * for its id, content, time, title and reply flag.
 */
package com.dalvedor.fspackage.entity;

/**
 * 校长信箱的一封信
 */
public class Email {

	private String id;// 信件id
	private String name;// 写信人
	private String content;// 内容
	private String time;// 时间
	private String title;// 标题
	private int isreply;// 1 有回复，0 无回复
	private int isread;// 是否已读

	public Email(String id, String name, String content, String time,
			String title, int isreply, int isread) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.time = time;
		this.title = title;
		this.isreply = isreply;
		this.isread = isread;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the raw int flag: 1 when the letter has a reply, 0 when not.
	 */
	public int getIsreply() {
		return isreply;
	}
}
