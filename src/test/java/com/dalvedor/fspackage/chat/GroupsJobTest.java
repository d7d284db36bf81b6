/*
 * Drives a teacher account through one group's whole life in the app, while two other accounts,
 * held as Peer objects, act as its members on the chat server. The app's screens are stepped
 * through with host.follow, back and ShadowDialog, and what the server did is confirmed by what
 * the peers receive: pushed IQs, message bodies and IQ answers. The order of steps matters: the
 * room JID read from the creation push is reused to join, to send and to leave, and the member
 * count in the title moves through 3, 2, 1 and 2 as one member leaves, one is removed and one is
 * added back. pick drives the member picker and cell clicks an entry in the member grid.
 */
package com.dalvedor.fspackage.chat;

import static org.junit.Assert.*;

import android.app.*;
import android.widget.*;

import com.dalvedor.chat.activity.*;
import com.dalvedor.chat.entity.*;
import com.dalvedor.fspackage.*;
import com.dalvedor.fspackage.entity.Contacts_Teacher;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A teacher's group: created with members, chatted in, members added, removed and leaving, dissolved; lists follow. */
public class GroupsJobTest extends ChatJobTest {
	@Test
	public void teacherCreatesChatsManagesAndDissolvesAGroup() throws Exception {
		// The clock taken modulo 100000 gives up to five digits after the prefix. If a name still
		// repeats, Peer.room returns the last room of that name in the list.
		String name = "教研" + System.currentTimeMillis() % 100000; // rooms stay on the chat server between runs
		try (Peer li = new Peer("20160002", "李强"); Peer zhang = new Peer("20160003", "张敏")) {
			contacts(chatLogin("t1001")).performItemClick(null, 1, 1); // 群组
			DouXinGroupActivity groups = (DouXinGroupActivity) host.follow();
			groups.findViewById(R.id.navRightBtn).performClick();
			CreateGroupActivity create = (CreateGroupActivity) host.follow();
			create.findViewById(R.id.groupname_layout).performClick();
			// The lookup has to come after the click, because it takes the newest dialog, which is
			// the naming dialog just opened.
			Dialog named = ShadowDialog.getLatestDialog();
			((EditText) named.findViewById(R.id.name_edit)).setText(name);
			named.findViewById(R.id.ok_bto).performClick();
			GridView tiles = (GridView) create.findViewById(R.id.group_gridview);
			// The last cell of the grid is clicked, and pick then drives the activity that opens.
			tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
			result(create, pick("李强", "张敏"));
			create.findViewById(R.id.navNewRightBtn).performClick();
			String room = Peer.room(li.push(name), name); // the members are told of the room
			// Both members must be told of the same room JID.
			assertEquals(room, Peer.room(zhang.push(name), name));
			// The member joins so that the group's messages reach him and his later reply comes
			// from inside the room.
			li.call("join", room);
			until("created", () -> AppHost.texts(create).contains("创建群组成功") && create.isFinishing());
			back(groups);
			AppHost.clickItem((ListView) groups.findViewById(R.id.groupListview), o -> name.equals(((ChatGroup) o).getGroupName()));
			ChatWindowActivity chat = (ChatWindowActivity) host.follow();

			type(chat, "大家好");
			// The body carries the teacher's name as nick and the group name as room, and leaves
			// the base64 and file fields blank.
			assertEquals("大家好#Text&王芳&" + name + "& & ", li.body(b -> b.startsWith("大家好")));
			until("sent", () -> shown(chat).get(0).getStatus() == ChatEntity.SEND_STATUS.sended);
			li.send(room, "groupchat", Peer.body("收到", "Text", "李强", name));
			until("the answer", () -> shown(chat).size() == 2);
			// The reply's memberId is the sender's bare JID, not his nick.
			assertEquals(List.of("收到", "20160002@127.0.0.1"), List.of(shown(chat).get(1).getMessage(), shown(chat).get(1).getMemberId()));

			chat.findViewById(R.id.navRightBtn).performClick();
			GroupDetalisActivity details = (GroupDetalisActivity) host.follow();
			// The count in brackets includes the teacher, so two invited members give 3.
			until("the members", () -> AppHost.texts(details).containsAll(List.of(name + "(3)", "王芳", "李强", "张敏", "添加成员", "删除成员")));
			li.ask("<manager xmlns=\"custom:room:manager\"><roomid>" + room + "</roomid><role>members</role></manager>"); // he leaves
			back(details);
			// The title only shows the new count after the details screen is shown again.
			until("he left", () -> AppHost.texts(details).contains(name + "(2)"));
			cell(details, "删除成员");
			AppHost.clickItem((ListView) host.follow().findViewById(R.id.listview), o -> "张敏".equals(((GroupMember) o).getMemberName()));
			host.current().findViewById(R.id.navNewRightBtn).performClick();
			assertTrue(zhang.push("delete:room:info").contains("type=\"delete\"")); // she is told
			// Once the removal is done, the app returns to the details screen.
			until("removed", () -> host.current() == details);
			back(details);
			until("one", () -> AppHost.texts(details).contains(name + "(1)"));
			cell(details, "添加成员");
			// The member who left earlier is added back through the same picker.
			pick("李强");
			assertEquals(room, Peer.room(li.push(name), name)); // he gets the room again
			until("added", () -> host.current() == details);
			back(details);
			until("two", () -> AppHost.texts(details).contains(name + "(2)"));

			details.findViewById(R.id.back_bto).performClick(); // dissolve: the group and its chat go, the member is told
			Dialog sure = ShadowDialog.getLatestDialog();
			assertEquals("退出并删除该群组", ((Button) sure.findViewById(R.id.bto2)).getText().toString());
			sure.findViewById(R.id.bto2).performClick();
			// The remaining member gets a delete push whose type marks the group as dissolved, not
			// a single removal.
			assertTrue(li.push("delete:room:info").contains("type=\"destory\""));
			until("dissolved", () -> details.isFinishing() && chat.isFinishing());
			back(groups);
			// The group list is read again after returning to it, and the dissolved name must be
			// gone.
			assertFalse(rows((ListView) groups.findViewById(R.id.groupListview)).contains(name));
		}
	}

	/** In the member picker that opened, picks colleagues and confirms. */
	private Activity pick(String... colleagues) {
		// The picker is the activity the previous click opened, so this must run right after that
		// click.
		Activity picker = host.follow();
		ListView list = (ListView) picker.findViewById(R.id.contactList);
		// Clicking only starts once the list holds more than one row, so the colleagues' names
		// have loaded first.
		AppHost.waitFor("the colleagues", () -> list.getAdapter().getCount() > 1);
		// Only Contacts_Teacher rows can match, so rows of other kinds are never clicked.
		for (String c : colleagues) AppHost.clickItem(list, o -> o instanceof Contacts_Teacher && c.equals(((Contacts_Teacher) o).getName()));
		picker.findViewById(R.id.navNewRightBtn).performClick();
		return picker;
	}

	/**
	 * The add and remove buttons are looked up like members, by the text their grid entry returns
	 * from getMemberName.
	 */
	private static void cell(GroupDetalisActivity details, String name) {
		AppHost.clickItem((GridView) details.findViewById(R.id.memberListview), o -> name.equals(((GroupMember) o).getMemberName()));
	}
}
