/*
 * Tests performance notes under Robolectric through the tile "1005". A teacher account goes from
 * the note list to the writer and then to the student picker, returns the picked students with
 * Screens.returnResult, and sends. The list is paused and stopped by hand while it is covered,
 * then resumed to reload. A parent account reads its child's notes, which are seeded before login
 * by direct POSTs, and loads a second page by a pull-up.
 */
package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AddPerformanceStudentsActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewPerformanceActivity;
import com.dalvedor.fspackage.activity.StudentPerfActivity;
import com.dalvedor.fspackage.activity.TeacherPerfActivity;
import com.dalvedor.fspackage.entity.Student;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** Performance notes — a teacher writes one for picked students; a parent reads and pages. */
public class PerformanceTest extends JobTest {

	@Test
	public void teacherWritesANoteForTwoStudentsAndTheListReloads() {
		NMainActivity main = host.login("t1001", "123456");
		Activity list = Screens.tile(host, main, "1005");
		assertTrue(String.valueOf(list), list instanceof TeacherPerfActivity);
		// The empty-list text shows that the first load finished and found no notes.
		AppHost.waitFor("the first load", () -> AppHost.texts(list).contains("暂无表现记录，点击右上角添加"));

		list.findViewById(R.id.navRightBtn).performClick();
		Activity write = host.follow();
		assertTrue(String.valueOf(write), write instanceof NewPerformanceActivity);
		// Pauses and stops the covered list as Android would, so that its later restart and resume
		// replay the return to it.
		ActivityController<? extends Activity> behind = Screens.controller(host, list);
		behind.pause().stop();

		write.findViewById(R.id.addStudentBtn).performClick();
		Activity pick = host.follow();
		assertTrue(String.valueOf(pick), pick instanceof AddPerformanceStudentsActivity);
		GridView students = (GridView) pick.findViewById(R.id.gride);
		AppHost.waitFor("the class's students", () -> students.getAdapter().getCount() == 3);
		AppHost.clickItem(students, o -> ((Student) o).getName().equals("刘洋"));
		// Two taps pick two students; the picker keeps both.
		AppHost.clickItem(students, o -> ((Student) o).getName().equals("陈静"));
		// The picker's right button confirms the picks before the result is handed back.
		pick.findViewById(R.id.navNewRightBtn).performClick();
		Screens.returnResult(write, pick);
		// The writer joins the picked names with spaces; trim drops surrounding whitespace.
		assertEquals("刘洋 陈静", Screens.text(write, R.id.perfStudentName).trim());

		((EditText) write.findViewById(R.id.newPerfContentEdit)).setText("课堂积极");
		write.findViewById(R.id.navNewRightBtn).performClick();
		Screens.dialogButton("发送");
		// Idles 200 ms before each check, so a finish that follows the send reply has time to
		// happen.
		AppHost.waitFor("the note sent", () -> { AppHost.idleFor(Duration.ofMillis(200)); return write.isFinishing(); });

		// PERFORMANCEBROADCAST makes the list reload when it shows again
		behind.restart().resume();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.perforListView)).getRefreshableView();
		AppHost.waitFor("the new note", () -> Screens.row(rows, "课堂积极").contains("三年级(1)班"));
		// The list row shows the same two names run together, with no separator.
		assertTrue(Screens.row(rows, "课堂积极").contains("刘洋陈静"));
	}

	/** A parent's list (per/stulist) shows the child's notes, newest first, 20 a page; a pull-up adds the next page. */
	@Test
	public void parentReadsTheChildsNotesPageByPage() {
		// Twenty-two notes, two more than a page of 20, so the parent's list needs a second page.
		for (int n = 1; n <= 22; n++)
			Screens.post("per/exe", "userid=20160002&teachid=10301&sid=30160003&content=note" + n);
		NMainActivity main = host.login("p2003", "123456");
		StudentPerfActivity notes = (StudentPerfActivity) Screens.tile(host, main, "1005");
		PullToRefreshListView pull = (PullToRefreshListView) notes.findViewById(R.id.perforListView);
		ListView rows = pull.getRefreshableView();
		// Waits for at least 20 rows and keeps the count, so the later asserts can check that page
		// 1 held exactly 20.
		AppHost.waitFor("page 1", () -> Screens.count(rows) >= 20);
		int page1 = Screens.count(rows);
		assertTrue(Screens.row(rows, "数学").containsAll(Arrays.asList("数学", "李强")));

		// Calls the pull handler directly with PULL_FROM_END, which stands for a pull-up at the
		// list's end that asks for the next page.
		notes.onPullEvent(pull, PullToRefreshBase.State.PULL_TO_REFRESH, PullToRefreshBase.Mode.PULL_FROM_END);
		AppHost.waitFor("page 2", () -> Screens.count(rows) > page1);
		assertEquals(20, page1);
		// 20 rows from page 1 plus the 2 left over make 22.
		assertEquals(22, Screens.count(rows));
		// Both the first and the last posted note are listed, so neither page drops one.
		assertFalse(Screens.row(rows, "note1").isEmpty());
		assertFalse(Screens.row(rows, "note22").isEmpty());
	}
}
