package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the requester's name on a subscribe presence, <name xmlns="user:nickname:name"
 * value="NAME"/>, into a SubPresenceExtension. The parser is left on the closing name tag.
 */
public class SubPresenceRecProvider implements PacketExtensionProvider {

	public SubPresenceRecProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String value = parser.getAttributeValue("", "value");
		int eventType = parser.getEventType();
		while (!(eventType == XmlPullParser.END_TAG && "name".equals(parser.getName()))) {
			eventType = parser.next();
		}
		return new SubPresenceExtension(value);
	}

}
