package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request for a room's member list. The room is sent escaped as the only child of load.
 */
public class LoadRoomMemberIQ extends IQ{
	
	public	final static String NAMESPACE = "com:douwong:load:room:member";
	
	public final static String ELEMENT = "load";
	
	private String room;
	
	@Override
	public String getChildElementXML() {
		
		StringBuffer buf = new StringBuffer();
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("<room>").append(StringUtils.escapeForXML(room)).append("</room>");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
		
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

}
