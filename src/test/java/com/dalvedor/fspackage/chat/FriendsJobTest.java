package com.dalvedor.fspackage.chat;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.chat.activity.FriendRequestActivity;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SearchActivity;

import org.junit.Test;

import java.util.List;

/** Friend requests accepted and rejected, the contacts list following, search, delete. */
public class FriendsJobTest extends ChatJobTest {
	static final String TEACHER = "20160001@127.0.0.1", LIU = "30160001@127.0.0.1", CHEN = "30160002@127.0.0.1";

	@Test
	public void teacherAcceptsRejectsFindsAndDeletesFriends() throws Exception {
		try (Peer teacher = new Peer("20160001", "王芳"); Peer liu = new Peer("30160001", "刘洋"); Peer chen = new Peer("30160002", "陈静")) {
			for (Peer p : List.of(teacher, liu, chen)) p.call("clearRoster");
			teacher.tell(LIU, "unsubscribed"); // no request left from an earlier run
			teacher.tell(CHEN, "unsubscribed");
		}
		chatLogin("t1001");
		NMainActivity main = restart();
		try (Peer liu = new Peer("30160001", "刘洋"); Peer chen = new Peer("30160002", "陈静")) {
			ListView sessions = sessions(main);
			liu.tell(TEACHER, "subscribe");
			// two peers' requests may arrive in either order: the second is sent once the first is in
			AppHost.waitFor("the first request", () -> rows(sessions).contains("刘洋申请加你为好友"));
			chen.tell(TEACHER, "subscribe");
			AppHost.waitFor("the requests", () -> rows(sessions).containsAll(List.of("好友申请", "陈静等人申请加你为好友", "2")));
			AppHost.clickItem(sessions, o -> ((MsgEntity) o).getMsgType() == MsgEntity.MsgType.check);
			ListView list = (ListView) ((FriendRequestActivity) host.follow()).findViewById(R.id.friend_request_list);
			assertTrue(rows(list).containsAll(List.of("陈静", "刘洋", "接受")));

			// accepting tells 刘洋 and asks him back; once he agrees he is a friend in the contacts
			list.getAdapter().getView(request(list, LIU), null, list).findViewById(R.id.agreeBto).performClick();
			liu.presence("subscribed");
			liu.presence("subscribe");
			liu.tell(TEACHER, "subscribed");
			// a long press rejects 陈静
			list.getOnItemLongClickListener().onItemLongClick(list, null, request(list, CHEN), 0);
			choose("拒绝");
			chen.presence("unsubscribed");
			assertEquals(0, list.getAdapter().getCount());
			ListView contacts = contacts(main);
			until("刘洋 a friend", () -> rows(contacts).contains("刘洋") && !rows(contacts).contains("(等待验证)"));
			assertFalse(rows(contacts).contains("陈静"));

			contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.search_bto).performClick();
			SearchActivity search = (SearchActivity) host.follow();
			ListView found = (ListView) search.findViewById(R.id.searchResultList);
			((EditText) search.findViewById(R.id.searchEditText)).setText("刘");
			assertEquals(1, found.getAdapter().getCount());
			assertEquals(LIU, ((Friends) found.getAdapter().getItem(0)).getUser());
			((EditText) search.findViewById(R.id.searchEditText)).setText("chen");
			assertEquals(0, found.getAdapter().getCount());

			// deleting him removes the roster entry (he is told) and his row
			int at = 1;
			while (!(contacts.getAdapter().getItem(at) instanceof Friends && LIU.equals(((Friends) contacts.getAdapter().getItem(at)).getUser()))) at++;
			contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, at, 0);
			choose("删除");
			liu.presence("unsubscribed");
			until("刘洋 gone", () -> !rows(contacts).contains("刘洋"));

			// a request to the full address passes the stand-in without the name extension: the id stands for the name
			chen.tell(TEACHER + "/Smack", "subscribe");
			until("the request without a name", () -> rows(sessions).contains("30160002申请加你为好友"));
			chen.tell(TEACHER, "unsubscribe"); // withdrawn: no request is left waiting for the other tests
		}
	}

	private static int request(ListView list, String jid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (jid.equals(((MsgEntity) list.getAdapter().getItem(i)).getUserID())) return i;
		throw new AssertionError("no request of " + jid);
	}
}
