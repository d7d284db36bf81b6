/*
 * Walks a parent login through the school tab: the column pager and its three titles, the news
 * column's paging by pulls from the end and the start, the web column's first article, and one
 * news item's detail screen where a like and a comment are made. The pull events are fired
 * directly on the column fragment, which fragmentOf finds among the child fragments of the main
 * screen's tabs. read fetches the article page over the network so its text can be checked.
 */
package com.dalvedor.fspackage.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SchoolNewsDetailsActivity;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.fragment.SchoolNewFragment;
import com.dalvedor.fspackage.fragment.SchoolWebFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** Tab 0 lists the school's columns; a news column loads and pages; a news item opens with like and comment. */
public class SchoolHomeJobTest extends JobTest {

	@Test
	public void columnsNewsPagingDetailLikeAndComment() throws Exception {
		NMainActivity main = host.login("p2001", "123456");
		host.tab(main, R.id.schoolInfo);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		AppHost.waitFor("columns", () -> pager.getAdapter() != null);
		// Three columns, matching the three titles checked next.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("学校新闻", "学校简介", "校长信箱")));

		// the news column: page 1 holds ten of the eleven articles, a pull from the end brings the eleventh
		PullToRefreshListView news = (PullToRefreshListView) pager.findViewById(R.id.newList);
		ListView list = news.getRefreshableView();
		// Ten articles on the first page plus the two loading rows.
		AppHost.waitFor("page 1", () -> list.getAdapter().getCount() == 10 + 2);
		assertEquals(PullToRefreshBase.Mode.BOTH, news.getMode());
		SchoolNewFragment column = (SchoolNewFragment) fragmentOf(main, SchoolNewFragment.class);
		// A PULL_FROM_END event asks for the next page; the RESET event that follows returns the
		// list to rest before the pull from the start.
		column.onPullEvent(news, PullToRefreshBase.State.PULL_TO_REFRESH, PullToRefreshBase.Mode.PULL_FROM_END);
		AppHost.waitFor("page 2", () -> list.getAdapter().getCount() == 11 + 2);
		column.onPullEvent(news, PullToRefreshBase.State.RESET, PullToRefreshBase.Mode.PULL_FROM_END);
		// a pull from the start reloads page 1 into the same rows, newest first
		column.onPullEvent(news, PullToRefreshBase.State.PULL_TO_REFRESH, PullToRefreshBase.Mode.PULL_FROM_START);
		// A reload keeps the count at 13, so there is no change to wait on; the test waits 1.5 s
		// of wall time and then checks the rows.
		long pulled = System.currentTimeMillis();
		AppHost.waitFor("page 1 again", () -> System.currentTimeMillis() - pulled > 1500);
		assertEquals(11 + 2, list.getAdapter().getCount());
		// A003 at position 1 shows the reloaded first page in newest-first order.
		assertEquals("A003", ((Feature) list.getAdapter().getItem(1)).getId());

		// the web column shows its first article
		pager.setCurrentItem(1);
		// The short idle lets the web column's fragment build its view before the web view is
		// looked up.
		AppHost.idleFor(java.time.Duration.ofMillis(100));
		WebView web = (WebView) pager.findViewById(R.id.scWebview);
		AppHost.waitFor("web column", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/cms/article/show/A010"));
		assertNotNull(fragmentOf(main, SchoolWebFragment.class));

		// Back to the news page so the click below reaches the news list.
		pager.setCurrentItem(0);
		AppHost.clickItem(list, item -> item instanceof Feature && ((Feature) item).getId().equals("A003"));
		SchoolNewsDetailsActivity detail = (SchoolNewsDetailsActivity) host.follow();
		ListView replies = (ListView) detail.findViewById(R.id.replyListview);
		WebView body = (WebView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.detailWebView);
		String url = shadowOf(body).getLastLoadedUrl();
		assertTrue(url, url.endsWith(":81/cms/article/show/A003"));
		// The body text is read from the served page itself, because the shadow web view only
		// records the URL it was asked to load.
		assertTrue(read(url).contains("5月4日正常上课"));

		detail.findViewById(R.id.support_img).performClick();
		TextView likes = (TextView) detail.findViewById(R.id.support_text);
		// A single like is expected to turn the label into a count of 1.
		AppHost.waitFor("like", () -> likes.getText().toString().equals("赞(1)"));

		detail.findViewById(R.id.reply_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("运动会办得真好");
		detail.findViewById(R.id.send_bto).performClick();
		AppHost.waitFor("comment", () -> replies.getAdapter().getItem(1) instanceof com.dalvedor.fspackage.entity.Reply);
		assertEquals("运动会办得真好", ((com.dalvedor.fspackage.entity.Reply) replies.getAdapter().getItem(1)).getContent());
	}

	/**
	 * Searches one level down only: the child fragments of each added top-level fragment,
	 * returning the first of the given type. Tabs that are null, not added or without a child list
	 * are skipped, and null is returned when none matches.
	 */
	static Fragment fragmentOf(NMainActivity main, Class<?> type) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			if (tab != null && tab.isAdded() && tab.getChildFragmentManager().getFragments() != null)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (type.isInstance(f)) return f;
		return null;
	}

	/**
	 * Reads the whole response and decodes it as UTF-8; try-with-resources closes the stream even
	 * when reading throws.
	 */
	static String read(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
