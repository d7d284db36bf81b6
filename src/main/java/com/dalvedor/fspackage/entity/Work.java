/*
 * Immutable record of one homework item from the older list (id, time, subject, teacher, content
 * and class). It implements Serializable so it can be put into an Intent whole. The constructor
 * sets every field, and the fields are only read afterwards.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 作业（旧版作业列表）；goes to WorkDetailsActivity as the "work" Intent extra.
 */
public class Work implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable after compatible changes; change it
	 * only when older serialized data must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String workid;// 作业id
	private String date;// 发布时间
	private String subject;// 科目
	private String teacherName;// 老师姓名
	private String workContent;// 作业内容
	private String classname;// 班级名称
	private String teacherId;// 老师id

	public Work(String workid, String date, String subject,
			String teacherName, String workContent, String classname,
			String teacherId) {
		this.workid = workid;
		this.date = date;
		this.subject = subject;
		this.teacherName = teacherName;
		this.workContent = workContent;
		this.classname = classname;
		this.teacherId = teacherId;
	}

	public String getWorkid() {
		return workid;
	}

	public String getDate() {
		return date;
	}

	public String getSubject() {
		return subject;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getWorkContent() {
		return workContent;
	}

	public String getClassname() {
		return classname;
	}

	public String getTeacherId() {
		return teacherId;
	}
}
