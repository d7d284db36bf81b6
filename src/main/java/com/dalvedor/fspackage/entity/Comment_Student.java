package com.dalvedor.fspackage.entity;

/**
 * 学生（家长）端看到的期末评语
 */
public class Comment_Student {

	private String id;// 评语id
	private String date;// 评语时间
	private String content;// 评语内容
	private String tname;// 老师姓名
	private String yname;// 服务器的 yname 字段

	public Comment_Student(String id, String date, String content,
			String tname, String yname) {
		this.id = id;
		this.date = date;
		this.content = content;
		this.tname = tname;
		this.yname = yname;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 老师姓名 (the callers spell it getTanme).
	 */
	public String getTanme() {
		return tname;
	}

	public String getYname() {
		return yname;
	}

	/**
	 * Two comments are equal when their ids match; the parser skips comments already listed.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Comment_Student)) {
			return false;
		}
		Comment_Student other = (Comment_Student) o;
		return other.id != null && other.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
