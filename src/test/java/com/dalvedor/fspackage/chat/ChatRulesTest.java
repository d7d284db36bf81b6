/*
 * Feeds raw XMPP stanzas to the app's chat code with no server and checks what it broadcasts.
 * Message XML is parsed by Smack's PacketParserUtils and handed by reflection to XMPPAPIManager's
 * private handleMessage; IQs are parsed with the app's registered providers, which broadcast while
 * parsing. Each helper counts the recorded broadcasts first and returns the first one added after
 * that. Before each test the signed-in user is set to 20160001, and the stored unread counts and
 * message queries use that id.
 */
package com.dalvedor.fspackage.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.entity.*;
import com.dalvedor.chat.entity.ChatEntity.SEND_STATUS;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.utils.MsgPresistener;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.*;
import com.dalvedor.fspackage.entity.User;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.*;
import java.util.*;

/** The chat's rules: the message body format, the server's custom IQs as the app parses them, the send status. */
public class ChatRulesTest extends JobTest {
	/**
	 * The server time element every well-formed message here carries; a message without it is
	 * dropped.
	 */
	static final String STAMP = "<time xmlns=\"chat:server:time\" value=\"1700000000000\"/>";
	ZBApplication app;

	@Before
	public void signedInTeacher() {
		app = (ZBApplication) RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUserid("20160001");
		app.setUser(user);
	}

	@Test
	public void bodiesAreReadFromTheirLastHash() throws Exception {
		// The body is split at its last '#', so 第3#题 keeps its inner '#' as text; the five '&'
		// fields give type Text, the nickname 刘洋 and blanks, the date comes from STAMP, and the
		// content type is 0.
		ChatEntity text = received(chat("第3#题#Text&刘洋& & & "));
		assertEquals(List.of("第3#题", "30160001@127.0.0.1", "刘洋", "1700000000000", 0),
				List.of(text.getMessage(), text.getUser(), text.getNickname(), text.getDate(), text.getContentType()));
		// The same text with the same time yields no broadcast, and the unread count stays at 1.
		assertNull(received(chat("第3#题#Text&刘洋& & & "))); // the same time and text: stored once
		assertEquals(1, DBManager.getInstance(app).getUnReadCount("20160001", "30160001@127.0.0.1"));
		// With only four fields, the file name is the text before the '#'.
		assertEquals("f3", received(chat("f3#Image&刘洋& &VEg=")).getFileName()); // four fields (older clients): the content is the file
		// A groupchat's from is split as room / member JID / resource, and the third body field
		// names the group.
		ChatEntity group = received("<message id=\"g\" type=\"groupchat\" from=\"g1@conference.127.0.0.1/20160002@127.0.0.1/Smack\"><body>"
				+ "开会#Text&amp;李强&amp;教研群&amp; &amp; </body>" + STAMP + "</message>");
		assertEquals(List.of("g1@conference.127.0.0.1", "20160002@127.0.0.1", "教研群"), List.of(group.getUser(), group.getMemberId(), group.getUserName()));
		// dropped: no '#', under four fields, a file without its name, a voice without its length, no server time
		for (String bad : new String[] {chat("你好"), chat("你好#Text&刘洋& "), chat("x#File&刘洋& &YQ==&x"), chat("[语音]#Audio&刘洋& &QUI=& "),
				chat("晚安#Text&刘洋& & & ").replace(STAMP, "")})
			assertNull(bad, received(bad));
	}

	@Test
	public void serverIqsAreParsed() throws Exception {
		// Each key holds an element, its namespace and an action prefix, and each outcome a result
		// text and an action suffix. For example success under custom:create:proccess must give
		// CUSTOM_CREATE_ROOM_DONE once the 23-character com.dalvedor.fspackage. prefix is cut.
		for (String k : new String[] {"status custom:create:proccess CUSTOM_CREATE_ROOM_", "manager room:member:manager CUSTOM_ROOM_MEMBER_HANDLER_",
				"manager custom:room:manager LEAVE_ROOM_HANDLER_"})
			for (String o : new String[] {"waiting WAITING", "success DONE", "fail ERROR"}) {
				String[] e = k.split(" "), r = o.split(" ");
				assertEquals(e[2] + r[1], iq("<" + e[0] + " xmlns=\"" + e[1] + "\"><result>" + r[0] + "</result></" + e[0] + ">").getAction().substring(23));
			}
		// Members come out in document order: name and role from the attributes (role as an int),
		// JID from the element text.
		ArrayList<GroupMember> members = iq("<load xmlns=\"com:douwong:load:room:member\"><jid name=\"王芳\" role=\"2\">20160001@127.0.0.1</jid>"
				+ "<jid name=\"李强\" role=\"1\">20160002@127.0.0.1</jid></load>").getParcelableArrayListExtra("member");
		assertEquals(List.of("王芳", "20160001@127.0.0.1", 2, "李强", 1), List.of(members.get(0).getMemberName(), members.get(0).getMemberID(),
				members.get(0).getRole(), members.get(1).getMemberName(), members.get(1).getRole()));
		// A room deletion notice becomes a map of room, name and type in the info extra.
		assertEquals(Map.of("room", "g1@conference.127.0.0.1", "name", "教研群", "type", "destory"),
				iq("<notice xmlns=\"delete:room:info\"><room roomid=\"g1@conference.127.0.0.1\" name=\"教研群\" type=\"destory\"/></notice>").getSerializableExtra("info"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sendStatusFollowsTheReceipts() throws Exception {
		// a receipt with the server's time marks the message sent at that time; one without it is ignored
		assertEquals(List.of("MSG_SEND_STATUS", "m1", "1700000000000", 1), status(receipt("m1", STAMP)));
		// A receipt without the server time produces no broadcast at all.
		assertNull(receipt("m2", ""));
		// a failed message keeps its time, on screen and stored
		ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class, new Intent(app, ChatWindowActivity.class)
				.putExtra("User", "30160001@127.0.0.1").putExtra("Username", "刘洋").putExtra("chattype", "chat")).setup().get();
		// Its date differs from STAMP, so an overwrite of the date would show in the assertion
		// below.
		ChatEntity lost = new ChatEntity("30160001@127.0.0.1", "刘洋", "20160001@127.0.0.1", "你好", "1600000000000", "OUT");
		lost.setMsgType(MsgEntity.MsgType.chat);
		lost.setStatus(SEND_STATUS.sending);
		lost.setOfMsgID("m3");
		// Saved to the database so the stored copy can be checked after the status change.
		MsgPresistener.savedMessageToDB(app, "20160001", lost, "0");
		// The window's private listMessages is reached by reflection so the entity counts as a
		// shown message.
		Field shown = ChatWindowActivity.class.getDeclaredField("listMessages");
		shown.setAccessible(true);
		((List<ChatEntity>) shown.get(chat)).add(lost);
		// Status 0 with an empty time must mark m3 failed.
		chat.sendBroadcast(new Intent("com.dalvedor.fspackage.MSG_SEND_STATUS").putExtra("MsgID", "m3").putExtra("time", "").putExtra("status", 0));
		shadowOf(Looper.getMainLooper()).idle();
		ChatEntity stored = DBManager.getInstance(app).queryMessages("20160001", "30160001@127.0.0.1", 1).get(0);
		// Both the shown and the stored copy become fail and keep the original date.
		assertEquals(List.of(SEND_STATUS.fail, "1600000000000", SEND_STATUS.fail, "1600000000000"),
				List.of(lost.getStatus(), lost.getDate(), stored.getStatus(), stored.getDate()));
	}

	private Intent receipt(String id, String stamp) throws Exception {
		// A reply element naming the acknowledged message id, followed by the stamp, which may be
		// empty.
		return handle("<message id=\"reply\" type=\"chat\" from=\"30160001@127.0.0.1/Smack\"><reply xmlns=\"douwong:xmpp:reply\" id=\"" + id + "\"/>" + stamp + "</message>");
	}

	private static List<Object> status(Intent i) {
		// Reduces a status broadcast to its action without the 23-character prefix, the id, the
		// time and the status, which is -1 when missing.
		return List.of(i.getAction().substring(23), i.getStringExtra("MsgID"), i.getStringExtra("time"), i.getIntExtra("status", -1));
	}

	private static String chat(String body) {
		// Escapes '&' as &amp; so the body's field separators survive XML parsing; every message
		// comes from the parent and carries STAMP.
		return "<message id=\"c\" type=\"chat\" from=\"30160001@127.0.0.1/Smack\"><body>" + body.replace("&", "&amp;") + "</body>" + STAMP + "</message>";
	}

	private ChatEntity received(String xml) throws Exception {
		Intent sent = handle(xml);
		// The ChatEntity in the Msg extra, or null when nothing was broadcast.
		return sent == null ? null : (ChatEntity) sent.getParcelableExtra("Msg");
	}

	/** The message handled as the app's chat listener hands it on: the broadcast it leads to, or null. */
	private Intent handle(String xml) throws Exception {
		// Only broadcasts added after this count are looked at, since the list keeps earlier ones.
		int before = shadowOf(app).getBroadcastIntents().size();
		Method handle = XMPPAPIManager.class.getDeclaredMethod("handleMessage", Message.class);
		handle.setAccessible(true);
		handle.invoke(app.xmppapiManager(), PacketParserUtils.parseMessage(parser(xml)));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The first new broadcast is returned; any later ones are ignored.
		return sent.size() == before ? null : sent.get(before);
	}

	/** An IQ from the server, parsed by Smack with the app's providers: the broadcast it leads to. */
	private Intent iq(String child) throws Exception {
		int before = shadowOf(app).getBroadcastIntents().size();
		// Parsed with no connection; the app's providers broadcast while the IQ is parsed.
		PacketParserUtils.parseIQ(parser("<iq type=\"result\" id=\"x\">" + child + "</iq>"), null);
		// Unlike handle, it throws an index error when nothing was broadcast.
		return shadowOf(app).getBroadcastIntents().get(before);
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser p = new MXParser();
		// Namespace processing is on so the providers are matched by namespace; next() then moves
		// to the root start tag, where parsing begins.
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new StringReader(xml));
		p.next();
		return p;
	}
}
