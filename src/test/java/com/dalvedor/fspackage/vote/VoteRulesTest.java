/*
 * Tests the composing checks for a vote and how picks behave on the voting screen, using the
 * VoteScreens helpers. compose opens SendVoteActivity from the vote list; sendExpectingAlert taps
 * send and looks for an alert text without confirming. The first test walks through three
 * composing errors, then sends a multiple-choice vote with one blank row and one deleted row. The
 * second votes on a seeded single-choice vote. The third sends a vote whose end date was yesterday
 * and expects the list to mark it ended and the server to refuse a vote.
 */
package com.dalvedor.fspackage.vote;

import static com.dalvedor.fspackage.vote.VoteScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SendVoteActivity;
import com.dalvedor.fspackage.fragment.VoteFragment;
import com.dalvedor.fspackage.utils.DateUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/** The rules the vote job rests on: composing (checks, option joining, end date) and single or multiple choice. */
public class VoteRulesTest extends JobTest {

	private SendVoteActivity compose(Activity votes) {
		votes.findViewById(R.id.navRightBtn).performClick();
		return (SendVoteActivity) host.follow();
	}

	private static void sendExpectingAlert(SendVoteActivity send, String alert) {
		send.findViewById(R.id.navNewRightBtn).performClick();
		// A zero-length idle runs pending UI work, so the alert is on screen before its text is
		// read.
		AppHost.idleFor(Duration.ZERO);
		assertTrue(alert, AppHost.texts(send).contains(alert));
	}

	@Test
	public void composeChecksTitleAndOptionsSendsOnlyFilledRowsAndMultipleChoiceTogglesPicks() {
		NMainActivity main = login(host, "t1001", "20160001");
		Activity votes = openVotes(host, main);
		SendVoteActivity send = compose(votes);
		// With everything empty, the title check is the first to fire.
		sendExpectingAlert(send, "主题不能为空");
		typeOption(send, R.id.titleedittext, "颜色");
		typeOption(send, R.id.firstContent, "红");
		// A whitespace-only second row counts as empty, so a single real option brings the too-few
		// alert.
		typeOption(send, R.id.secondContent, "   ");
		sendExpectingAlert(send, "至少提供2个选项");
		typeOption(send, R.id.firstContent, "");
		// Once the first row is empty as well, the alert changes to asking for option content.
		sendExpectingAlert(send, "请填写投票选项内容");
		// 红, a blank row, 绿, and 蓝 in a row deleted again: only 红 and 绿 are sent
		typeOption(send, R.id.firstContent, "红");
		// Each tap of the add image reveals the next option row: three first, then four.
		send.findViewById(R.id.addOptionsImage).performClick();
		typeOption(send, R.id.threeContent, "绿");
		send.findViewById(R.id.addOptionsImage).performClick();
		typeOption(send, R.id.fourContent, "蓝");
		// Deleting row four removes its text from what is sent.
		send.findViewById(R.id.fourDelBtn).performClick();
		assertEquals(View.GONE, send.findViewById(R.id.voteSixthRow).getVisibility());
		pickClass(host, send, "三年级(1)班");
		((RadioButton) ((ViewGroup) send.findViewById(R.id.dan).getParent()).getChildAt(1)).setChecked(true); // 多选
		send(send);
		waitForTitle(votes, "颜色", 2);
		// the end date left as it was is today
		assertTrue(AppHost.texts(votes).contains("截止日期：" + DateUtils.dateToString(new Date())));

		Activity voting = openVote(host, list(votes, VoteFragment.class), "颜色");
		// Three rows are expected: the title row plus 红 and 绿. The blank row and the deleted row
		// were dropped.
		assertEquals(3, options(voting).getAdapter().getCount());
		List<String> shown = AppHost.texts(voting);
		assertTrue(shown.toString(), shown.containsAll(List.of("颜色（多选)", "红", "绿")) && !shown.contains("蓝"));
		// multiple choice: each tap toggles its own row; with nothing picked there is no vote button
		tap(voting, 1);
		tap(voting, 2);
		// On a multiple-choice vote, two taps on different rows leave both rows picked.
		assertTrue(hooked(voting, 1) && hooked(voting, 2));
		tap(voting, 1);
		// Tapping row 1 again unpicks only row 1.
		assertTrue(!hooked(voting, 1) && hooked(voting, 2));
		assertEquals("投票", action(voting));
		tap(voting, 2);
		// With no picks left, the action is hidden, so action returns null.
		assertNull(action(voting));
	}

	@Test
	public void singleChoiceKeepsOnlyTheLastPick() {
		// Parent p2002 votes on a seeded single-choice vote.
		NMainActivity main = login(host, "p2002", "30160002");
		Activity list = openVotes(host, main);
		waitForTitle(list, "春游地点投票", 1);
		Activity voting = openVote(host, list(list, VoteFragment.class), "春游地点投票");
		assertTrue(AppHost.texts(voting).contains("春游地点投票(单选)"));
		tap(voting, 1);
		tap(voting, 2);
		// Tapping row 2 after row 1 moves the single pick, and row 3 stays unpicked.
		assertTrue(!hooked(voting, 1) && hooked(voting, 2) && !hooked(voting, 3));
		voting.findViewById(R.id.navRightText).performClick();
		AppHost.waitFor("vote counted", () -> AppHost.texts(voting).contains("投票成功"));
		AppHost.idleFor(Duration.ofMillis(600));
		// one voter, one option: 科技馆 (row 2) has it all
		AppHost.waitFor("the tally", () -> AppHost.texts(voting).containsAll(List.of("科技馆", "已选", "100.0%")));
		// Row 2's texts come in a fixed order: index, option, picked marker, share.
		assertEquals(List.of("02", "科技馆", "已选", "100.0%"), AppHost.texts(options(voting).getChildAt(2)));
	}

	@Test
	public void aPassedEndDateEndsTheVote() {
		NMainActivity main = login(host, "t1001", "20160001");
		Activity votes = openVotes(host, main);
		SendVoteActivity send = compose(votes);
		typeOption(send, R.id.titleedittext, "昨天截止");
		typeOption(send, R.id.firstContent, "是");
		typeOption(send, R.id.secondContent, "否");
		pickClass(host, send, "三年级(1)班");
		// The string is computed before picking, so the text shown on the send screen can be
		// matched.
		String yesterday = DateUtils.dateToString(day(-1).getTime());
		pickEndDate(send, day(-1));
		assertTrue(AppHost.texts(send).contains(yesterday));
		send(send);
		waitForTitle(votes, "昨天截止", 2);
		// Once sent, the list shows the past end date together with the ended label.
		assertTrue(AppHost.texts(votes).containsAll(List.of("截止日期：" + yesterday, "已经结束")));
		// the list still opens it, but the server refuses the vote
		Activity voting = openVote(host, list(votes, VoteFragment.class), "昨天截止");
		tap(voting, 1);
		voting.findViewById(R.id.navRightText).performClick();
		// Opening the vote still works, but the vote itself is refused with the failure text.
		AppHost.waitFor("refused", () -> AppHost.texts(voting).contains("操作失败，请稍后重试"));
	}
}
