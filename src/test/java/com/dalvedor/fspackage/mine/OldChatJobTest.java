/*
 * Logs in, then opens ChatActivity directly with the partner's name, id and user type as extras.
 * It sends one message and expects one list row, a cleared input and a stored chat record with
 * sender, receiver and content. Reopening the screen with the same intent must show the message
 * again with the date the server stored.
 */
package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The old HTTP chat screen, opened through the manifest, sends a message and keeps it in its history. */
public class OldChatJobTest extends JobTest {

	@Test
	public void sendsAndKeepsHistory() throws Exception {
		host.login("p2001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("chatObjectName", "王芳").putExtra("chatObjectId", "20160001").putExtra("usertype", 3);
		// The partner's name from "chatObjectName" is expected on screen right after start.
		Activity chat = host.start(intent);
		assertTrue(AppHost.texts(chat).contains("王芳"));
		((EditText) chat.findViewById(R.id.content_edit)).setText("王老师您好");
		chat.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		AppHost.waitFor("the message", () -> list.getAdapter().getCount() == 1);
		assertEquals("", ((EditText) chat.findViewById(R.id.content_edit)).getText().toString());
		Map<String, Object> sent = stored("chats").get(0);
		// The sender is the user id that the p2001 login signs in as.
		assertEquals(Arrays.asList("30160001", "20160001", "王老师您好"), Arrays.asList(sent.get("from"), sent.get("to"), sent.get("content")));
		chat.finish();
		// the message stays in the screen's own history, with the server's time
		Activity again = host.start(intent);
		// The date shown comes from the server's stored record, so the history keeps the server's
		// time rather than the device's.
		assertTrue(AppHost.texts(again).containsAll(Arrays.asList(sent.get("date"), "王老师您好")));
	}
}
