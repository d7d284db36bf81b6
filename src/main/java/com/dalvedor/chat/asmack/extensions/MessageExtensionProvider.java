package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server time, <time xmlns="chat:server:time" value="EPOCH_MS"/>, into a
 * MessageExtension. The parser is left on the closing time tag.
 */
public class MessageExtensionProvider implements PacketExtensionProvider {

	public MessageExtensionProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String value = parser.getAttributeValue("", "value");
		int eventType = parser.getEventType();
		while (!(eventType == XmlPullParser.END_TAG && "time".equals(parser.getName()))) {
			eventType = parser.next();
		}
		return new MessageExtension(value);
	}

}
