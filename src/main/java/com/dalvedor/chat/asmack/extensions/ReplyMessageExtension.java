package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Receipt marker whose id is written escaped as an attribute of an empty reply element. For
 * example, id 42 gives <reply xmlns="douwong:xmpp:reply" id="42"/>.
 */
public class ReplyMessageExtension implements PacketExtension {

	public static final String NAMESPACE_STRING = "douwong:xmpp:reply";

	private String id;

	/**
	 * 消息回执
	 *回执标记
	 */
	public ReplyMessageExtension(String string) {
		id = string;
	}

	@Override
	public String getElementName() {
		return "reply";
	}

	@Override
	public String getNamespace() {
		return NAMESPACE_STRING;
	}
	
	public String getId() {
		return id;
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"")
				.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
		builder.append("/>");
		return builder.toString();
	}

}
