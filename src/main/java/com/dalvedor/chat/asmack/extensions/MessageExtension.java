package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Carries the server time as the value attribute of an empty time element. For example, "a&b"
 * becomes <time xmlns="chat:server:time" value="a&amp;b"/>.
 */
public class MessageExtension implements PacketExtension {

	public static final String NAMESPACE_STRING = "chat:server:time";

	private String time;

	/**
	 * 服务器时间
	 */
	public MessageExtension(String string) {
		time = string;
	}

	@Override
	public String getElementName() {
		return "time";
	}

	@Override
	public String getNamespace() {
		return NAMESPACE_STRING;
	}
	
	public String getTime() {
		return time;
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"")
				.append(" value=\"").append(StringUtils.escapeForXML(time)).append("\"");
		builder.append("/>");
		return builder.toString();
	}

}
