/*
 * Tests the score screens under Robolectric through the tile "1003". A teacher account gets a
 * per-class list for one exam and switches class and exam through popup filters. A parent account
 * gets the child's exams for one term and switches terms; each exam is shown as a header row
 * followed by rows of subjects and scores.
 */
package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.StudentScoreActivity;
import com.dalvedor.fspackage.activity.TeacherScoreActivity;

import org.junit.Test;

import java.util.Arrays;

/** Exam scores — a teacher by class and exam, a parent by exam (subject details). */
public class ScoreTest extends JobTest {

	@Test
	public void teacherPicksClassAndExam() {
		NMainActivity main = host.login("t1001", "123456");
		Activity scores = Screens.tile(host, main, "1003");
		assertTrue(String.valueOf(scores), scores instanceof TeacherScoreActivity);
		ListView rows = (ListView) scores.findViewById(R.id.classScoreListView);
		// By default the screen shows class (1) and the first exam, which has three students.
		AppHost.waitFor("class (1), first exam", () -> Screens.count(rows) == 3);
		assertEquals("期末考试", Screens.text(scores, R.id.examfilter));
		assertEquals("三年级(1)班", Screens.text(scores, R.id.classfilter));
		// A row holds the student's name and one score, e.g. 275.
		assertEquals(Arrays.asList("刘洋", "275"), Screens.row(rows, "刘洋"));

		scores.findViewById(R.id.classfilter).performClick();
		// popupPick taps the matching entry in the newest popup window's list.
		Screens.popupPick("三年级(2)班");
		// The wait ends once a student of class (2) appears, which shows that the list reloaded
		// for that class.
		AppHost.waitFor("class (2)", () -> !Screens.row(rows, "孙悦").isEmpty());
		assertEquals(Arrays.asList("孙悦", "269"), Screens.row(rows, "孙悦"));

		scores.findViewById(R.id.examfilter).performClick();
		Screens.popupPick("期中考试");
		// After the switch to the mid-term, the same student's row shows 275 and class (2) lists
		// two students.
		AppHost.waitFor("the mid-term", () -> Screens.row(rows, "孙悦").contains("275"));
		assertEquals(2, Screens.count(rows));
	}

	@Test
	public void parentPicksATermAndSeesEachExamsSubjects() {
		NMainActivity main = host.login("p2001", "123456");
		Activity scores = Screens.tile(host, main, "1003");
		assertTrue(String.valueOf(scores), scores instanceof StudentScoreActivity);
		ListView rows = (ListView) scores.findViewById(R.id.scoreListView);
		// The first term is picked by default, so rows are awaited without any pick.
		AppHost.waitFor("the first term", () -> Screens.count(rows) > 0);
		assertEquals("2015-2016学年第一学期", Screens.text(scores, R.id.termfilter));
		// Rows come as the exam name, then up to two subject-and-score pairs per row: 语文 92 and 数学
		// 88 share a row, and 英语 95 follows alone.
		assertEquals(Arrays.asList(Arrays.asList("期末考试"), Arrays.asList("语文", "92", "数学", "88"), Arrays.asList("英语", "95")),
				Screens.rows(rows));

		scores.findViewById(R.id.termfilter).performClick();
		Screens.popupPick("2015-2016学年第二学期");
		// Waits for the mid-term header row, the sign that the term switch has reloaded the list.
		AppHost.waitFor("the second term", () -> Screens.rows(rows).contains(Arrays.asList("期中考试")));
		// only the picked term's exams
		assertEquals(Arrays.asList(Arrays.asList("期中考试"), Arrays.asList("语文", "94", "数学", "90"), Arrays.asList("英语", "93")),
				Screens.rows(rows));
	}
}
