package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request to leave a room, or with role "admin" to dissolve it. All four fields go out as child
 * elements of manager, in the order written below. The reply is read by LeaveRoomIQProvider.
 */
public class LeaveRoomIQ extends IQ {

	public final static String NAMESPACE = "custom:room:manager";

	public final static String ELEMENT = "manager";

	private String schoolCode;

	private String roomid;

	private String userid;

	/**
	 * "admin" or "members".
	 */
	private String role;

	@Override
	public String getChildElementXML() {

		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("<schoolcode>").append(StringUtils.escapeForXML(schoolCode)).append("</schoolcode>");
		buf.append("<roomid>").append(StringUtils.escapeForXML(roomid)).append("</roomid>");
		buf.append("<userid>").append(StringUtils.escapeForXML(userid)).append("</userid>");
		buf.append("<role>").append(StringUtils.escapeForXML(role)).append("</role>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();

	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
