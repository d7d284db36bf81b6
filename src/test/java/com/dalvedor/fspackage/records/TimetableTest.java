package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.TimeTableActivity;
import com.dalvedor.fspackage.activity.TodayTimeTableActivity;
import com.dalvedor.fspackage.customui.CHScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The week grid (teacher and parent), a teacher's cell, today's lessons; the grid's sections and days. */
public class TimetableTest extends JobTest {

	/** Class (1)'s subjects by weekday, Monday first, as seeded. */
	private static final String[] CLASS_1 = {"语文,数学,英语,语文,数学,英语", "数学,语文,语文,英语,数学,语文",
			"英语,数学,语文,数学,语文,英语", "语文,英语,数学,语文,英语,数学", "数学,语文,英语,数学,语文,语文", "语文,数学", "语文,英语"};

	@Test
	public void teacherSeesTheWeekAndACellsClass() {
		NMainActivity main = host.login("t1001", "123456");
		Activity week = Screens.tile(host, main, "1009");
		assertTrue(String.valueOf(week), week instanceof TimeTableActivity);
		ListView rows = (ListView) week.findViewById(R.id.scroll_list);
		AppHost.waitFor("the week", () -> Screens.rows(rows).get(0).size() > 1);
		// section 1 of the week: class (1) Mon, Thu, Sat, Sun; class (2) Tue, Fri
		assertEquals(Arrays.asList("1", "语文", "语文", "语文", "语文", "语文", "语文"), Screens.rows(rows).get(0));
		assertTrue(AppHost.texts(week).containsAll(Arrays.asList("周六", "周日")));
		// the rows on screen were first drawn for five days: their weekend cells show once the week holds them
		AppHost.idleFor(Duration.ofMillis(200));
		assertEquals(Screens.rows(rows).get(0), AppHost.texts(rows.getChildAt(0)));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_data2).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Arrays.asList("三年级(2)班"), AppHost.texts(pop.getContentView()));
	}

	@Test
	public void parentSeesTheClassesWeekAndTodaysLessons() {
		host.login("p2001", "123456");
		Activity week = host.start(new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class));
		ListView rows = (ListView) week.findViewById(R.id.scroll_list);
		AppHost.waitFor("the week", () -> Screens.rows(rows).get(0).size() > 1);
		assertEquals(Arrays.asList("2", "数学", "语文", "数学", "英语", "语文", "数学", "英语"), Screens.rows(rows).get(1));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_data1).performClick();
		assertNull("no popup for a parent", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// today's lessons (TodayTimeTableActivity: only a teacher's attendance screen starts it)
		Activity today = host.start(new Intent(RuntimeEnvironment.getApplication(), TodayTimeTableActivity.class));
		ListView lessons = (ListView) today.findViewById(R.id.todayTBListView);
		AppHost.waitFor("today's lessons", () -> lessons.getAdapter().getCount() > 0);
		int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		List<String> subjects = Arrays.asList(CLASS_1[day].split(","));
		for (int s = 0; s < subjects.size(); s++)
			assertEquals(Arrays.asList(String.valueOf(s + 1), subjects.get(s)), Screens.rows(lessons).get(s));
	}

	/** maxDay and maxSection grow with the data: a Saturday lesson in section 8 gives 8 rows of 6 days. */
	@Test
	public void gridGrowsToTheDaysAndSectionsItHolds() throws Exception {
		host.login("p2004", "123456");
		TimeTableActivity week = host.start(new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class));
		ListView rows = (ListView) week.findViewById(R.id.scroll_list);
		AppHost.waitFor("the week", () -> Screens.rows(rows).get(0).size() > 1);
		assertEquals(7, Screens.count(rows));
		assertEquals(View.GONE, week.findViewById(R.id.headSix).getVisibility());

		week.onResponseResult(new JSONObject("{\"msg\":1,\"result\":{\"date\":\"2016-03-01 08:00:00\",\"data\":["
				+ "{\"section\":1,\"day\":1,\"name\":\"t\",\"subject\":\"美术\"},{\"section\":8,\"day\":6,\"name\":\"t\",\"subject\":\"书法\"}]}}"));
		assertEquals(8, Screens.count(rows));
		assertEquals(View.GONE, week.findViewById(R.id.headSeven).getVisibility());
		View eighth = rows.getAdapter().getView(7, null, rows);
		assertEquals(View.VISIBLE, eighth.findViewById(R.id.item_data6).getVisibility());
		assertEquals(View.GONE, eighth.findViewById(R.id.item_data7).getVisibility());
		// the new reply replaced the grid: only its two lessons are left
		assertEquals(Arrays.asList("1", "美术"), Screens.rows(rows).get(0));
		assertEquals(Arrays.asList("8", "书法"), AppHost.texts(eighth));
	}

	/** A row flung sideways keeps scrolling, and the header and the other rows follow it. */
	@Test
	public void aFlungRowCarriesTheOthersAlong() {
		host.login("t1001", "123456");
		Activity week = host.start(new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class));
		ListView rows = (ListView) week.findViewById(R.id.scroll_list);
		AppHost.waitFor("the week", () -> rows.getChildCount() > 2 && AppHost.texts(rows.getChildAt(0)).size() > 1);
		CHScrollView row = (CHScrollView) rows.getChildAt(2).findViewById(R.id.item_scroll);
		CHScrollView head = (CHScrollView) week.findViewById(R.id.item_scroll_title);
		int end = row.getChildAt(0).getWidth() - row.getWidth();
		assertTrue(end > 0);

		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.fling(1500);
		for (int frame = 0; frame < 30; frame++) { // what drawing does each frame
			AppHost.idleFor(Duration.ofMillis(8));
			row.computeScroll();
			head.computeScroll();
		}
		assertEquals(end, row.getScrollX());
		assertEquals(end, ((CHScrollView) rows.getChildAt(0).findViewById(R.id.item_scroll)).getScrollX());
		assertTrue(head.getScrollX() > 0);
	}
}
