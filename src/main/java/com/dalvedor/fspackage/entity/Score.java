/*
 * Immutable row for one student's exam result: id, name, mark and ordering number, all kept as the
 * strings given to the constructor; the student number is stored but has no getter.
 */
package com.dalvedor.fspackage.entity;

/**
 * 学生的一次考试成绩（老师端）
 */
public class Score {

	private String stuId;// 学生id
	private String code;// 学号
	private String stuname;// 学生姓名
	private String mark;// 成绩
	private String no;// 排序编号

	public Score(String stuId, String code, String stuname, String mark,
			String no) {
		this.stuId = stuId;
		this.code = code;
		this.stuname = stuname;
		this.mark = mark;
		this.no = no;
	}

	public String getStuId() {
		return stuId;
	}

	public String getStuname() {
		return stuname;
	}

	public String getMark() {
		return mark;
	}

	public String getNo() {
		return no;
	}
}
