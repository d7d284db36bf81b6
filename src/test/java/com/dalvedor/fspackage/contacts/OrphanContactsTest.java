/*
 * Drives two contact screens started directly by intent on the JobTest host, using the static list
 * and intent helpers from AddressBookJobTest. The teacher flow first waits for the stored profile
 * rows, because the class button reads the class list from them. It then checks the colleague list
 * and its index bar, a row's popup card that dials, and the switch to the first class's students,
 * whose detail screen texts a parent. The parent flow lists the teachers and dials one through the
 * call dialog.
 */
package com.dalvedor.fspackage.contacts;

import static com.dalvedor.fspackage.contacts.AddressBookJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.StudentConstactDetailsActivity;
import com.dalvedor.fspackage.activity.StudentContactActivity;
import com.dalvedor.fspackage.activity.TeacherContactActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Contacts_Teacher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The older contact screens nothing routes to, launched through the manifest. */
public class OrphanContactsTest extends JobTest {

	@Test
	public void teacherContactScreenShowsColleaguesWithIndexBarThenClassStudents() {
		host.login("t1001", "123456");
		ZBApplication app = (ZBApplication) RuntimeEnvironment.getApplication();
		// the class list comes from the profile that the main screen stores
		AppHost.waitFor("the profile", () -> app.helper.rawQueryquery("select * from userinfo where userid=?",
				new String[] { "20160001" }).getCount() == 2);
		// Started only after the two profile rows exist, so the class button has classes to show.
		Activity screen = host.start(new Intent(app, TeacherContactActivity.class));
		// Four adapter items for three colleagues: the extra one is the search header at position
		// 0.
		AppHost.waitFor("colleagues", () -> count(screen, R.id.list) == 4);
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(Arrays.asList("李强", "王芳", "张敏"), names(list.getAdapter()));
		assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("L", "W"))); // a letter above each letter group

		// the index bar: touching Z selects the first Z row, below the search header
		View bar = screen.findViewById(R.id.sideBar);
		// The touch falls at 25.5/27 of the bar's height, the middle of the 26th of 27 equal
		// bands; the test expects that band to be Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
				bar.getHeight() * 25.5f / 27, 0));
		// The selection is made after the touch is handled, so looper time is advanced before
		// reading it.
		AppHost.idleFor(java.time.Duration.ofMillis(100));
		// Getting the Z colleague back shows the bar's letter was mapped past the header row to
		// the right position.
		assertEquals("张敏", ((Contacts_Teacher) list.getSelectedItem()).getName());

		// a row's card calls
		list.performItemClick(null, 2, 2);
		// The card is a PopupWindow, so it is found through the application's shadow, not the
		// activity's views.
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 2 is the second colleague, because position 0 is the header.
		assertEquals("王芳", ((TextView) card.findViewById(R.id.popusername)).getText().toString());
		card.findViewById(R.id.popCallBtn).performClick();
		assertStarted(Intent.ACTION_DIAL, "tel:13800000001");

		// the class button: the first class's students; a student's card texts a parent
		screen.findViewById(R.id.classBtn).performClick();
		// The student list has the same shape: three students plus the header.
		AppHost.waitFor("students", () -> count(screen, R.id.list) == 4);
		ListView students = (ListView) screen.findViewById(R.id.list);
		assertEquals(Arrays.asList("陈静", "刘洋", "赵磊"), names(students.getAdapter()));
		// Position 1 is the first student after the header; that student's parent is the one
		// checked below.
		students.performItemClick(null, 1, 1);
		Activity card2 = host.follow();
		assertTrue(card2 instanceof StudentConstactDetailsActivity);
		// Waits until exactly one parent row has been inflated, because the click below looks for
		// phoneLayout inside that row.
		AppHost.waitFor("the parents", () -> ((android.view.ViewGroup) card2.findViewById(R.id.listview_linear)).getChildCount() == 1);
		assertEquals("13900000012", text(card2, R.id.patriarchphone));
		card2.findViewById(R.id.listview_linear).findViewById(R.id.phoneLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bto1).performClick(); // 发送信息
		assertStarted(Intent.ACTION_SENDTO, "smsto:13900000012");
	}

	@Test
	public void studentContactScreenShowsTheTeachersAndCallsOne() {
		host.login("p2001", "123456");
		Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), StudentContactActivity.class));
		// Three items for three teachers: unlike the teacher screen, this list has no header row.
		AppHost.waitFor("teachers", () -> count(screen, R.id.contactsStudList) == 3);
		ListView list = (ListView) screen.findViewById(R.id.contactsStudList);
		assertEquals(Arrays.asList("李强", "王芳", "张敏"), names(list.getAdapter()));
		// The row view is built straight from the adapter, so its phone layout can be clicked
		// without the list being laid out.
		list.getAdapter().getView(1, null, list).findViewById(R.id.phoneLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick(); // 拨打电话
		assertStarted(Intent.ACTION_DIAL, "tel:13800000001");
	}
}
