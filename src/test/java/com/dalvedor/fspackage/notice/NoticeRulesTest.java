/*
 * Checks notice rules without the login flow: before each test, the application is given user
 * 30160002 directly. Screens are built with Robolectric.buildActivity and fed faked results or
 * callbacks. The parsers in ModuleDataParse receive JSON literals, and their callback outcome is
 * kept in parsed by result(). The tests cover compose checks, the read mark, reply threading and
 * how the list parsers keep dates and stored rows.
 */
package com.dalvedor.fspackage.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.EditorNoticReplyActivity;
import com.dalvedor.fspackage.activity.NewNoticeActivity;
import com.dalvedor.fspackage.activity.NoticeDetailsActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.ModuleDataParse;
import com.dalvedor.fspackage.dbmanager.NoticePersistence;
import com.dalvedor.fspackage.entity.NoticReply;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notice rules: required receivers and body, read state, reply threading, list sync by date. */
public class NoticeRulesTest extends JobTest {
	private ZBApplication app;
	/**
	 * The last callback's outcome: the parsed object on success, or the Integer status on failure.
	 */
	private Object parsed;

	@Before
	public void user() {
		app = (ZBApplication) RuntimeEnvironment.getApplication();
		// p2002 of the seed, a receiver of N0001 (the job test uses p2001 and t1001)
		User u = new User();
		u.setUserid("30160002");
		u.setSchoolCode("1000");
		u.setUsername("陈静");
		u.setSchoolname("阳光实验小学");
		app.setUser(u);
	}

	@Test
	public void aNoticeNeedsReceiversAndABodyOfAtMost250Characters() {
		// No receivers are picked yet, so sending must stop at the receiver prompt.
		NewNoticeActivity compose = Robolectric.buildActivity(NewNoticeActivity.class).setup().get();
		EditText body = (EditText) compose.findViewById(R.id.newNoticeContentEdit);
		body.setText("明天放假");
		compose.findViewById(R.id.navNewRightBtn).performClick();
		assertTrue(AppHost.texts(compose).contains("请先选择通知接收人"));

		compose.findViewById(R.id.addReciverBtn).performClick();
		// Extras as the picker returns them: display names in "resultName" and ids in "resultId".
		Intent picked = new Intent().putExtra("resultName", "刘洋(共1人)").putExtra("resultId", "30160001,");
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		body.setText("");
		compose.findViewById(R.id.navNewRightBtn).performClick();
		assertTrue(AppHost.texts(compose).contains("请输入通知内容"));
		// An empty body is refused before any confirmation dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());

		// 260 characters are set, but the edit keeps 250 and its counter shows none left.
		body.setText(new String(new char[260]).replace('\0', '字'));
		assertEquals(250, body.getText().length());
		assertTrue(AppHost.texts(compose).contains("还可输入0字"));
		compose.findViewById(R.id.navNewRightBtn).performClick();
		// With receivers and a full-length body, sending reaches the confirmation dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openingAnUnreadNoticeMarksItReadOnlyWhenTheServerTakesIt() {
		for (String id : Arrays.asList("N0001", "N0002")) // p2002 receives N0001, not N0002
			NoticePersistence.insertNotice(app, "30160002", new Notices("30160002", "20160001", "1000", "t", id, "r", "2016-05-09 09:00:00", "王芳", 0));
		for (String id : Arrays.asList("N0001", "N0002"))
			Robolectric.buildActivity(NoticeDetailsActivity.class, new Intent().putExtra("noticeid", id).putExtra("readStatu", 0)).setup();
		AppHost.waitFor("read mark", () -> readStatus("N0001") == Notices.FLAG_READ);
		AppHost.idleFor(java.time.Duration.ofSeconds(1));
		// A second of idling gives N0002's answer time to arrive, and it must still be unread.
		assertEquals(Notices.FLAG_UNREAD, readStatus("N0002"));

		// the server's list says read for N0001 and overwrites the stored row
		NoticePersistence.updateOnlyNotice(app, "30160002", "N0001", values(0));
		ModuleDataParse.noticDataParse(app, "1", json("{msg:1,result:{timestamp:'2016-05-09 09:00:00',deldate:'1900-01-01',data:["
				+ "{id:'N0001',userid:'20160001',title:'t',remark:'r',date:'2016-05-09 09:00:00',user:'王芳',isread:1}]}}"), result());
		assertEquals(Notices.FLAG_READ, readStatus("N0001"));
	}

	@Test
	public void answersHangUnderTheReplyTheyAnswerOnceEvenWhenTheyArriveFirst() {
		EditorNoticReplyActivity screen = Robolectric.buildActivity(EditorNoticReplyActivity.class,
				new Intent().putExtra("noticId", "X1")).setup().get();
		// reply(id, from, to, type): type 1 rows are the teacher's answers, each to the person in
		// its "to" field.
		NoticReply fromA = reply("1", "A", "T", 0), answerToB = reply("2", "T", "B", 1), fromB = reply("3", "B", "T", 0),
				answerToA = reply("4", "T", "A", 1);
		screen.parserCompleteSuccess(new ArrayList<>(Arrays.asList(fromA, answerToB)));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.reply_listview)).getRefreshableView();
		// answerToB's parent has not arrived, so only fromA is shown; the two other rows are the
		// pull header and footer.
		assertEquals(1, list.getAdapter().getCount() - 2);
		// Carries fromB, answerToA and a second copy of answer "4"; the copy must not add a child.
		screen.parserCompleteSuccess(new ArrayList<>(Arrays.asList(fromB, answerToA, reply("4", "T", "A", 1))));
		// Repeating the first batch must not add rows or children again.
		screen.parserCompleteSuccess(new ArrayList<>(Arrays.asList(fromA, answerToB)));
		assertEquals(2, list.getAdapter().getCount() - 2);
		// Item 1 is fromA with its one answer, and item 2 is fromB with the answer that arrived
		// before it.
		assertEquals(Arrays.asList(answerToA), ((NoticReply) list.getAdapter().getItem(1)).getChildReply());
		assertEquals(Arrays.asList(answerToB), ((NoticReply) list.getAdapter().getItem(2)).getChildReply());
	}

	@Test
	public void listsKeepTheNewestDateAndANewerDeleteDateDropsTheStoredNotices() {
		// The database outlives each test's application, so an id no other test uses keeps older
		// rows out.
		String uid = "39990017"; // a user of its own: the app's database outlives each test's app
		app.getUser_2().setUserid(uid);
		ModuleDataParse.noticDataParse(app, "1", json(received("2016-05-09 09:00:00", "1900-01-01", "R1")), result());
		// Type "2" with an older page gives R0 to the callback, but neither stores it nor moves
		// the newest date.
		ModuleDataParse.noticDataParse(app, "2", json(received("2016-05-01 09:00:00", "1900-01-01", "R0")), result());
		assertEquals(Arrays.asList("R1"), ids(NoticePersistence.selectAllNotice(app, uid, "1000")));
		assertEquals("2016-05-09 09:00:00", ConfigFileUtils.getConfigInfo(app, uid, "noticNewestDate"));
		assertEquals("R0", ((List<Notices>) parsed).get(0).getNoticeid());

		// A delete date of "2016-05-10" is newer than the "1900-01-01" held, so R1 is dropped and
		// only R2 stays.
		ModuleDataParse.noticDataParse(app, "1", json(received("2016-05-10 09:00:00", "2016-05-10", "R2")), result());
		assertEquals(Arrays.asList("R2"), ids(NoticePersistence.selectAllNotice(app, uid, "1000")));
		assertEquals("2016-05-10", ConfigFileUtils.getConfigInfo(app, uid, "noticDelDate"));

		// sent notices: their own dates; the summary: a top-level date, every row read
		ModuleDataParse.sendNoticDataParse(app, "1", json("{msg:1,result:{timestamp:'2016-05-08 09:00:00',deldate:'1900-01-01',"
				+ "data:[{id:'S1',title:'t',remark:'r',date:'2016-05-08 09:00:00'}]}}"), result());
		assertEquals("2016-05-08 09:00:00", ConfigFileUtils.getConfigInfo(app, uid, "sendNoticNewestDate"));
		assertEquals(Arrays.asList("S1"), ids(NoticePersistence.selectAllSendNotice(app, uid, "1000")));
		ModuleDataParse.noticTotalDataParse(app, "1", json("{msg:1,date:'2016-05-07 09:00:00',"
				+ "data:[{id:'T1',userid:'20160003',title:'t',date:'2016-05-07 09:00:00',username:'张敏'}]}"), result());
		assertEquals("2016-05-07 09:00:00", ConfigFileUtils.getConfigInfo(app, uid, "tnoticNewestDate"));
		// The summary's rows come out read although its JSON has no isread field.
		assertEquals(Notices.FLAG_READ, ((List<Notices>) parsed).get(0).getRead_status());

		ModuleDataParse.noticDataParse(app, "1", json(received("2016-05-02 09:00:00", "1900-01-01", "R3")), result());
		// An older timestamp ("2016-05-02") leaves the newest date at "2016-05-10 09:00:00".
		assertEquals("2016-05-10 09:00:00", ConfigFileUtils.getConfigInfo(app, uid, "noticNewestDate"));
		ModuleDataParse.noticDataParse(app, "1", json("{msg:1,result:{timestamp:'x',deldate:'x'}}"), result());
		// A result with no data array is reported as failure status -2.
		assertEquals(-2, parsed);
	}

	private static String received(String timestamp, String deldate, String id) {
		// One unread notice whose date equals the page's timestamp, so each call moves the newest
		// date to that timestamp.
		return "{msg:1,result:{timestamp:'" + timestamp + "',deldate:'" + deldate + "',data:[{id:'" + id
				+ "',userid:'20160001',title:'t',remark:'r',date:'" + timestamp + "',user:'王芳',isread:0}]}}";
	}

	private static NoticReply reply(String id, String pid, String gid, int type) {
		// The sender doubles as the fourth field, and the id gives the minute, e.g. "4" gives
		// "2016-05-09 10:04".
		return new NoticReply(id, pid, gid, pid, "c" + id, "2016-05-09 10:0" + id, type);
	}

	private int readStatus(String id) {
		// -1 when the user's stored list has no such notice.
		for (Notices n : NoticePersistence.selectAllNotice(app, "30160002", "1000")) if (n.getNoticeid().equals(id)) return n.getRead_status();
		return -1;
	}

	private static android.content.ContentValues values(int read) {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("read_status", read);
		return v;
	}

	private static List<String> ids(List<Notices> notices) {
		List<String> out = new ArrayList<>();
		for (Notices n : notices) out.add(n.getNoticeid());
		return out;
	}

	private static JSONObject json(String s) {
		try {
			// org.json accepts the unquoted keys and single quotes used here; a parse error fails
			// the test.
			return new JSONObject(s);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private DataParserComplete result() {
		return new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				parsed = object;
			}

			@Override
			public void parserCompleteFail(int status) {
				parsed = status;
			}
		};
	}
}
