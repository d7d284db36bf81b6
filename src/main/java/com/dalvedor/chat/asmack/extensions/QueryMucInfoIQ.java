package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;

/**
 * Request with an empty query element in its namespace. It takes no parameters.
 */
public class QueryMucInfoIQ extends IQ {

	public final static String NAMESPACE = "jxb:load:user:muc";

	public final static String ELEMENT = "query";
	
	@Override
	public String getChildElementXML() {
		
		StringBuffer buf = new StringBuffer();
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
		
	}

	

}
