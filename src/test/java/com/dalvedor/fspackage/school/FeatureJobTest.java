/*
 * Drives a parent login through the study-zone tab's featured list into one article's detail
 * screen, where it likes the article and posts a comment. It then stores a featured push directly
 * in the local message store, so the messages tab lists that session, and opening the session
 * leads to the full featured list. The like and reply counts of 1 checked at the end come from the
 * like and comment made earlier in this test, so the two halves must run in this order.
 */
package com.dalvedor.fspackage.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.utils.MsgPresistener;
import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FeatureDetailActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewFeatureActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.Reply;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** The study zone's featured list and the featured session of tab 1 load articles; an article opens, like and comment. */
public class FeatureJobTest extends JobTest {

	@Test
	public void featuredListDetailLikeCommentAndSession() {
		NMainActivity main = host.login("p2001", "123456");
		host.tab(main, R.id.interactive);
		ListView grid = ((PullToRefreshListView) main.findViewById(R.id.boutiqueListView)).getRefreshableView();
		// The adapter count is the article count plus the two loading rows the pull-to-refresh
		// list adds, so 1 + 2 means one featured row.
		AppHost.waitFor("featured", () -> grid.getAdapter().getCount() == 1 + 2);
		assertTrue(AppHost.texts(grid.getAdapter().getView(1, null, grid)).contains("家庭教育：陪伴的力量"));
		// The click goes to the row's topLayout view rather than to the list item, and host.follow
		// then picks up the activity that click starts.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.topLayout).performClick();
		Activity detail = host.follow();
		assertTrue(detail instanceof FeatureDetailActivity);
		ListView replies = (ListView) detail.findViewById(R.id.replyListview);
		// The article body is row 0 of the reply list, a web view whose last loaded URL must end
		// in the article id.
		WebView body = (WebView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.detailWebView);
		assertTrue(shadowOf(body).getLastLoadedUrl().endsWith(":81/cms/article/show/F002"));

		detail.findViewById(R.id.support_img).performClick();
		detail.findViewById(R.id.reply_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("说得很对");
		detail.findViewById(R.id.send_bto).performClick();
		// Row 0 stays the body, so the new comment is expected to appear as a Reply at position 1.
		AppHost.waitFor("comment", () -> replies.getAdapter().getItem(1) instanceof Reply);
		assertEquals("说得很对", ((Reply) replies.getAdapter().getItem(1)).getContent());
		detail.finish();

		// the featured session of tab 1 (as a push from 40001011 leaves it) opens the featured list
		ChatEntity push = new ChatEntity();
		// An incoming chat message from this sender is what the messages tab turns into a session;
		// its JSON body carries the article title.
		push.setUser("40001011@127.0.0.1");
		push.setUserName("精品推荐");
		push.setMessage("{\"content\":\"家庭教育：陪伴的力量\"}");
		push.setDate("" + System.currentTimeMillis());
		push.setType("IN");
		push.setMsgType(MsgEntity.MsgType.chat);
		ZBApplication app = (ZBApplication) main.getApplication();
		// Saving under the logged-in user's id ties the session to this account without any real
		// push delivery.
		MsgPresistener.savedMessageToDB(app, app.getUser_2().getUserid(), push, "1");
		host.tab(main, R.id.douxin);
		ListView sessions = (ListView) main.findViewById(R.id.messageList);
		AppHost.clickItem(sessions, item -> ((MsgEntity) item).getUserID().equals("40001011@127.0.0.1"));
		Activity list = host.follow();
		assertTrue(list instanceof NewFeatureActivity);
		ListView features = ((PullToRefreshListView) list.findViewById(R.id.boutiqueListView)).getRefreshableView();
		// Two featured rows plus the two loading rows, and the article liked and commented on
		// above now shows one like and one reply.
		AppHost.waitFor("session list", () -> features.getAdapter().getCount() == 2 + 2);
		View row = features.getAdapter().getView(1, null, features);
		assertEquals("F002", ((Feature) features.getAdapter().getItem(1)).getId());
		assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.scount_text)).getText().toString());
		assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.rcount_text)).getText().toString());
		// The stored session is deleted at the end so it does not stay in the shared database for
		// later tests.
		com.dalvedor.fspackage.database.utils.DBManager.getInstance(app).deleteLastestMessage(app.getUser_2().getUserid(), push.getUser());
	}
}
