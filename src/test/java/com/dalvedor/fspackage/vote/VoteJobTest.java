/*
 * Runs one vote from creation to deletion across three logins, using the VoteScreens helpers.
 * Teacher t1001 composes a multiple-choice vote for one class, sends it and logs out. Parent p2001
 * then votes for option 1 and sees a 100%/0% tally, and a second attempt is refused without
 * changing it. Finally the teacher opens the vote from the management tab, sees the same tally and
 * deletes it. The second argument to login is the userid whose class rows must be stored before
 * the class picker can list them.
 */
package com.dalvedor.fspackage.vote;

import static com.dalvedor.fspackage.vote.VoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SendVoteActivity;
import com.dalvedor.fspackage.activity.TeacherVoteActivity;
import com.dalvedor.fspackage.activity.VoteActivity;
import com.dalvedor.fspackage.fragment.VoteFragment;
import com.dalvedor.fspackage.fragment.VoteManageFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** A teacher creates a vote, a parent of the class votes, the teacher sees the tally and deletes it. */
public class VoteJobTest extends JobTest {

	@Test
	public void teacherCreatesParentVotesTeacherDeletes() {
		NMainActivity main = login(host, "t1001", "20160001");
		Activity votes = openVotes(host, main);
		// A teacher account opens TeacherVoteActivity, while the parent below gets VoteActivity.
		assertTrue(String.valueOf(votes), votes instanceof TeacherVoteActivity);
		votes.findViewById(R.id.navRightBtn).performClick();
		SendVoteActivity send = (SendVoteActivity) host.follow();
		typeOption(send, R.id.titleedittext, "运动会项目");
		typeOption(send, R.id.firstContent, "跑步");
		typeOption(send, R.id.secondContent, "跳绳");
		pickClass(host, send, "三年级(1)班");
		send.findViewById(R.id.addclass).performClick(); // opened again and left with back: the class stays the target
		Activity reopened = host.follow();
		reopened.findViewById(R.id.navNewLeftBtn).performClick();
		// The picker's own result code and intent are handed back to the send screen, with the
		// picker's launch intent as the request.
		shadowOf(send).receiveResult(reopened.getIntent(), shadowOf(reopened).getResultCode(), shadowOf(reopened).getResultIntent());
		// The end date is seven days from today, so the vote is still open when the parent votes.
		pickEndDate(send, day(7));
		((RadioButton) ((ViewGroup) send.findViewById(R.id.dan).getParent()).getChildAt(1)).setChecked(true); // 多选
		send(send);
		waitForTitle(votes, "运动会项目", 2); // online and management tabs
		votes.findViewById(R.id.navLeftBtn).performClick();
		logout(host, main);

		NMainActivity parent = login(host, "p2001", "30160001");
		Activity list = openVotes(host, parent);
		assertTrue(String.valueOf(list), list instanceof VoteActivity);
		// The parent's screen must show the title exactly once.
		waitForTitle(list, "运动会项目", 1);
		Activity voting = openVote(host, list(list, VoteFragment.class), "运动会项目");
		// Row 1 is the first option, since row 0 of the options list is the title row.
		tap(voting, 1);
		assertEquals("投票", action(voting));
		voting.findViewById(R.id.navRightText).performClick();
		AppHost.waitFor("vote counted", () -> AppHost.texts(voting).contains("投票成功"));
		// The vote action is hidden once a vote has been counted.
		assertNull("vote button gone after voting", action(voting));
		// This pause gives the tally time to refresh before it is polled.
		AppHost.idleFor(Duration.ofMillis(600));
		// With one voter on option 1, that option gets 1/1 = 100.0% and the other 0/1 = 0.0%.
		AppHost.waitFor("the tally", () -> AppHost.texts(voting).containsAll(List.of("已选", "100.0%", "0.0%")));
		// a second vote is refused by the server and changes nothing
		tap(voting, 2);
		voting.findViewById(R.id.navRightText).performClick();
		// The attempt at row 2 is refused because this parent has already voted.
		AppHost.waitFor("refused", () -> AppHost.texts(voting).contains("你已经投过票了"));
		AppHost.idleFor(Duration.ofMillis(600));
		AppHost.waitFor("the same tally", () -> AppHost.texts(voting).containsAll(List.of("100.0%", "0.0%")));
		voting.findViewById(R.id.navLeftBtn).performClick();
		// Back on the list, the vote now shows "结果".
		AppHost.waitFor("the list shows results", () -> AppHost.texts(list).contains("结果"));
		list.findViewById(R.id.navLeftBtn).performClick();
		logout(host, parent);

		NMainActivity teacher = login(host, "t1001", "20160001");
		Activity tvotes = openVotes(host, teacher);
		waitForTitle(tvotes, "运动会项目", 2);
		((ViewPager) tvotes.findViewById(R.id.pager)).setCurrentItem(1);
		// The pager has been moved to page 1 beforehand, and the vote is opened from the
		// VoteManageFragment list there.
		Activity results = openVote(host, list(tvotes, VoteManageFragment.class), "运动会项目");
		AppHost.waitFor("the tally", () -> AppHost.texts(results).containsAll(List.of("100.0%", "0.0%")));
		// For this teacher, the top-right action on the vote reads "删除".
		assertEquals("删除", action(results));
		results.findViewById(R.id.navRightText).performClick();
		clickDialog("删除");
		// Each poll idles 200 ms first, so the delete request and the closing of the screen get
		// time to run.
		AppHost.waitFor("deleted", () -> {
			AppHost.idleFor(Duration.ofMillis(200));
			return results.isFinishing();
		});
		assertFalse(AppHost.texts(tvotes).contains("运动会项目")); // gone from both tabs
	}
}
