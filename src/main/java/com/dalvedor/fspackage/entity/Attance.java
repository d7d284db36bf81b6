/*
 * Holds one attendance record and turns its numeric status and section into values for display.
 * The Context passed to the constructor is used to look up the status text in string resources.
 * The status also picks a display colour, and the section is turned into a name through Session.
 * Records are compared and hashed by attid only.
 */
package com.dalvedor.fspackage.entity;

import android.content.Context;
import android.graphics.Color;

import com.dalvedor.fspackage.R;

public class Attance {

	private String attid;
	private String date;
	private int section;
	private int status;
	private String name;
	private String subject;
	private String className;
	private Session session;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Used by getAttanceStatus to look up resources, so it must be non-null before that method is
	 * called.
	 */
	private Context context;

	public Attance(Context context) {
		this.context = context;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAttid() {
		return attid;
	}

	public void setAttid(String attid) {
		this.attid = attid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 根据状态标识返回考勤状态汉字
	 * 
	 * @return 考勤状态
	 */
	public String getAttanceStatus() {
		// Status codes 0 to 5 each map to a string resource; any other code returns an empty
		// string.
		String status = "";
		switch (this.status) {
		case 0:
			status = context.getString(R.string.norml);
			break;
		case 1:
			status = context.getString(R.string.be_late);
			break;
		case 2:
			status = context.getString(R.string.leave_early);
			break;
		case 3:
			status = context.getString(R.string.ask_for_leave);
			break;
		case 4:
			status = context.getString(R.string.absenteeism);
			break;
		case 5:
			status = context.getString(R.string.disease);
			break;
		default:
			break;
		}
		return status;
	}

	public int attenceStatusColor() {
		// Codes 1 and 2 give red, 3 and 5 give green and 4 gives grey; 0 and any other code stay
		// black.
		int color = Color.BLACK;
		switch (status) {
		case 0:
			color = Color.BLACK;
			break;
		case 1:
			color = Color.RED;
			break;
		case 2:
			color = Color.RED;
			break;
		case 3:
			color = Color.GREEN;
			break;
		case 4:
			color = Color.GRAY;
			break;
		case 5:
			color = Color.GREEN;
			break;
		default:
			break;
		}
		return color;
	}

	public String getSessionName() {
		// Each call builds a new Session from section and replaces the stored field.
		session = new Session(section);
		return session.getSessionName();
	}

	/**
	 * 重写equals方法
	 */
	@Override
	public boolean equals(Object o) {
		Attance attance = (Attance) o;
		return attance.attid.equals(this.attid);
	}

	@Override
	public int hashCode() {
		return attid == null ? 0 : attid.hashCode();
	}

}
