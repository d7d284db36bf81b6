/*
 * Feeds hand-built colleague sync replies through ContactDataParser.teacherContactDataParse and
 * checks three things: the list it fills, the value it reports through the callback, and what
 * ContactPersistence stores for the logged-in user. The @Before method puts a User on the
 * application, and the persistence checks read rows back under that user's id. sync wraps rows
 * made by row into a reply with a given deldate and records the callback's value in result. The
 * list field lives for the whole test, so each later sync sees the rows left by the earlier ones.
 */
package com.dalvedor.fspackage.contacts;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.ContactDataParser;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How the colleague sync gives each contact its index letter and section (department). */
@RunWith(RobolectricTestRunner.class)
public class ContactIndexRulesTest {
	private ZBApplication app;
	private final List<Contacts_Teacher> list = new ArrayList<>();
	/**
	 * A one-element array lets the anonymous callback hand back its value, either the success
	 * Integer or the failure status; assertions read it only after sync returns.
	 */
	private final int[] result = { 0 };

	@Before
	public void user() {
		app = (ZBApplication) RuntimeEnvironment.getApplication();
		User u = new User();
		u.setUserid("20160001");
		u.setSchoolCode("1000");
		// The user id set here is the one the persistence queries below look up.
		app.Gloab_User = u;
	}

	/**
	 * deldate goes into the reply's result next to the rows. The second test shows that a newer
	 * deldate than the previous sync's makes the parser drop the old list instead of merging into
	 * it.
	 */
	private void sync(String deldate, String data) throws Exception {
		JSONObject json = new JSONObject("{msg:1,result:{timestamp:'2016-05-01 00:00:00',deldate:'" + deldate
				+ "',data:" + data + "}}");
		ContactDataParser.teacherContactDataParse(app, list, json, new DataParserComplete() {
			public void parserCompleteSuccess(Object o) {
				result[0] = (Integer) o;
			}

			public void parserCompleteFail(int status) {
				result[0] = status;
			}
		});
	}

	private static String row(String id, String name, String dept) {
		// Phone and email are always empty; only id, name and department change between cases.
		return "{id:'" + id + "',name:'" + name + "',dept:'" + dept + "',phone:'',email:''}";
	}

	@Test
	public void indexIsThePinyinInitialSectionIsTheDepartment() throws Exception {
		sync("1900-01-01", "[" + row("1", "王芳", "语文组") + "," + row("2", "amy", "") + "," + row("3", "3班老师", "数学组") + "]");
		// The parser reports 1 on success, and it does so even though one of the three rows was
		// rejected.
		assertEquals(1, result[0]);
		assertEquals(2, list.size()); // a name that starts with a digit is left out
		assertEquals("W", list.get(0).getIndex());
		assertEquals("A", list.get(1).getIndex());
		assertEquals("其它", list.get(1).getDepartment()); // no department: the section 其它
		assertEquals(2, ContactPersistence.selectAllTeacherConstact(app, "20160001").size());
	}

	@Test
	public void aLaterSyncReplacesByIdAndANewerDeleteDateStartsOver() throws Exception {
		sync("1900-01-01", "[" + row("1", "王芳", "语文组") + "," + row("2", "李强", "数学组") + "]");
		// Row id 2 comes back with another department, so it replaces the old row rather than
		// adding one, and the size stays 2.
		sync("1900-01-01", "[" + row("2", "李强", "英语组") + "]");
		assertEquals(2, list.size());
		assertEquals("英语组", list.get(1).getDepartment());
		// The later deldate empties both the list and the stored rows before the single new row is
		// added.
		sync("2016-06-01", "[" + row("3", "张敏", "英语组") + "]");
		assertEquals(1, list.size());
		assertEquals("张敏", list.get(0).getName());
		assertEquals(1, ContactPersistence.selectAllTeacherConstact(app, "20160001").size());
	}
}
