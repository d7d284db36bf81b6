/*
 * Drives the attendance screens end to end under Robolectric, as a teacher account and as a parent
 * account logged in through the inherited host. Teacher tests open the records tile "1004", reach
 * today's lessons through the records' right button, and open a lesson through its edit icon
 * (openTodaysLesson). They then mark students through the lesson's dialog (mark) and check the
 * marks in the record list and again after the lesson is restarted. The parent test seeds a mark
 * by a direct POST before logging in, and the sign-in test starts its screen directly by intent.
 */
package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AttenActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewAttanceActivity;
import com.dalvedor.fspackage.activity.SiginActivity;
import com.dalvedor.fspackage.activity.TodayTimeTableActivity;
import com.dalvedor.fspackage.entity.Student;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** Attendance of a lesson (NewAttanceActivity from today's lessons), the record list, sign-in. */
public class AttendanceTest extends JobTest {

	/**
	 * The same student is marked late and then normal, so only the other student's absence should
	 * be left in the record list.
	 */
	@Test
	public void teacherMarksTodaysLessonAndTheMarksShowAgain() {
		NMainActivity main = host.login("t1001", "123456");
		Activity records = Screens.tile(host, main, "1004");
		assertTrue(String.valueOf(records), records instanceof AttenActivity);
		// Waits for the loading text to leave the list, so that the later row checks read a loaded
		// list.
		AppHost.waitFor("the record list", () -> !AppHost.texts(records).contains("正在加载…"));

		NewAttanceActivity lesson = openTodaysLesson(records);
		// mark takes both the dialog item and the text the grid cell shows, because they can
		// differ: the 旷课 item shows as 缺席 in the cell.
		mark(lesson, "刘洋", "迟到", "迟到");
		mark(lesson, "陈静", "旷课", "缺席");
		// A second mark for a student replaces the first; marking them 正常 is why their row is gone
		// from the records further down.
		mark(lesson, "刘洋", "正常", "正常");

		// ATTENCEBROADCAST (sent 500 ms after each mark) reloads the record list: only the absence is left
		AppHost.idleFor(Duration.ofSeconds(1));
		// The pull-to-refresh widget wraps a ListView, and the rows are read from that inner view.
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.attenListView)).getRefreshableView();
		AppHost.waitFor("the absence in the records", () -> Screens.row(list, "陈静").contains("旷课"));
		// Screens.row returns an empty list when no row shows the text, so this asserts that the
		// student has no record row at all.
		assertTrue(Screens.row(list, "刘洋").isEmpty());

		// the lesson opened again reads its marks back from the server
		lesson.finish();
		// Starts a new instance with the finished lesson's intent, so its grid has to be filled
		// again from the stored marks.
		NewAttanceActivity again = host.start(lesson.getIntent());
		GridView students = (GridView) again.findViewById(R.id.studentGridView);
		AppHost.waitFor("the stored absence", () -> Screens.row(students, "陈静").contains("缺席"));
		// An exact match: the student's cell holds only the name and 正常, so the earlier late mark
		// was replaced and not added to.
		assertEquals(Arrays.asList("刘洋", "正常"), Screens.row(students, "刘洋"));

		// today's lessons were stored as they came: with no network they still list
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// This is a fresh start made after the network was cleared, so its rows can only come from
		// what earlier loads stored.
		TodayTimeTableActivity offline = host.start(new Intent(main, TodayTimeTableActivity.class));
		// rowView throws an AssertionError when no row shows the class, so this line is the
		// assertion.
		Screens.rowView((ListView) offline.findViewById(R.id.todayTBListView), "三年级(1)班");
	}

	/** NewAttanceActivity's two dialogs: five items for a student marked normal, six (正常 first) otherwise. */
	@Test
	public void dialogItemsPostTheirStatusCodes() {
		// Each tap on the student opens the status dialog; the items offered depend on the status
		// the student has at that moment.
		NMainActivity main = host.login("t1001", "123456");
		NewAttanceActivity lesson = openTodaysLesson(Screens.tile(host, main, "1004"));
		GridView students = (GridView) lesson.findViewById(R.id.studentGridView);
		AppHost.clickItem(students, o -> "赵磊".equals(((Student) o).getName()));
		// The student is still normal here, so the dialog offers five items and no 正常.
		assertEquals(Arrays.asList("迟到", "早退", "事假", "病假", "旷课"), Screens.dialogItems());
		Screens.pickInDialog("病假");
		AppHost.waitFor("sick", () -> Screens.row(students, "赵磊").contains("病假"));
		AppHost.clickItem(students, o -> "赵磊".equals(((Student) o).getName()));
		// After the sick mark, 正常 comes first and six items are offered.
		assertEquals(Arrays.asList("正常", "迟到", "早退", "事假", "病假", "旷课"), Screens.dialogItems());
		Screens.pickInDialog("早退");
		AppHost.waitFor("left early", () -> Screens.row(students, "赵磊").contains("早退"));
		// Through mark, the 旷课 item is awaited as 缺席 in the cell.
		mark(lesson, "赵磊", "旷课", "缺席");
		mark(lesson, "陈静", "事假", "事假");

		// the server kept the codes the items stand for (4 absent, 3 leave)
		lesson.finish();
		NewAttanceActivity again = host.start(lesson.getIntent());
		GridView back = (GridView) again.findViewById(R.id.studentGridView);
		// One wait holds both conditions, so it passes only once both restored cells have loaded.
		AppHost.waitFor("the stored codes", () -> Screens.row(back, "赵磊").contains("缺席") && Screens.row(back, "陈静").contains("事假"));
	}

	/** A parent's list: the child's marks by subject (a Monday's second lesson), and no button to today's lessons. */
	@Test
	public void parentSeesTheChildsMarksOnly() {
		// Seeds a record for the parent's child before login, so the list's first load already
		// contains it.
		Screens.post("att/exe", "studentid=30160001&teachid=10301&teacherid=20160002&pid=10301-1-2&attdate=2016-03-07&status=4");
		NMainActivity main = host.login("p2001", "123456");
		Activity records = Screens.tile(host, main, "1004");
		assertTrue(String.valueOf(records), records instanceof AttenActivity);
		// A parent gets no right button to today's lessons; assertNotEquals with VISIBLE accepts
		// GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, records.findViewById(R.id.navRightBtn).getVisibility());
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.attenListView)).getRefreshableView();
		// containsAll requires the subject's row to show both the mark and the class.
		AppHost.waitFor("the child's absence", () -> Screens.row(list, "数学").containsAll(Arrays.asList("旷课", "三年级(1)班")));
	}

	/** The sign-in tile is left out of the grid; the screen, started through the manifest, signs in once. */
	@Test
	public void signInScreenPostsAndMarksItsButton() {
		// Opening the records tile first leaves the function grid loaded, since Screens.tile waits
		// for its adapter to fill.
		NMainActivity main = host.login("t1001", "123456");
		Screens.tile(host, main, "1004");
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		// Checks every grid entry, so the test fails if any tile carries code "1014".
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			assertNotEquals("1014", ((Map<?, ?>) grid.getAdapter().getItem(i)).get("code"));

		// Started straight from the application context by intent, not through a tile.
		Activity sign = host.start(new Intent(RuntimeEnvironment.getApplication(), SiginActivity.class));
		Button button = (Button) sign.findViewById(R.id.siginBtn);
		button.performClick();
		// The button is already disabled right after the click, before any reply arrives.
		assertFalse(button.isEnabled());
		AppHost.waitFor("signed in", () -> "已签到".contentEquals(button.getText()));
		// It stays disabled after its text turns to 已签到, so a second sign-in cannot be started.
		assertFalse(button.isEnabled());
	}

	/** Today's lessons from the records' right button, then the first lesson's edit icon. */
	private NewAttanceActivity openTodaysLesson(Activity records) {
		View button = records.findViewById(R.id.navRightBtn);
		// The right button must be visible here, which holds for the teacher accounts this helper
		// is used with.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Activity today = host.follow();
		assertTrue(String.valueOf(today), today instanceof TodayTimeTableActivity);
		ListView lessons = (ListView) today.findViewById(R.id.todayTBListView);
		// Today's lessons arrive after the screen starts, so this waits until at least one row
		// exists before looking for the class row.
		AppHost.waitFor("today's lessons", () -> lessons.getAdapter().getCount() > 0);
		View row = Screens.rowView(lessons, "三年级(1)班");
		View edit = row.findViewById(R.id.attanceEditImage);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The edit icon has to be visible before the click; the tapped icon belongs to the class
		// (1) row.
		edit.performClick();
		NewAttanceActivity lesson = (NewAttanceActivity) host.follow();
		GridView students = (GridView) lesson.findViewById(R.id.studentGridView);
		// Exactly three students are expected; the tests' student names come from this class.
		AppHost.waitFor("the class's students", () -> students.getAdapter().getCount() == 3);
		return lesson;
	}

	/**
	 * Taps the student's grid cell, picks the item in the dialog that opens, and waits until the
	 * cell shows label; for example, item 旷课 is awaited as 缺席.
	 */
	private static void mark(NewAttanceActivity lesson, String student, String item, String label) {
		GridView students = (GridView) lesson.findViewById(R.id.studentGridView);
		AppHost.clickItem(students, o -> student.equals(((Student) o).getName()));
		Screens.pickInDialog(item);
		AppHost.waitFor(student + " " + label, () -> Screens.row(students, student).contains(label));
	}
}
