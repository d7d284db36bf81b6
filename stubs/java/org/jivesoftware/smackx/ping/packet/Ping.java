/*
 * Stand-in for org.jivesoftware.smackx.ping.packet.Ping, the XEP-0199 ping IQ of later Smack
 * versions and aSmack, which Smack 3.2.1 does not have. The app builds it with the no-argument
 * constructor and sets only the addressee and the type.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * XEP-0199 ping: an IQ whose child is <ping xmlns="urn:xmpp:ping"/>.
 */
public class Ping extends IQ {

	public static final String ELEMENT = "ping";

	public static final String NAMESPACE = "urn:xmpp:ping";

	public Ping() {
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}

}
