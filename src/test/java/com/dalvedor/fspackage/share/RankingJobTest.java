/*
 * Logs in as another parent, opens the study zone's ranking page and checks both boards, then
 * follows one board to its ranking detail and a ranked user to that user's shares. From there it
 * checks the intents that the chat and gift buttons start, including the extras that carry that
 * user's chat address, name and id.
 */
package com.dalvedor.fspackage.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.GiftActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.RankingDetalisActivity;
import com.dalvedor.fspackage.activity.UserShareActivity;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.fragment.RankingFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

/** The rankings load; a ranked user's shares open, and from them chat and a gift start. */
public class RankingJobTest extends JobTest {

	@Test
	public void rankingThenUserSharesThenChatAndGift() {
		NMainActivity main = host.login("p2003", "123456");
		host.tab(main, R.id.interactive);
		// The helper from ShareCircleJobTest is given page index 2 and RankingFragment.class and
		// returns that page's list.
		ListView boards = ShareCircleJobTest.studyZonePage(main, 2, RankingFragment.class);
		// Two boards plus the two loading rows.
		AppHost.waitFor("both rankings", () -> boards.getAdapter().getCount() == 2 + 2);
		assertTrue(AppHost.texts(boards.getAdapter().getView(1, null, boards)).containsAll(Arrays.asList("分享数量排行榜", "李强", "刘洋")));
		assertTrue(AppHost.texts(boards.getAdapter().getView(2, null, boards)).contains("分享好评排行榜"));

		// Position 1 is the first board after the header row.
		boards.performItemClick(null, 1, 1);
		RankingDetalisActivity ranking = (RankingDetalisActivity) host.follow();
		assertTrue(AppHost.texts(ranking).containsAll(Arrays.asList("赵磊", "分享数：0", "当前排名：6")));
		((ListView) ranking.findViewById(R.id.ranking_list)).performItemClick(null, 1, 1);
		UserShareActivity user = (UserShareActivity) host.follow();
		ListView list = ((PullToRefreshListView) user.findViewById(R.id.shareListView)).getRefreshableView();
		// One share plus three non-data rows; the share sits at position 2, so two rows come
		// before it.
		AppHost.waitFor("李强's shares", () -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("S0002", ((ShareEntity) list.getAdapter().getItem(2)).getId());
		// the rows may come from the share table first; the count comes with the server's page
		AppHost.waitFor("the share count", () -> AppHost.texts(user).containsAll(Arrays.asList("李强", "分享数(1)")));

		user.findViewById(R.id.flower_bto).performClick();
		// The chat button's intent is read from the application's shadow instead of through
		// host.follow.
		Intent chat = shadowOf(user.getApplication()).getNextStartedActivity();
		assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
		// Chat is expected to start with the user's chat address, the chat type and the display
		// name as string extras.
		assertEquals(Arrays.asList("20160002@127.0.0.1", "chat", "李强"),
				Arrays.asList(chat.getStringExtra("User"), chat.getStringExtra("chattype"), chat.getStringExtra("Username")));
		user.findViewById(R.id.gift_bto).performClick();
		Intent gift = shadowOf(user.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		ReceiveGift to = gift.getExtras().getParcelable("receiveGift");
		// The gift screen receives the recipient as a ReceiveGift parcelable that holds the plain
		// user id and the name.
		assertEquals(Arrays.asList("20160002", "李强"), Arrays.asList(to.getPid(), to.getPname()));
	}
}
