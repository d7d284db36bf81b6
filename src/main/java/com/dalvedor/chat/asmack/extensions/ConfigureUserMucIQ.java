package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Tells the server who the signed-in user is and asks for the user's rooms. The reply, a query in
 * the same namespace with room and time elements, is read by MUCPacketExtensionProvider. All six
 * fields go out as child elements of query, in the order written below; teacher is "true" or
 * "false".
 */
public class ConfigureUserMucIQ extends IQ {

	public final static String NAMESPACE = "jxb:muc:info";

	public final static String ELEMENT = "query";

	private String userid;

	private String username;

	private String schoolCode;

	private String schoolName;

	private String systime;

	private boolean teacher;

	@Override
	public String getChildElementXML() {

		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("<userid>").append(StringUtils.escapeForXML(userid)).append("</userid>");
		buf.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
		buf.append("<schoolcode>").append(StringUtils.escapeForXML(schoolCode)).append("</schoolcode>");
		buf.append("<schoolname>").append(StringUtils.escapeForXML(schoolName)).append("</schoolname>");
		buf.append("<systime>").append(StringUtils.escapeForXML(systime)).append("</systime>");
		buf.append("<teacher>").append(teacher).append("</teacher>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();

	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	public boolean isTeacher() {
		return teacher;
	}

	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

}
