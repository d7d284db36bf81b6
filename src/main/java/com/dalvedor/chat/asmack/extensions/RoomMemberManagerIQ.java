package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request to change a room's members. All six fields go out as child elements of manager, in the
 * order they are written below.
 */
public class RoomMemberManagerIQ extends IQ{

public	final static String NAMESPACE = "room:member:manager";
	
	public final static String ELEMENT = "manager";
	
	private String schoolCode;
	
	private String roomId;
	
	/**
	 * Field names differ from the element names: mType is sent as type, and memebes as members.
	 */
	private String mType;
	
	private String memebes;
	
	private String userid;
	
	private String username;
	
	@Override
	public String getChildElementXML() {
		
		StringBuffer buf = new StringBuffer();
        // Every field passes through escapeForXML, so values containing & or < stay well-formed
        // text.
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("<schoolcode>").append(StringUtils.escapeForXML(schoolCode)).append("</schoolcode>");
        buf.append("<roomid>").append(StringUtils.escapeForXML(roomId)).append("</roomid>");
        buf.append("<type>").append(StringUtils.escapeForXML(mType)).append("</type>");
        buf.append("<members>").append(StringUtils.escapeForXML(memebes)).append("</members>");
        buf.append("<userid>").append(StringUtils.escapeForXML(userid)).append("</userid>");
        buf.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
		
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getMemebes() {
		return memebes;
	}

	public void setMemebes(String memebes) {
		this.memebes = memebes;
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
	
	
	
	
}
