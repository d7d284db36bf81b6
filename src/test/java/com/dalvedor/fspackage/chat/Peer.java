package com.dalvedor.fspackage.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.*;
import java.util.function.*;
import java.util.regex.*;

/** Another account on the chat server (a PeerClient in a class loader of its own), in the app's body format. */
public class Peer implements AutoCloseable {
	private static ClassLoader isolated;
	public final String jid;
	private final Function<Object[], Object> client;
	private int asked;

	@SuppressWarnings("unchecked")
	public Peer(String userid, String name) throws Exception {
		synchronized (Peer.class) {
			if (isolated == null) isolated = new URLClassLoader(new URL[] {origin("org/jivesoftware/smack/XMPPConnection.class"),
					origin("org/jivesoftware/smackx/muc/MultiUserChat.class"), origin(PeerClient.class.getName().replace('.', '/') + ".class")},
					ClassLoader.getPlatformClassLoader());
		}
		client = (Function<Object[], Object>) isolated.loadClass(PeerClient.class.getName()).getConstructor().newInstance();
		jid = userid + "@127.0.0.1";
		call("login", System.getProperty("fspackage.host", "127.0.0.1"), userid, name);
	}

	/** The jar or class folder a class comes from. */
	private static URL origin(String resource) throws Exception {
		String url = Peer.class.getClassLoader().getResource(resource).toString();
		return new URL(url.startsWith("jar:") ? url.substring(4, url.indexOf("!/")) : url.substring(0, url.length() - resource.length()));
	}

	public Object call(Object... args) {
		return client.apply(args);
	}

	/** The app's body: content#Type&nick&roomname&base64&fileId (no file here). */
	public static String body(String content, String kind, String nick, String room) {
		return content + "#" + kind + "&" + nick + "&" + room + "& & ";
	}

	public void send(String to, String type, String body) {
		call("send", "<message to=\"" + to + "\" type=\"" + type + "\"><body>" + body.replace("&", "&amp;") + "</body></message>");
	}

	public void say(String to, String text, String nick) {
		send(to, "chat", body(text, "Text", nick, " "));
	}

	public void tell(String to, String presence) {
		call("send", "<presence to=\"" + to + "\" type=\"" + presence + "\"/>");
	}

	/** The next presence of that type, as XML. */
	public String presence(String type) {
		return next(x -> x.startsWith("<presence") && x.contains("type=\"" + type + "\""));
	}

	/** The next custom IQ the server pushes that contains the text, as XML. */
	public String push(String text) {
		return next(x -> x.startsWith("<iq") && x.contains(text));
	}

	/** Sends an IQ get; its answer's XML. */
	public String ask(String child) {
		String id = "q" + ++asked;
		call("send", "<iq type=\"get\" id=\"" + id + "\">" + child + "</iq>");
		return next(x -> x.contains("id=\"" + id + "\""));
	}

	/** The body of the next message that has one (receipts left out) and matches. */
	public String body(Predicate<String> match) {
		Matcher m = Pattern.compile("<body>(.*)</body>", Pattern.DOTALL).matcher(next(x -> x.startsWith("<message") && !x.contains("\"reply\"")
				&& x.contains("<body>") && match.test(x.substring(x.indexOf("<body>") + 6).replace("&amp;", "&"))));
		m.find();
		return m.group(1).replace("&amp;", "&");
	}

	/** The XML of the next packet that matches; waits up to 20 s, meanwhile the app's main looper runs what arrived. */
	public String next(Predicate<String> match) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			String x = (String) call("next", 100L);
			if (x != null && match.test(x)) return x;
		}
		throw new AssertionError(jid + " got no matching packet");
	}

	/** The JID of the (newest) room of that name in a jxb:muc:info list. */
	public static String room(String mucInfo, String name) {
		Matcher m = Pattern.compile("<room [^>]*roomname=\"" + name + "\"[^>]*>([^<]+)</room>").matcher(mucInfo);
		String room = null;
		while (m.find()) room = m.group(1);
		return room;
	}

	@Override
	public void close() {
		call("close");
	}
}
