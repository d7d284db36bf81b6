package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request to create a group room with its admin and members. All five fields go out as child
 * elements of status, in the order written below; members is the JSON of the members' ids and
 * names. The reply is read by CustomCreateRoomIQProvider.
 */
public class CustomCreateRoomIQ extends IQ {

	public final static String NAMESPACE = "custom:create:proccess";

	public final static String ELEMENT = "status";

	private String schoolCode;

	private String adminid;

	private String adminname;

	private String roomname;

	private String members;

	@Override
	public String getChildElementXML() {

		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("<schoolcode>").append(StringUtils.escapeForXML(schoolCode)).append("</schoolcode>");
		buf.append("<adminid>").append(StringUtils.escapeForXML(adminid)).append("</adminid>");
		buf.append("<adminname>").append(StringUtils.escapeForXML(adminname)).append("</adminname>");
		buf.append("<roomname>").append(StringUtils.escapeForXML(roomname)).append("</roomname>");
		buf.append("<members>").append(StringUtils.escapeForXML(members)).append("</members>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();

	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getAdminid() {
		return adminid;
	}

	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}

	public String getAdminname() {
		return adminname;
	}

	public void setAdminname(String adminname) {
		this.adminname = adminname;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

}
