/*
 * Tests end-of-term comments under Robolectric through the tile "1006". A teacher account opens
 * the comment list and writes a comment: the new-comment screen picks students in a picker whose
 * result is handed back with Screens.returnResult, then it sends and finishes. The list screen is
 * paused and stopped by hand while the writer is on top, and it is resumed afterwards to show the
 * reload. A parent account reads its child's comments after one is seeded by a direct POST.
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
import com.dalvedor.fspackage.activity.AddCommentStudentsActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewCommentActivity;
import com.dalvedor.fspackage.activity.StudentCommentActivity;
import com.dalvedor.fspackage.activity.TeacherCommentActivity;
import com.dalvedor.fspackage.entity.Student;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** End-of-term comments — a teacher writes one (commented students are marked); a parent reads them. */
public class CommentTest extends JobTest {

	/**
	 * Covers picking, keeping a pick across a backed-out picker, sending, the list reload, and the
	 * mark a commented student then carries.
	 */
	@Test
	public void teacherCommentsOnAStudentWhoIsThenMarked() {
		NMainActivity main = host.login("t1001", "123456");
		Activity list = Screens.tile(host, main, "1006");
		assertTrue(String.valueOf(list), list instanceof TeacherCommentActivity);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.teaCommentListView)).getRefreshableView();
		// A comment seeded for another student must be listed before a new one is written.
		AppHost.waitFor("the seeded comment", () -> !Screens.row(rows, "陈静").isEmpty());

		list.findViewById(R.id.navRightBtn).performClick();
		Activity write = host.follow();
		assertTrue(String.valueOf(write), write instanceof NewCommentActivity);
		// The list stays created under the host while the writer is on top, so it is paused and
		// stopped here as Android would do to a covered screen; restart and resume later replay
		// its return.
		ActivityController<? extends Activity> behind = Screens.controller(host, list);
		behind.pause().stop();

		Activity pick = pickStudents(write);
		GridView students = (GridView) pick.findViewById(R.id.gride);
		// Before any comment, the student's cell shows only the name, with no 已评 mark.
		assertEquals(Arrays.asList("刘洋"), Screens.row(students, "刘洋"));
		AppHost.clickItem(students, o -> ((Student) o).getName().equals("刘洋"));
		// The picker does not hand its result back by itself here; returnResult delivers its
		// result code and intent to the writer's onActivityResult.
		Screens.returnResult(write, pick);
		assertEquals("刘洋", Screens.text(write, R.id.studentsName));
		Activity reopened = pickStudents(write); // left with back: 刘洋 stays the one shown and sent to
		// The left button leaves the picker without choosing anyone again.
		reopened.findViewById(R.id.navNewLeftBtn).performClick();
		Screens.returnResult(write, reopened);
		assertEquals("刘洋", Screens.text(write, R.id.studentsName));

		((EditText) write.findViewById(R.id.newCommentContentEdit)).setText("认真负责，乐于助人。");
		write.findViewById(R.id.navNewRightBtn).performClick();
		// Sending goes through a confirmation dialog, and its 发送 button is tapped by its text.
		Screens.dialogButton("发送");
		// Each check idles for 200 ms first, so a finish that follows the reply has time to
		// happen.
		AppHost.waitFor("the comment sent", () -> { AppHost.idleFor(Duration.ofMillis(200)); return write.isFinishing(); });

		// COMMENTBROADCAST makes the list reload when it shows again
		behind.restart().resume();
		// The reloaded row must show the content, the class and the student together.
		AppHost.waitFor("the new comment", () -> Screens.row(rows, "认真负责，乐于助人。").containsAll(Arrays.asList("三年级(1)班", "刘洋")));
		// Index 1 is the first data row, because Screens.rows counts the list's header as row 0;
		// the new comment therefore comes first.
		assertTrue(Screens.rows(rows).toString(), Screens.rows(rows).get(1).contains("认真负责，乐于助人。"));

		// picked again: 刘洋 is marked and cannot be taken twice this term
		list.findViewById(R.id.navRightBtn).performClick();
		Activity again = pickStudents(host.follow());
		GridView marked = (GridView) again.findViewById(R.id.gride);
		// A student with a comment this term shows 已评 in the picker.
		AppHost.waitFor("the mark", () -> Screens.row(marked, "刘洋").contains("已评"));
		AppHost.clickItem(marked, o -> ((Student) o).getName().equals("刘洋"));
		// Tapping a marked student leaves the picker open, so that student cannot be picked a
		// second time.
		assertFalse(again.isFinishing());
	}

	/** comment/slist for the parent's child, newest first (StudentCommentDateComparator). */
	@Test
	public void parentReadsTheChildsCommentsNewestFirst() {
		// Seeds a second comment for the child before the parent logs in, so the first load lists
		// both.
		Screens.post("comment/exe", "userid=20160001&tid=10301&sid=30160002&content=" + "本学期进步很大。");
		NMainActivity main = host.login("p2002", "123456");
		Activity comments = Screens.tile(host, main, "1006");
		assertTrue(String.valueOf(comments), comments instanceof StudentCommentActivity);
		ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.stucommentListView)).getRefreshableView();
		// Screens.count skips the pull-to-refresh header and footer, so 2 means two comments.
		AppHost.waitFor("the comments", () -> Screens.count(rows) == 2);
		// Rows 1 and 2 are the two data rows after the header row 0; the second-term comment must
		// come before the first-term one.
		List<String> first = Screens.rows(rows).get(1), second = Screens.rows(rows).get(2);
		assertTrue(first.toString(), first.containsAll(Arrays.asList("2015-2016学年第二学期", "王芳", "本学期进步很大。")));
		assertTrue(second.toString(), second.contains("2015-2016学年第一学期"));
	}

	/**
	 * Opens the student picker from the writer's add button and waits until the class's three
	 * students are listed; it is used both for a first pick and for a reopened one.
	 */
	private Activity pickStudents(Activity write) {
		write.findViewById(R.id.addStusBtu).performClick();
		Activity pick = host.follow();
		assertTrue(String.valueOf(pick), pick instanceof AddCommentStudentsActivity);
		GridView students = (GridView) pick.findViewById(R.id.gride);
		AppHost.waitFor("the class's students", () -> students.getAdapter().getCount() == 3);
		return pick;
	}
}
