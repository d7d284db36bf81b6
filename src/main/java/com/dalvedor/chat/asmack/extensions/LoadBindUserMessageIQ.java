package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request for the offline message counts of bound accounts. user and binduserJson go out as child
 * elements of offline.
 */
public class LoadBindUserMessageIQ extends IQ{

public	final static String NAMESPACE = "offline:message:handler";
	
	public final static String ELEMENT = "offline";

	private String user; 
	private String binduserJson;
	
	@Override
	public String getChildElementXML() {
		
		StringBuffer buf = new StringBuffer();
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // Both values pass through escapeForXML, so characters like < or & cannot break the
        // element.
        buf.append("<user>").append(StringUtils.escapeForXML(user)).append("</user>");
        buf.append("<binduser>").append(StringUtils.escapeForXML(binduserJson)).append("</binduser>");
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
		
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getBinduserJson() {
		return binduserJson;
	}

	public void setBinduserJson(String binduserJson) {
		this.binduserJson = binduserJson;
	}

	

}
