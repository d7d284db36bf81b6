/*
 * Exercises the chat tab against live peers: the session list, its unread badges and the screens
 * each row opens; a teacher's reply and its delivery status; the friend rule for parents; the
 * service account; and a chat login whose account creation is refused. Peers are opened in
 * try-with-resources to send stanzas or to wait for them. Offline messages and rosters kept on the
 * server between tests are cleared when a test starts or ends. Rows are looked up by the prefix of
 * their user id.
 */
package com.dalvedor.fspackage.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.dalvedor.chat.activity.*;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.ChatEntity.SEND_STATUS;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.fspackage.*;
import com.dalvedor.fspackage.activity.*;
import com.dalvedor.fspackage.app.*;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.MD5;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The conversation list, 1:1 text, customer service. */
public class ConversationJobTest extends ChatJobTest {
	/**
	 * JIDs of the teacher and of the parent account p2001 logs in as.
	 */
	static final String TEACHER = "20160001@127.0.0.1", PARENT = "30160001@127.0.0.1";

	/** Messages, push accounts, a system message, a bound account make rows with unread counts that open screens. */
	@Test
	public void pushesMessagesAndBoundAccountMakeRows() throws Exception {
		try (Peer bound = new Peer("30160002", "陈静")) {
			// The offline store of 30160002 is purged, so only the message sent next waits for it.
			bound.ask("<offline xmlns=\"http://jabber.org/protocol/offline\"><purge/></offline>");
		}
		try (Peer teacher = new Peer("20160001", "王芳")) {
			teacher.say("30160002@127.0.0.1", "陈静妈妈您好", "王芳"); // waits for p2002, whose account p2001 links
		}
		// Binds 30160002 to 30160001 on the school server with the MD5 of its password; the host
		// comes from the fspackage.host system property and the port is 81.
		new URL("http://" + System.getProperty("fspackage.host") + ":81/bind/add?userid=30160001&aid=30160002&pwd=" + MD5.getMD5Str("123456")).openStream().close();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the device: the app's task in front
		task.topActivity = task.baseActivity = new ComponentName("com.dalvedor.fspackage", NMainActivity.class.getName());
		// One running task, with the main screen as both top and base activity, so the push below
		// is handled with the app in front.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		chatLogin("p2001");
		// The first login saves the user; restart then brings the app up again from that saved
		// user.
		NMainActivity main = restart();
		ListView sessions = sessions(main);
		// The bound account's row counts one unread message, the one left waiting for 30160002.
		AppHost.waitFor("the bound account's row", () -> rows(sessions).contains("绑定账号共有1条未读消息"));

		// JPush hands the notice over in front: an in-app alert; the push account's message makes the row
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "周五开家长会")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"extra\":\"N0001\",\"userid\":\"30160001\"}"));
		AppHost.waitFor("the alert", () -> AppHost.texts(main).contains("周五开家长会"));
		try (Peer notices = new Peer("40001001", "通知公告"); Peer works = new Peer("40001002", "能力提升");
				Peer system = new Peer("40004040", "系统消息"); Peer teacher = new Peer("20160001", "王芳")) {
			notices.say(PARENT, "{\"id\":\"N0001\",\"content\":\"周五开家长会\"}", "通知公告");
			works.say(PARENT, "{\"id\":\"W0001\",\"content\":\"背诵《春晓》\"}", "能力提升");
			system.say(PARENT, "今晚维护", "系统消息");
			teacher.say(PARENT, "表现很好", "王芳");
			teacher.say(PARENT, "请继续保持", "王芳");
			AppHost.waitFor("the rows", () -> rows(sessions).containsAll(List.of("周五开家长会", "背诵《春晓》", "今晚维护", "请继续保持")));
		}
		// Expected badges: one each for the two push accounts and the system account, two for the
		// teacher's two messages, and one for the bound-account row 40004041.
		assertEquals(List.of(1, 1, 1, 2, 1), List.of(row(sessions, "40001001").getBadgeCount(), row(sessions, "40001002").getBadgeCount(),
				row(sessions, "40004040").getBadgeCount(), row(sessions, "20160001").getBadgeCount(), row(sessions, "40004041").getBadgeCount()));
		open(sessions, "40001001@127.0.0.1");
		// The notice row opens the details screen with notice id N0001, taken from the message's
		// JSON.
		AppHost.waitFor("the notice", () -> host.follow() instanceof NoticeDetailsActivity && "N0001".equals(host.current().getIntent().getStringExtra("noticeid")));
		open(sessions, "40004040@127.0.0.1");
		assertTrue(host.follow() instanceof SystemMsgActivity && AppHost.texts(host.current()).contains("今晚维护"));
		open(sessions, "40004041@127.0.0.1");
		assertTrue(host.follow() instanceof BindingAccountMessageActivity && AppHost.texts(host.current()).containsAll(List.of("陈静", "1")));
		try (Peer bound = new Peer("30160002", "陈静")) { // nothing left waiting for later runs
			bound.ask("<offline xmlns=\"http://jabber.org/protocol/offline\"><purge/></offline>");
		}
		open(sessions, TEACHER);
		assertTrue(AppHost.texts(host.follow()).containsAll(List.of("表现很好", "请继续保持")));

		int rows = sessions.getAdapter().getCount(); // a long press deletes a conversation
		// The long press goes straight through the list's listener at the system row's position;
		// choosing 删除 removes exactly that row.
		sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, at(sessions, "40004040"), 0);
		choose("删除");
		assertEquals(rows - 1, sessions.getAdapter().getCount());
		assertFalse(rows(sessions).contains("今晚维护"));
	}

	/** A text received and answered; the answer is stored and shown sending, then sent on the receipt. */
	@Test
	public void teacherReadsAndAnswersWithDeliveryStatus() throws Exception {
		NMainActivity main = chatLogin("t1001");
		try (Peer parent = new Peer("30160001", "刘洋")) {
			parent.say(TEACHER, "老师好", "刘洋");
			// The row shows the parent's name, the last text and an unread count of 1.
			AppHost.waitFor("the conversation", () -> rows(sessions(main)).containsAll(List.of("刘洋", "老师好", "1")));
			open(sessions(main), PARENT);
			ChatWindowActivity chat = (ChatWindowActivity) host.follow();
			type(chat, "明天见");
			ListView list = (ListView) chat.findViewById(R.id.chatListview);
			assertEquals(List.of("老师好", "明天见"), List.of(shown(chat).get(0).getMessage(), shown(chat).get(1).getMessage()));
			// The answer's row shows a progress bar while it is sending.
			assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.sendProgressBar).getVisibility());
			// The answer's body carries the text, type Text, the teacher's name and three blank
			// fields.
			assertEquals("明天见#Text&王芳& & & ", parent.body(b -> b.startsWith("明天见"))); // its client sends the receipt
			// until also runs the app's delayed posts, so the receipt's status change is applied.
			until("delivered", () -> shown(chat).get(1).getStatus() == SEND_STATUS.sended);
			assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.sendProgressBar).getVisibility());
			ChatEntity stored = DBManager.getInstance(main).queryMessages("20160001", PARENT, 1).get(0);
			assertEquals(List.of("明天见", SEND_STATUS.sended), List.of(stored.getMessage(), stored.getStatus()));
		}
	}

	/** A parent's message to a teacher goes only once they are friends. */
	@Test
	public void parentWritesToATeacherOnlyOnceFriends() throws Exception {
		try (Peer teacher = new Peer("20160001", "王芳"); Peer self = new Peer("30160001", "刘洋")) {
			// Both rosters are cleared so teacher and parent start out not being friends.
			teacher.call("clearRoster");
			self.call("clearRoster");
		}
		NMainActivity main = chatLogin("p2001");
		try (Peer teacher = new Peer("20160001", "王芳")) {
			teacher.say(PARENT, "请带好作业", "王芳");
			AppHost.waitFor("the conversation", () -> rows(sessions(main)).contains("请带好作业"));
			open(sessions(main), TEACHER);
			ChatWindowActivity chat = (ChatWindowActivity) host.follow();
			assertTrue(AppHost.texts(chat).contains("对方还不是您的好友"));
			type(chat, "好的");
			assertTrue(AppHost.texts(chat).contains("你们还不是好友，无法进行聊天"));
			// The refused message is not added, so only the teacher's message remains.
			assertEquals(1, shown(chat).size());
			chat.findViewById(R.id.navRightBtn).performClick();
			choose("申请添加好友");
			// The teacher receives a subscribe presence from the parent's JID; answering
			// subscribed makes them friends.
			assertTrue(teacher.presence("subscribe").contains("from=\"" + PARENT));
			teacher.tell(PARENT, "subscribed");
			// queryFriendContact returns 1 once the app has stored the teacher as a friend.
			until("friends", () -> DBManager.getInstance(main).queryFriendContact("30160001", TEACHER) == 1);
			type(chat, "好的");
			assertEquals("好的#Text&刘洋& & & ", teacher.body(b -> b.startsWith("好的")));
		}
	}

	/** A message to the service account is sent and shown, and so is its conversation. */
	@Test
	public void parentWritesToTheService() throws Exception {
		NMainActivity main = chatLogin("p2001");
		// Contact position 4 is the service account.
		contacts(main).performItemClick(null, 4, 4); // 家校平台客服
		JXBServiceActivity service = (JXBServiceActivity) host.follow();
		((EditText) service.findViewById(R.id.content_edit)).setText("作业在哪里看？");
		service.findViewById(R.id.btn_send).performClick();
		AppHost.waitFor("the message", () -> rows((ListView) service.findViewById(R.id.listview)).contains("作业在哪里看？"));
		// The input is cleared after sending.
		assertEquals("", ((EditText) service.findViewById(R.id.content_edit)).getText().toString());
		// Pausing and resuming the main screen brings it to the top again, after which its session
		// list must include the service conversation.
		back(main);
		assertTrue(rows(sessions(main)).containsAll(List.of("家校平台客服", "作业在哪里看？")));
	}

	private static MsgEntity row(ListView sessions, String id) {
		// The session row's MsgEntity, found as at finds it.
		return (MsgEntity) sessions.getAdapter().getItem(at(sessions, id));
	}

	private static int at(ListView sessions, String id) {
		// Returns the first row whose user id starts with id, so an account number finds its JID;
		// if none matches an AssertionError is thrown.
		for (int i = 0; i < sessions.getAdapter().getCount(); i++)
			if (((MsgEntity) sessions.getAdapter().getItem(i)).getUserID().startsWith(id)) return i;
		throw new AssertionError("no row " + id);
	}

	/** The chat server offers no account creation (Smack fails with no XMPP error): the chat login ends as failed, so it is tried again. */
	@Test
	public void refusedAccountCreationEndsTheChatLogin() throws Exception {
		XMPPAPIManager chat = ((ZBApplication) RuntimeEnvironment.getApplication()).xmppapiManager();
		Method connect = XMPPAPIManager.class.getDeclaredMethod("connectToServer", XMPPAPIManager.ConnectionCompleteListener.class);
		Field connection = XMPPAPIManager.class.getDeclaredField("connection"), info = AccountManager.class.getDeclaredField("info"),
				offered = AccountManager.class.getDeclaredField("accountCreationSupported");
		connect.setAccessible(true);
		connection.setAccessible(true);
		info.setAccessible(true);
		offered.setAccessible(true);
		// The private connectToServer is called with a null listener to create the connection
		// whose AccountManager is altered below.
		connect.invoke(chat, (Object) null);
		AccountManager accounts = ((XMPPConnection) connection.get(chat)).getAccountManager();
		Registration refused = new Registration();
		refused.setType(IQ.Type.ERROR);
		info.set(accounts, refused); // as if the stream offered no registration and the server refused the form
		// With info an ERROR Registration and accountCreationSupported false, account creation
		// fails without an XMPP error.
		offered.set(accounts, false);
		List<Integer> status = new ArrayList<>();
		// Records the status of every reconnect result broadcast, or -1 when the extra is missing.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				status.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter("com.dalvedor.fspackage.RECONNECT_RESULT"));
		host.login("t1001", "123456");
		until("the failed chat login", () -> status.contains(Constant.RESPONSE_STATUS_FAIL));
		// A failed status plus isNeedToReconnectOF set means the chat login ended as failed and is
		// to be tried again.
		assertTrue(((ZBApplication) RuntimeEnvironment.getApplication()).isNeedToReconnectOF);
	}
}
