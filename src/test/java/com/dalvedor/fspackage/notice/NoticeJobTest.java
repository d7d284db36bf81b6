/*
 * Runs one notice through four accounts' turns on the same server, and NAME_ASCENDING fixes the
 * order a_, b_, c_, d_. The static field sent, set by a_, carries the notice into the later tests,
 * so none of them can run alone. Each test logs in and opens tile "1001" through tile(). The lists
 * are read through tab, rows and list, which skip the pull-to-refresh header and footer. The last
 * test also closes every started screen and sends a JPush "notification opened" broadcast, which
 * must lead from SplashActivity to the notice's details.
 */
package com.dalvedor.fspackage.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.*;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.fragment.TeacherNoticeFragment;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Notices, one account after the other on the same server: the teacher sends a notice to picked receivers,
 * a receiver reads and replies, the teacher answers the reply, the receiver sees it, and a notice push opens it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticeJobTest extends JobTest {
	private static final String BODY = "明天上午九点到校参加春游，请带好水和午饭。";
	/**
	 * Static because JUnit makes a new instance for each test method; it holds the row read back
	 * from the sent tab.
	 */
	private static Notices sent;

	@Test
	public void a_teacherSendsNoticeToPickedReceivers() {
		TeacherNoticeActivity notices = (TeacherNoticeActivity) tile(host.login("t1001", "123456"));
		ViewPager pager = (ViewPager) notices.findViewById(R.id.pager);
		// Three pages: received (type 0), sent (1) and summary (2).
		assertEquals(3, pager.getAdapter().getCount());
		// Showing the last page makes the pager create all three fragments; rows gives -1 until
		// each one has a view.
		pager.setCurrentItem(2);
		AppHost.waitFor("received, sent and summary", () -> rows(tab(notices, 0)) == 1 && rows(tab(notices, 1)) == 1
				&& rows(tab(notices, 2)) == 2);

		notices.findViewById(R.id.navRightBtn).performClick();
		NewNoticeActivity compose = (NewNoticeActivity) host.follow();
		compose.findViewById(R.id.addReciverBtn).performClick();
		// Peeked rather than taken, so the request is still there for follow and can be answered
		// at the receiveResult below.
		Intent pick = shadowOf(compose).peekNextStartedActivityForResult().intent;
		PickerReciverActivity picker = (PickerReciverActivity) host.follow();
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.exListView);
		// The picker lists five sections once departments and classes have loaded.
		AppHost.waitFor("departments and classes", () -> tree.getExpandableListAdapter().getGroupCount() == 5);
		check(tree, "三年级(1)班", -1);
		check(tree, "数学组", 0);
		// The class alone brings three people, so adding member 0 of "数学组" gives 4; unchecking it
		// again leaves 3.
		assertEquals("已选择4人", text(picker, R.id.editTitle));
		check(tree, "数学组", 0);
		assertEquals("已选择3人", text(picker, R.id.editTitle));
		picker.findViewById(R.id.navNewRightBtn).performClick();
		// The picker's result is passed back to the compose screen by hand, with the code and
		// intent the picker set.
		shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("刘洋,陈静,赵磊(共3人)", text(compose, R.id.reciverText));

		compose.findViewById(R.id.signLayout).performClick();
		// Item 2 of the signature dialog is the one that gives "王芳老师".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("王芳老师", text(compose, R.id.signTextView));
		((EditText) compose.findViewById(R.id.newNoticeContentEdit)).setText(BODY);
		compose.findViewById(R.id.navNewRightBtn).performClick();
		// Sending asks for a confirmation; its "发送" button is found by text in the dialog's views.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送");
		AppHost.waitFor("sent", () -> AppHost.texts(compose).contains("通知已发送给3人"));
		// The screen closes itself some time after the success text, so two seconds are idled
		// before checking.
		AppHost.idleFor(Duration.ofSeconds(2));
		assertTrue(compose.isFinishing());

		AppHost.waitFor("sent list", () -> rows(tab(notices, 1)) == 2);
		// Position 0 is the pull header, so item 1 is the newest sent notice; its title holds the
		// body text.
		sent = (Notices) list(tab(notices, 1).getView()).getAdapter().getItem(1);
		assertEquals(BODY, sent.getNoticeTitle());
	}

	@Test
	public void b_receiverReadsAndReplies() {
		NoticActivity inbox = (NoticActivity) tile(host.login("p2001", "123456"));
		ListView rows = list(inbox.getWindow().getDecorView());
		// The list's count less its two pull rows must be two notices.
		AppHost.waitFor("inbox", () -> rows.getAdapter().getCount() - 2 == 2);
		Notices unread = (Notices) rows.getAdapter().getItem(1);
		assertEquals(sent.getNoticeid(), unread.getNoticeid());
		// The new notice comes first in the inbox and is still unread before it is opened.
		assertEquals(Notices.FLAG_UNREAD, unread.getRead_status());
		AppHost.clickItem(rows, o -> o == unread);
		NoticeDetailsActivity detail = (NoticeDetailsActivity) host.follow();
		// This button opens the reply input; the send below must raise the count to one reply.
		detail.findViewById(R.id.demo_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("收到，谢谢老师");
		detail.findViewById(R.id.send_bto).performClick();
		AppHost.waitFor("reply", () -> "1条回复".equals(text(detail, R.id.reply_count_bto)));

		// the server's list now has it read
		Notices[] listed = new Notices[1];
		// A start date of "1900-01-01" asks for the whole received list; a failure leaves listed
		// empty and the wait times out.
		ModuleParseManager.loadNotic((ZBApplication) inbox.getApplication(), "", "1900-01-01", "1", new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				for (Notices n : (List<Notices>) object) if (sent.equals(n)) listed[0] = n;
			}

			@Override
			public void parserCompleteFail(int status) {
			}
		});
		AppHost.waitFor("server list", () -> listed[0] != null);
		assertEquals(Notices.FLAG_READ, listed[0].getRead_status());
	}

	@Test
	public void c_senderAnswersTheReply() {
		TeacherNoticeActivity notices = (TeacherNoticeActivity) tile(host.login("t1001", "123456"));
		AppHost.waitFor("sent list", () -> rows(tab(notices, 1)) == 2);
		// The sent tab also holds rows that are not Notices, hence the instanceof check.
		AppHost.clickItem(list(tab(notices, 1).getView()), o -> o instanceof Notices && sent.equals(o));
		NoticeDetailsActivity mine = (NoticeDetailsActivity) host.follow();
		AppHost.waitFor("reply count", () -> "1条回复".equals(text(mine, R.id.editor_reply_count_bto)));
		mine.findViewById(R.id.editor_reply_count_bto).performClick();
		EditorNoticReplyActivity replies = (EditorNoticReplyActivity) host.follow();
		ListView thread = list(replies.getWindow().getDecorView());
		AppHost.waitFor("replies", () -> thread.getAdapter().getCount() - 2 == 1);
		// Builds the first reply's row from the adapter and taps its reply button, which targets
		// that reply's author.
		thread.getAdapter().getView(1, null, thread).findViewById(R.id.reply_bto).performClick();
		assertEquals("回复刘洋", text(replies, R.id.reply_user));
		((EditText) replies.findViewById(R.id.enterEditText)).setText("不客气");
		replies.findViewById(R.id.send_bto).performClick();
		AppHost.waitFor("answer", () -> AppHost.texts(replies).contains("回复成功"));
		// A freshly built row for that reply must now show the answer under it.
		assertTrue(AppHost.texts(thread.getAdapter().getView(1, null, thread)).contains("不客气"));
	}

	@Test
	public void d_receiverSeesTheAnswerAndAPushOpensTheNotice() throws Exception {
		// This test needs the chat connection, which the rest of the flow below ends.
		startXmpp();
		NoticActivity inbox = (NoticActivity) tile(host.login("p2001", "123456"));
		ListView rows = list(inbox.getWindow().getDecorView());
		AppHost.waitFor("inbox", () -> rows.getAdapter().getCount() - 2 == 2);
		AppHost.clickItem(rows, o -> o instanceof Notices && sent.equals(o));
		NoticeDetailsActivity read = (NoticeDetailsActivity) host.follow();
		AppHost.waitFor("replies", () -> "2条回复".equals(text(read, R.id.reply_count_bto)));
		read.findViewById(R.id.reply_count_bto).performClick();
		NoticReplyActivity thread = (NoticReplyActivity) host.follow();
		AppHost.waitFor("the answer", () -> AppHost.texts(thread).contains("不客气"));

		// the user leaves the app: its screens close and its chat connection ends; the login stays saved
		for (ActivityController<? extends Activity> screen : host.started)
			if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
		((ZBApplication) RuntimeEnvironment.getApplication()).xmppapiManager().logout();

		// the user taps the notice's push: JPush hands it to NoticeBroadcastRecvier, which starts the app
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra(JPushInterface.EXTRA_ALERT, BODY);
		// Type "0" with the notice id in "extra" is the payload this push carries for a notice.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"extra\":\"" + sent.getNoticeid() + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppHost.idleFor(Duration.ofSeconds(1));
		// One second after the broadcast, the first new screen must be the splash.
		assertTrue(host.follow() instanceof SplashActivity);
		// the splash time, the main screen, its own login and chat login: then DouXinFragment opens the push
		AppHost.idleFor(Duration.ofSeconds(3));
		// Done only when the details screen is on top and its "noticeid" extra is the sent notice.
		AppHost.waitFor("the pushed notice", () -> host.follow() instanceof NoticeDetailsActivity
				&& sent.getNoticeid().equals(host.current().getIntent().getStringExtra("noticeid")));
	}

	private Activity tile(NMainActivity main) {
		// The tiles load after the tab is shown, so the grid is waited on before the click.
		host.tab(main, R.id.sunshineschool);
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		AppHost.waitFor("tiles", () -> grid.getAdapter().getCount() > 0);
		AppHost.clickItem(grid, o -> "1001".equals(((Map<?, ?>) o).get("code")));
		return host.follow();
	}

	/** Taps the check of a section (child -1) or of one of its members, as the picker shows them. */
	private static void check(ExpandableListView tree, String section, int child) {
		// Searches sections by name and builds a fresh row view from the adapter, group or child;
		// only the first section with that name is used.
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		for (int i = 0; i < a.getGroupCount(); i++)
			if (((SectionEntity) a.getGroup(i)).getSectionName().equals(section)) {
				View row = child < 0 ? a.getGroupView(i, false, null, tree) : a.getChildView(i, child, false, null, tree);
				row.findViewById(R.id.checkBox).performClick();
				return;
			}
		throw new AssertionError("no section " + section);
	}

	private static TeacherNoticeFragment tab(TeacherNoticeActivity a, int type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof TeacherNoticeFragment && f.getArguments().getInt("type") == type) return (TeacherNoticeFragment) f;
		return null;
	}

	/** Notices a tab lists (its list also counts the pull-to-refresh header and footer). */
	private static int rows(Fragment f) {
		// Minus two for the pull header and footer; -1 stands for "not ready" so waits keep
		// polling.
		return f == null || f.getView() == null ? -1 : list(f.getView()).getAdapter().getCount() - 2;
	}

	/** The one pull-to-refresh list of a screen. */
	private static ListView list(View root) {
		// Notice screens use noticListView and reply screens use reply_listview; the other id is
		// tried when the first is missing.
		View v = root.findViewById(R.id.noticListView);
		return ((PullToRefreshListView) (v != null ? v : root.findViewById(R.id.reply_listview))).getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(View root, String text) {
		// On a miss the error lists every text under root, to show what the dialog held.
		View v = find(root, text);
		if (v == null) throw new AssertionError("no " + text + " in " + AppHost.texts(root));
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first, with a node checked before its children, so the first match in layout order
		// wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
