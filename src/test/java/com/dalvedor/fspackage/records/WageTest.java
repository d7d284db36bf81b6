package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.WageActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Salary slips — the newest month's detail, another month from the picker, every month under 更多. */
public class WageTest extends JobTest {

	@Test
	public void teacherReadsMonthsDetailsAndTheFullList() {
		NMainActivity main = host.login("t1001", "123456");
		Activity wage = Screens.tile(host, main, "1010");
		assertTrue(String.valueOf(wage), wage instanceof WageActivity);
		ListView rows = (ListView) wage.findViewById(R.id.detailswage_listview);
		// months newest first (WageComparator), the newest one's slip shown
		AppHost.waitFor("May's slip", () -> Screens.count(rows) == 5);
		assertEquals("2016年5月", Screens.text(wage, R.id.mothwagetext));
		assertEquals(Arrays.asList("实发工资", "4830.00"), Screens.rows(rows).get(4));

		// the picker: the four newest months and 更多
		wage.findViewById(R.id.loadwage).performClick();
		List<List<String>> picker = Screens.rows((ListView) org.robolectric.Shadows.shadowOf(
				org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup));
		assertEquals(Arrays.asList(Arrays.asList("2016年5月"), Arrays.asList("2016年4月"), Arrays.asList("2016年3月"),
				Arrays.asList("2016年2月"), Arrays.asList("更多")), picker);
		Screens.popupPick("2016年4月");
		AppHost.waitFor("April's slip", () -> Screens.row(rows, "实发工资").contains("4680.00"));
		assertEquals("2016年4月", Screens.text(wage, R.id.mothwagetext));

		// 更多: every month in a list; a pick shows its slip
		wage.findViewById(R.id.loadwage).performClick();
		Screens.popupPick("更多");
		assertEquals("更多工资", Screens.text(wage, R.id.mothwagetext));
		assertEquals(5, Screens.count(rows));
		AppHost.clickItem(rows, o -> "2016年1月".equals(((java.util.Map<?, ?>) o).get("content")));
		AppHost.waitFor("January's slip", () -> Screens.row(rows, "实发工资").contains("4580.00"));
		assertEquals("2016年1月", Screens.text(wage, R.id.mothwagetext));
	}
}
