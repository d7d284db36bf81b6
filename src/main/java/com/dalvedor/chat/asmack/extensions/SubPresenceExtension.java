package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Carries a nickname as the value attribute of an empty name element. For example, "Tom <T>"
 * becomes value="Tom &lt;T&gt;".
 */
public class SubPresenceExtension implements PacketExtension {

	public static final String NAMESPACE_STRING = "user:nickname:name";
	
	private String name;
	
	
	public SubPresenceExtension(String namehappy){
		name = namehappy;
	}
	
	@Override
	public String getElementName() {
		
		return "name";
	}

	@Override
	public String getNamespace() {
		
		return NAMESPACE_STRING;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String toXML() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"")
				.append(" value=\"").append(StringUtils.escapeForXML(name)).append("\"");
		builder.append("/>");
		return builder.toString();
	}

}
