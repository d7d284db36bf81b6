/*
 * Holds one class performance record: class and teacher names, class id, record id, date, content
 * text and a list of students. Equality compares perforId only.
 */
package com.dalvedor.fspackage.entity;

import java.util.ArrayList;
import java.util.List;

public class Performance {

	private String className;// 班级名称

	private String teacherName;

	private String classId;

	private String perforId;

	private String perforDate;

	private String perfoContent;

	/**
	 * A raw List that starts empty rather than null. setStudentLists replaces it, and
	 * getStudentLists hands out this same instance, so changes made by callers show up here.
	 */
	private List studentLists = new ArrayList();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getPerforId() {
		return perforId;
	}

	public void setPerforId(String perforId) {
		this.perforId = perforId;
	}

	public String getPerforDate() {
		return perforDate;
	}

	public void setPerforDate(String perforDate) {
		this.perforDate = perforDate;
	}

	public String getPerfoContent() {
		return perfoContent;
	}

	public void setPerfoContent(String perfoContent) {
		this.perfoContent = perfoContent;
	}

	public List getStudentLists() {
		return studentLists;
	}

	public void setStudentLists(List studentLists) {
		this.studentLists = studentLists;
	}

	/**
	 * 重写equlas方法
	 */
	@Override
	public boolean equals(Object o) {
		Performance performance = (Performance) o;
		// Calls equals on the argument's perforId, which must be non-null; hashCode is inherited
		// from Object.
		return performance.getPerforId().equals(this.perforId);
	}

}
