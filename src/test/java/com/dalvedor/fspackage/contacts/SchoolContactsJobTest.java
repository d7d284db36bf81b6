/*
 * Logs in as a teacher or a parent, opens the function grid's tile with code 1013 and checks the
 * contact screen each role gets. openTile switches to the school tab, waits for the grid adapter
 * to fill, clicks the tile whose map carries that code and follows the activity it starts. The
 * teacher gets an expandable list of department sections followed by class sections; each child
 * row offers a two-item call or text dialog, which pick checks. The parent gets a flat teacher
 * list whose rows open a detail screen with an SMS button.
 */
package com.dalvedor.fspackage.contacts;

import static com.dalvedor.fspackage.contacts.AddressBookJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ContactsActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.StudentContactsActivity;
import com.dalvedor.fspackage.entity.SectionEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The function grid's 通讯录 tile (code 1013). */
public class SchoolContactsJobTest extends JobTest {

	@Test
	public void teacherSeesDepartmentsThenClassesAndCallsOrTextsFromARow() {
		Activity contacts = openTile("t1001");
		assertTrue(contacts instanceof ContactsActivity);
		ExpandableListView tree = (ExpandableListView) contacts.findViewById(R.id.contact_expand_listview);
		ExpandableListAdapter sections = tree.getExpandableListAdapter();
		// Five groups: three departments followed by two classes.
		AppHost.waitFor("departments and classes", () -> sections.getGroupCount() == 5);
		// departments by their number, then the classes by theirs
		assertEquals(Arrays.asList("语文组", "数学组", "英语组", "三年级(1)班", "三年级(2)班"), sectionNames(sections));
		// Group 3, the first class, holds three students.
		assertEquals(3, sections.getChildrenCount(3));

		// Group 0, child 0 is the first department's teacher; item 0 of the dialog dials.
		clickChild(tree, 0, 0); // 王芳
		pick(0); // 拨打电话
		assertStarted(Intent.ACTION_DIAL, "tel:13800000001");
		// Group 3 is the first class; texting from a student's row goes to the number asserted
		// below.
		clickChild(tree, 3, 0); // 刘洋
		pick(1); // 发送短信
		assertStarted(Intent.ACTION_SENDTO, "smsto:13900000001");
	}

	@Test
	public void parentSeesTheChildsTeachersAndTextsOne() {
		Activity contacts = openTile("p2001");
		assertTrue(contacts instanceof StudentContactsActivity);
		// Three rows for three teachers, with no header in this list.
		AppHost.waitFor("teachers", () -> count(contacts, R.id.addressListview) == 3);
		ListView teachers = (ListView) contacts.findViewById(R.id.addressListview);
		assertEquals(Arrays.asList("李强", "王芳", "张敏"), names(teachers.getAdapter()));
		// Position 2 is the third teacher, and the detail screen shows that teacher's subject
		// role.
		teachers.performItemClick(null, 2, 2);
		Activity details = host.follow();
		assertTrue(details instanceof ContactDetalisActivity);
		assertEquals("英语老师", text(details, R.id.depar_text));
		details.findViewById(R.id.sms_img).performClick();
		assertStarted(Intent.ACTION_SENDTO, "smsto:13800000003");
	}

	private Activity openTile(String account) {
		NMainActivity main = host.login(account, "123456");
		host.tab(main, R.id.sunshineschool);
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		// The tiles arrive asynchronously, so the grid is searched only once its adapter has
		// items.
		AppHost.waitFor("tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Grid items are maps, so the tile is chosen by its code entry rather than by its
		// position.
		AppHost.clickItem(grid, o -> "1013".equals(((Map<?, ?>) o).get("code")));
		return host.follow();
	}

	private static List<String> sectionNames(ExpandableListAdapter adapter) {
		List<String> out = new ArrayList<>();
		// Every group is cast to SectionEntity; any other group type would fail here.
		for (int i = 0; i < adapter.getGroupCount(); i++) out.add(((SectionEntity) adapter.getGroup(i)).getSectionName());
		return out;
	}

	private static void pick(int item) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog's items and their order are asserted before clicking, so an index passed by a
		// caller always means the same action.
		assertEquals(Arrays.asList("拨打电话", "发送短信"), Arrays.asList(dialog.getItems()));
		dialog.clickOnItem(item);
	}
}
