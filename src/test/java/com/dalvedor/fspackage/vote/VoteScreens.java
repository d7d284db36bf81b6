package com.dalvedor.fspackage.vote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.PickerVoteClassActivity;
import com.dalvedor.fspackage.activity.SendVoteActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Votes;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/** What a user does on the vote screens: taps, typing, dialogs; shared by the vote tests. */
final class VoteScreens {
	private VoteScreens() {
	}

	/** Logs in and waits until the profile has stored the account's classes (the class picker reads them). */
	static NMainActivity login(AppHost host, String account, String userid) {
		NMainActivity main = host.login(account, "123456");
		ZBApplication app = (ZBApplication) main.getApplication();
		AppHost.waitFor("the classes of " + account, () -> {
			try (Cursor c = app.helper.rawQueryquery("select * from userinfo where userid=?", new String[] {userid})) {
				return c.getCount() > 0;
			}
		});
		return main;
	}

	/** Function tab → vote tile (code 1007). */
	static Activity openVotes(AppHost host, NMainActivity main) {
		host.tab(main, R.id.sunshineschool);
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		AppHost.waitFor("tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		AppHost.clickItem(grid, o -> "1007".equals(((Map<?, ?>) o).get("code")));
		return host.follow();
	}

	/** The vote list of one of the screen's fragments (VoteFragment or VoteManageFragment). */
	static ListView list(Activity votes, Class<? extends Fragment> which) {
		for (Fragment f : ((FragmentActivity) votes).getSupportFragmentManager().getFragments())
			if (which.isInstance(f)) return ((PullToRefreshListView) f.getView().findViewById(R.id.voteListview)).getRefreshableView();
		throw new AssertionError("no " + which.getSimpleName());
	}

	static void waitForTitle(Activity votes, String title, long times) {
		AppHost.waitFor(title + " shown " + times + "×", () -> AppHost.texts(votes).stream().filter(title::equals).count() == times);
	}

	/** Taps a vote of a list and returns the VotingActivity it opens, once its options are loaded. */
	static Activity openVote(AppHost host, ListView list, String title) {
		AppHost.clickItem(list, o -> o instanceof Votes && title.equals(((Votes) o).getVoteTitle()));
		Activity voting = host.follow();
		ListView options = options(voting);
		AppHost.waitFor("the options of " + title, () -> options.getAdapter().getCount() > 1);
		return voting;
	}

	static ListView options(Activity voting) {
		return (ListView) voting.findViewById(R.id.votingListView);
	}

	/** Taps row `position` of the options (row 0 is the title row). */
	static void tap(Activity voting, int position) {
		ListView list = options(voting);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idleFor(Duration.ZERO);
	}

	static boolean hooked(Activity voting, int position) {
		ListView list = options(voting);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.vote_select_flag).getVisibility() == View.VISIBLE;
	}

	/** The top-right action (投票 or 删除), or null when hidden. */
	static String action(Activity voting) {
		android.widget.TextView t = (android.widget.TextView) voting.findViewById(R.id.navRightText);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	static void typeOption(Activity send, int id, String text) {
		((EditText) send.findViewById(id)).setText(text);
	}

	/** Picks the classes in PickerVoteClassActivity and hands its result back, as Android would. */
	static void pickClass(AppHost host, SendVoteActivity send, String className) {
		send.findViewById(R.id.addclass).performClick();
		Activity picker = host.follow();
		assertTrue(String.valueOf(picker), picker instanceof PickerVoteClassActivity);
		AppHost.clickItem((ListView) picker.findViewById(R.id.classListView), className::equals);
		picker.findViewById(R.id.navNewRightBtn).performClick();
		shadowOf(send).receiveResult(new Intent(send, PickerVoteClassActivity.class),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens the end-date calendar, picks the day and confirms. */
	static void pickEndDate(SendVoteActivity send, Calendar day) {
		send.findViewById(R.id.endtime).performClick();
		((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.datepickView)).setDate(day.getTimeInMillis());
		clickDialog("确定");
	}

	/** Sends the vote, confirms, and waits until the screen closes. */
	static void send(SendVoteActivity send) {
		send.findViewById(R.id.navNewRightBtn).performClick();
		clickDialog("发送");
		AppHost.waitFor("the vote sent", () -> {
			AppHost.idleFor(Duration.ofMillis(200));
			return send.isFinishing();
		});
	}

	static void clickDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (View v : d.getWindow().getDecorView().getTouchables())
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
				v.performClick();
				AppHost.idleFor(Duration.ZERO);
				return;
			}
		fail("no button " + text + " in " + AppHost.texts(d.getWindow().getDecorView()));
	}

	/** Personal tab → log out → confirm; waits until the main screen closes. */
	static void logout(AppHost host, NMainActivity main) {
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.logoutBtn).performClick();
		clickDialog("退出账号");
		AppHost.waitFor("logout", main::isFinishing);
	}

	static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return c;
	}
}
