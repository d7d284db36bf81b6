package com.dalvedor.fspackage.entity;

/**
 * 老师端的期末评语
 */
public class Comment_Teacher {

	private String id;// 评语id
	private String userid;// 当前用户id
	private String schoolcode;// 学校机构码
	private String yname;// 服务器的 yname 字段
	private String cname;// 服务器的 cname 字段
	private String content;// 评语内容
	private String sname;// 服务器的 sname 字段
	private String date;// 评语时间

	public Comment_Teacher(String id, String userid, String schoolcode,
			String yname, String cname, String content, String sname,
			String date) {
		this.id = id;
		this.userid = userid;
		this.schoolcode = schoolcode;
		this.yname = yname;
		this.cname = cname;
		this.content = content;
		this.sname = sname;
		this.date = date;
	}

	public String getCname() {
		return cname;
	}

	public String getContent() {
		return content;
	}

	public String getSname() {
		return sname;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Two comments are equal when their ids match; the parser skips comments already listed.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Comment_Teacher)) {
			return false;
		}
		Comment_Teacher other = (Comment_Teacher) o;
		return other.id != null && other.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
