/*
 * Holds one exam's id, name and activate flag; two Exam objects are equal when their examid
 * strings match.
 */
package com.dalvedor.fspackage.entity;

public class Exam {

	private String examid;

	private String examname;

	private int activate;

	public String getExamid() {
		return examid;
	}

	public void setExamid(String examid) {
		this.examid = examid;
	}

	public String getExamname() {
		return examname;
	}

	public void setExamname(String examname) {
		this.examname = examname;
	}

	public int getActivate() {
		return activate;
	}

	public Exam(String examid, String examname, int activate) {
		super();
		this.examid = examid;
		this.examname = examname;
		this.activate = activate;
	}

	public void setActivate(int activate) {
		this.activate = activate;
	}

	/**
	 * 重写equals方法
	 */
	@Override
	public boolean equals(Object o) {
		Exam exam = (Exam) o;
		// Calls equals on the other object's examid, so that id must be non-null; the name and
		// activate flag are ignored.
		return exam.getExamid().equals(this.examid);
	}

}
