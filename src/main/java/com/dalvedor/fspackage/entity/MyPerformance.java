/*
 * Holds one classroom performance record shown to a student or parent, filled through setters
 * after the no-argument constructor. The date, content, teacher name and subject have getters,
 * while the id can only be set.
 */
package com.dalvedor.fspackage.entity;

/**
 * 学生（家长）端看到的一条课堂表现
 */
public class MyPerformance {

	private String perfid;// 表现id
	private String date;// 日期
	private String content;// 内容
	private String tname;// 老师姓名
	private String subject;// 科目

	public void setPerfid(String perfid) {
		this.perfid = perfid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
