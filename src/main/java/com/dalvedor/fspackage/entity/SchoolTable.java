package com.dalvedor.fspackage.entity;

/**
 * 今日课表的一节课. For a teacher: the lesson's attendance id and class; for a student the
 * class slots hold "" and classname holds the subject.
 */
public class SchoolTable {

	private String date;// 日期
	private String attid;// 考勤（课节）id
	private String classid;// 班级id
	private String classname;// 班级名称（学生端为科目）
	private String pno;// 第几节

	public SchoolTable(String date, String attid, String classid,
			String classname, String pno) {
		this.date = date;
		this.attid = attid;
		this.classid = classid;
		this.classname = classname;
		this.pno = pno;
	}

	public String getDate() {
		return date;
	}

	public String getAttid() {
		return attid;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getPno() {
		return pno;
	}
}
