package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;

/**
 * Request for the server to create the user's class rooms: an empty manager element in its
 * namespace. The reply is read by CreateRoomIQProvider.
 */
public class CreateRoomIQ extends IQ {

	public final static String NAMESPACE = "muc:manager:process";

	public final static String ELEMENT = "manager";

	@Override
	public String getChildElementXML() {

		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();

	}

}
