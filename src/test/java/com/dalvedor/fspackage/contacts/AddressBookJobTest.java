/*
 * Logs in as a teacher or as a parent and opens the address book through the main screen's
 * contacts list. The tests then check which contacts each list shows and in what order, and that
 * the detail screens hand Android the right intent to dial, text or open a chat. segment switches
 * between the action bar's radio tabs. count, names and groups read the adapters directly.
 * clickChild expands a section before clicking into it. nextStarted pops the next intent
 * Robolectric recorded, so assertStarted and assertChat each use up one started intent, in the
 * order the clicks produced them.
 */
package com.dalvedor.fspackage.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.chat.activity.StudentAddressBookActivity;
import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.TeacherAddressBookActivity;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.entity.Student;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The address books from tab 1, 联系人, row 2 (通讯录). */
public class AddressBookJobTest extends JobTest {

	@Test
	public void teacherSeesColleaguesAndClassStudentsAndReachesThem() {
		Activity book = openAddressBook("t1001");
		assertTrue(book instanceof TeacherAddressBookActivity);
		ExpandableListView colleagues = (ExpandableListView) book.findViewById(R.id.list);
		// The adapter fills in after the screen opens, so the test waits for exactly three
		// sections before reading them.
		AppHost.waitFor("colleagues", () -> colleagues.getExpandableListAdapter().getGroupCount() == 3);
		// one section per department, departments in pinyin order (SHU, YI, YU)
		assertEquals(Arrays.asList("数学组", "英语组", "语文组"), groups(colleagues.getExpandableListAdapter()));

		// This is the first colleague of the first section, the maths group.
		clickChild(colleagues, 0, 0);
		Activity details = host.follow();
		assertTrue(details instanceof ContactDetalisActivity);
		assertEquals("李强", text(details, R.id.name_text));
		assertEquals("数学组", text(details, R.id.depar_text));
		details.findViewById(R.id.phone_img).performClick();
		assertStarted(Intent.ACTION_DIAL, "tel:13800000002");
		details.findViewById(R.id.sms_img).performClick();
		assertStarted(Intent.ACTION_SENDTO, "smsto:13800000002");
		details.findViewById(R.id.msg_img).performClick();
		assertChat("20160002@127.0.0.1", "李强");
		// The details screen is finished so that the next follow and the tab switch act on the
		// address book again.
		details.finish();

		// the class tab: a tab per class taught, the students of the first in pinyin order
		segment(book, R.id.classRadioBtn);
		// count returns -1 while the list or its adapter is missing, so the wait keeps polling
		// until three students are shown.
		AppHost.waitFor("students", () -> count(book, R.id.studentListView) == 3);
		ListView students = (ListView) book.findViewById(R.id.studentListView);
		assertEquals(Arrays.asList("陈静", "刘洋", "赵磊"), names(students.getAdapter()));
		// Position 1 is the second student in pinyin order.
		students.performItemClick(null, 1, 1);
		Activity student = host.follow();
		assertEquals("刘洋", text(student, R.id.name_text));
		// The phone number is loaded after the name, so the test waits for it instead of reading
		// it at once.
		AppHost.waitFor("the student's phone", () -> "13900000001".equals(text(student, R.id.phone_text)));
		student.findViewById(R.id.phone_img).performClick();
		assertStarted(Intent.ACTION_DIAL, "tel:13900000001");
		student.findViewById(R.id.msg_img).performClick();
		assertChat("30160001@127.0.0.1", "刘洋");
	}

	@Test
	public void parentSeesTeachersAndClassmatesAndChatsWithAClassmate() {
		Activity book = openAddressBook("p2001");
		assertTrue(book instanceof StudentAddressBookActivity);
		AppHost.waitFor("teachers", () -> count(book, R.id.addressListview) == 3);
		ListView teachers = (ListView) book.findViewById(R.id.addressListview);
		assertEquals(Arrays.asList("李强", "王芳", "张敏"), names(teachers.getAdapter()));
		teachers.performItemClick(null, 1, 1);
		Activity details = host.follow();
		assertEquals("王芳", text(details, R.id.name_text));
		// For a parent, the department line shows the teacher's role and subject together,
		// separated by a space.
		assertEquals("班主任 语文老师", text(details, R.id.depar_text));
		details.findViewById(R.id.phone_img).performClick();
		assertStarted(Intent.ACTION_DIAL, "tel:13800000001");
		details.finish();

		// classmates: the class from the profile, without the user himself (刘洋)
		segment(book, R.id.classRadioBtn);
		AppHost.waitFor("classmates", () -> count(book, R.id.studentListView) == 2);
		ListView classmates = (ListView) book.findViewById(R.id.studentListView);
		assertEquals(Arrays.asList("陈静", "赵磊"), names(classmates.getAdapter()));
		// Clicking a classmate opens the chat directly, with no detail screen in between.
		classmates.performItemClick(null, 1, 1);
		assertChat("30160003@127.0.0.1", "赵磊");
	}

	private Activity openAddressBook(String account) {
		// Each account logs in with the same password, then switches to the contacts tab.
		NMainActivity main = host.login(account, "123456");
		host.tab(main, R.id.douxin);
		ListView contacts = (ListView) main.findViewById(R.id.dxContactListview);
		contacts.performItemClick(null, 2, 2); // under the search header: 群组, then 通讯录
		return host.follow();
	}

	private static void segment(Activity book, int radio) {
		((ActionBarActivity) book).getSupportActionBar().getCustomView().findViewById(radio).performClick();
	}

	/**
	 * The result is -1, not 0, when there is no list or adapter yet, so a list still being built
	 * is not mistaken for an empty one.
	 */
	static int count(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickChild(ExpandableListView list, int group, int child) {
		// The group is expanded first because flat positions only count visible rows. For example,
		// with group 0 expanded, child 0 sits at flat position 1, right below the group row at 0.
		list.expandGroup(group);
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, pos, child);
	}

	static List<String> groups(ExpandableListAdapter adapter) {
		List<String> out = new ArrayList<>();
		// A group's label is whatever its object turns into through String.valueOf.
		for (int i = 0; i < adapter.getGroupCount(); i++) out.add(String.valueOf(adapter.getGroup(i)));
		return out;
	}

	/** The names of a contact list's rows (header rows left out). */
	static List<String> names(ListAdapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows that are neither teachers nor students, such as section headers, add nothing,
			// so only real contacts are compared.
			Object o = adapter.getItem(i);
			if (o instanceof Contacts_Teacher) out.add(((Contacts_Teacher) o).getName());
			if (o instanceof Student) out.add(((Student) o).getName());
		}
		return out;
	}

	static Intent nextStarted() {
		// Each call removes the intent it returns, so repeated calls walk through the started
		// activities in order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/** What Android is handed for a call or an SMS. */
	static void assertStarted(String action, String uri) {
		Intent next = nextStarted();
		assertEquals(action, next.getAction());
		assertEquals(uri, next.getDataString());
	}

	static void assertChat(String user, String name) {
		Intent next = nextStarted();
		// The chat must target ChatWindowActivity and carry the peer's JID, a one-to-one chat type
		// and the display name as extras.
		assertEquals(ChatWindowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user, next.getStringExtra("User"));
		assertEquals("chat", next.getStringExtra("chattype"));
		assertEquals(name, next.getStringExtra("Username"));
	}
}
