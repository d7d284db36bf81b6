/*
 * Covers logging in and out through the screens. loginScreen launches the app and expects the
 * login screen; submit types an account and password and taps login. dialogAfter submits, waits
 * for a new dialog whose text contains "系统提示", returns that text and dismisses the dialog. A
 * teacher account gets user type 0 and a parent a non-zero type. Logging out online leads to
 * NewLoginActivity, while logging out with no active network leads to LoginActivity.
 */
package com.dalvedor.fspackage.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.LoginActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.ZBApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in (teacher and parent, and the checks and server codes), logging out online and offline. */
public class LoginTest extends JobTest {

	private Activity loginScreen() {
		host.launch();
		Activity login = host.follow();
		assertTrue(String.valueOf(login), login instanceof NewLoginActivity);
		return login;
	}

	private void submit(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.usernameEditText)).setText(account);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/** The text of the dialog the login screen shows for a server answer. */
	private String dialogAfter(Activity login, String account, String password) {
		// The dialog shown before submitting is remembered so that an earlier answer is not
		// mistaken for this one.
		Dialog before = ShadowDialog.getLatestDialog();
		submit(login, account, password);
		AppHost.waitFor("the answer for " + account, () -> ShadowDialog.getLatestDialog() != before
				&& text(ShadowDialog.getLatestDialog()).contains("系统提示"));
		String text = text(ShadowDialog.getLatestDialog());
		// Dismissing the dialog leaves the screen ready for the next submit.
		ShadowDialog.getLatestDialog().dismiss();
		return text;
	}

	private static String text(Dialog dialog) {
		// Joins every text in the dialog's window with single spaces, so a contains check can
		// match across views.
		return String.join(" ", AppHost.texts(dialog.getWindow().getDecorView()));
	}

	@Test
	public void teacherLogsInAndOutOnline() {
		NMainActivity main = host.login("t1001", "123456");
		// User type 0 marks the teacher account here, and the parent test below expects a non-zero
		// type.
		assertEquals(0, ((ZBApplication) main.getApplication()).getUser_2().getUserType());
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		AppHost.waitFor("logout", () -> host.follow() instanceof NewLoginActivity);
		assertTrue(main.isFinishing());
	}

	@Test
	public void parentLogsInAndOutOffline() {
		NMainActivity main = host.login("p2001", "123456");
		assertNotEquals(0, ((ZBApplication) main.getApplication()).getUser_2().getUserType());
		host.tab(main, R.id.userInfo);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network cleared, the device looks offline at the moment of logout.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		assertTrue(host.follow() instanceof LoginActivity);
	}

	@Test
	public void loginChecksTheNameAndShowsTheServerCodes() {
		Activity login = loginScreen();
		submit(login, "t10", "123456");
		AppHost.idleFor(java.time.Duration.ofMillis(100));
		// A three-character name is rejected on the screen itself, so the check reads the screen's
		// texts rather than a dialog.
		assertTrue(AppHost.texts(login).toString(), AppHost.texts(login).contains("登录名不能少于4位"));

		assertTrue(dialogAfter(login, "t1001", "654321").contains("密码错误"));          // 5
		assertTrue(dialogAfter(login, "x9999", "123456").contains("用户名不存在"));       // 4
		assertTrue(dialogAfter(login, "p2006", "123456").contains("学校不存在"));         // 3
		// After all three refusals, the login screen is still the current activity.
		assertSame(login, host.follow());
	}
}
