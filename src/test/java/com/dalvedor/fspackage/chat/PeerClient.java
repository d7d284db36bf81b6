package com.dalvedor.fspackage.chat;

import org.jivesoftware.smack.*;
import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.provider.*;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.*;
import org.xmlpull.v1.XmlPullParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;

/**
 * Another account as a plain Smack 3.2.1 client, loaded by a class loader of its own (see Peer): its Smack has its
 * own providers, so the app's (which write to the app's database) never see its packets. Like the app's receiving
 * side it sends a receipt for each live 1:1 message. Calls: {name, args...}; packets go in and out as XML.
 */
public class PeerClient implements Function<Object[], Object> {
	private XMPPConnection connection;
	private PacketCollector all;

	/** The server's custom IQs keep their XML. */
	static class Raw extends IQ {
		final String xml;

		Raw(String xml) {
			this.xml = xml;
		}

		public String getChildElementXML() {
			return xml;
		}
	}

	static {
		IQProvider raw = p -> {
			StringBuilder b = new StringBuilder();
			for (int e = p.getEventType(), depth = 0; ; e = p.next())
				if (e == XmlPullParser.START_TAG) {
					b.append('<').append(p.getName()).append(depth++ == 0 ? " xmlns=\"" + p.getNamespace() + "\"" : "");
					for (int i = 0; i < p.getAttributeCount(); i++) b.append(' ').append(p.getAttributeName(i)).append("=\"").append(p.getAttributeValue(i)).append('"');
					b.append('>');
				} else if (e == XmlPullParser.TEXT) {
					b.append(StringUtils.escapeForXML(p.getText()));
				} else if (e == XmlPullParser.END_TAG && b.append("</").append(p.getName()).append('>') != null && --depth == 0) {
					return new Raw(b.toString());
				}
		};
		String[] custom = {"query", "jxb:muc:info", "status", "custom:create:proccess", "manager", "room:member:manager",
				"manager", "custom:room:manager", "load", "com:douwong:load:room:member", "notice", "delete:room:info"};
		for (int i = 0; i < custom.length; i += 2) ProviderManager.getInstance().addIQProvider(custom[i], custom[i + 1], raw);
	}

	public Object apply(Object[] a) {
		try {
			switch ((String) a[0]) {
			case "login": // host, userid, name: registered if need be, logged in, available
				ConnectionConfiguration config = new ConnectionConfiguration((String) a[1], 5222);
				config.setSASLAuthenticationEnabled(false);
				config.setSendPresence(false);
				Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
				connection = new XMPPConnection(config);
				connection.connect();
				String user = (String) a[2], password = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(user.substring(2, 8).getBytes())));
				try {
					connection.getAccountManager().createAccount(user, password, new HashMap<>(Collections.singletonMap("name", (String) a[3])));
				} catch (XMPPException registered) {
					// by an earlier run
				}
				all = connection.createPacketCollector(p -> true);
				connection.addPacketListener(p -> {
					Message m = (Message) p;
					if (m.getType() == Message.Type.chat && m.getBody() != null && m.getExtension("x", "jabber:x:delay") == null)
						send("<message id=\"reply\" to=\"" + m.getFrom() + "\" type=\"chat\"><reply xmlns=\"douwong:xmpp:reply\" id=\"" + m.getPacketID() + "\"/></message>");
				}, p -> p instanceof Message);
				connection.login(user, password, "Peer");
				connection.sendPacket(new Presence(Presence.Type.available));
				return null;
			case "send": // XML
				send((String) a[1]);
				return null;
			case "next": // wait ms: the next packet's XML
				Packet p = all.nextResult((Long) a[1]);
				return p == null ? null : p.toXML();
			case "clearRoster":
				for (RosterEntry e : connection.getRoster().getEntries()) connection.getRoster().removeEntry(e);
				return null;
			case "join": // room, joined as the app joins (nick = own full JID), with no history
				DiscussionHistory none = new DiscussionHistory();
				none.setMaxStanzas(0);
				new MultiUserChat(connection, (String) a[1]).join(connection.getUser(), null, none, 10000);
				return null;
			default: // close
				connection.disconnect();
				return null;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(String xml) {
		connection.sendPacket(new Packet() {
			public String toXML() {
				return xml;
			}
		});
	}
}
