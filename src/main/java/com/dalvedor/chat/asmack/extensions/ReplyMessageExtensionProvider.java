package com.dalvedor.chat.asmack.extensions;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a receipt, <reply xmlns="douwong:xmpp:reply" id="ORIG_ID"/>, into a
 * ReplyMessageExtension. The parser is left on the closing reply tag.
 */
public class ReplyMessageExtensionProvider implements PacketExtensionProvider {

	public ReplyMessageExtensionProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String id = parser.getAttributeValue("", "id");
		int eventType = parser.getEventType();
		while (!(eventType == XmlPullParser.END_TAG && "reply".equals(parser.getName()))) {
			eventType = parser.next();
		}
		return new ReplyMessageExtension(id);
	}

}
