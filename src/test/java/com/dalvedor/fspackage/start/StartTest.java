/*
 * Checks where a launch lands. A fresh AppHost with nothing saved reaches NewLoginActivity. After
 * host.login, a second launch goes straight to NMainActivity, which loads account t1001's profile
 * and shows the expected fragment for each of its five tabs. When both the saved user file and the
 * in-memory user are cleared, a new launch falls back to the login screen.
 */
package com.dalvedor.fspackage.start;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.fragment.DouXinFragment;
import com.dalvedor.fspackage.fragment.NUserInfoFragment;
import com.dalvedor.fspackage.fragment.SchoolFragment;
import com.dalvedor.fspackage.fragment.StudyZoneFragment;
import com.dalvedor.fspackage.fragment.SunshineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: first run to the login screen; a saved user straight to the main screen and its tabs. */
public class StartTest extends JobTest {

	@Test
	public void firstRunGoesToLoginAndSavedUserStraightToMainScreen() {
		// A separate AppHost launches before any login has saved a user.
		AppHost first = new AppHost();
		first.launch();
		Activity login = first.follow();
		assertTrue(String.valueOf(login), login instanceof NewLoginActivity);

		host.login("t1001", "123456");

		// the app starts again with the saved user: no login screen, the main screen logs in again
		AppHost again = new AppHost();
		again.launch();
		Activity next = again.follow();
		// The main screen opens without passing through the login screen, relying on what the
		// earlier login saved.
		assertTrue(String.valueOf(next), next instanceof NMainActivity);
		NMainActivity main = (NMainActivity) next;
		ZBApplication app = (ZBApplication) main.getApplication();
		// Waits until the main screen has reloaded the profile, with the expected name and userid.
		AppHost.waitFor("the profile", () -> app.getUser_2() != null && "王芳".equals(app.getUser_2().getUsername()));
		assertEquals("20160001", app.getUser_2().getUserid());

		// tabs and fragments are parallel arrays: each tab at index i must show the fragment class
		// at the same index.
		int[] tabs = {R.id.schoolInfo, R.id.douxin, R.id.sunshineschool, R.id.interactive, R.id.userInfo};
		Class<?>[] fragments = {SchoolFragment.class, DouXinFragment.class, SunshineFragment.class,
				StudyZoneFragment.class, NUserInfoFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			again.tab(main, tabs[i]);
			// Whatever occupies realtabcontent after each tap is the fragment being checked.
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			assertTrue("tab " + i + ": " + shown, fragments[i].isInstance(shown));
		}
	}

	@Test
	public void aSavedLoginWithoutItsUserFileGoesToLogin() {
		host.login("t1001", "123456");
		ZBApplication app = (ZBApplication) RuntimeEnvironment.getApplication();
		// The in-memory user is cleared too, so the next launch can only go by the saved file.
		app.Gloab_User = null;
		// deleteFile returns true only if the file existed, so this line also proves that the
		// login wrote it.
		assertTrue(app.deleteFile("user_info.dat"));

		AppHost again = new AppHost();
		again.launch();
		Activity next = again.follow();
		assertTrue(String.valueOf(next), next instanceof NewLoginActivity);
	}
}
