/*
 * Drives the password screens through the test host: recovering a password by phone with an SMS
 * code, changing it from the user-info screen, and the validation messages both forms show. Each
 * test types into fields, clicks, and reads the screen's texts through says, which waits briefly
 * so a message shown after the click is still caught. The flows must run in order: the code has to
 * be read from the app's stored config before it can be typed, and a new password counts as
 * working only once a later login with it succeeds.
 */
package com.dalvedor.fspackage.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FindPasswordActivity;
import com.dalvedor.fspackage.activity.FindPasswordDeepActivity;
import com.dalvedor.fspackage.activity.FindPasswordUpdataPasswordActivity;
import com.dalvedor.fspackage.activity.GuideActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ConfigFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Find and reset password, change password, and the checks their screens make. */
public class PasswordJobTest extends JobTest {

	/**
	 * Sets the text of the EditText with that id; a missing view or one of another type fails with
	 * an exception rather than being skipped.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and returns whether the screen then shows the message. */
	private static boolean says(Activity a, int button, String message) {
		a.findViewById(button).performClick();
		// Gives the app 100 ms to show its message before the texts are read; without it a message
		// posted after the click would not yet be on screen.
		AppHost.idleFor(Duration.ofMillis(100));
		return AppHost.texts(a).contains(message);
	}

	/**
	 * Fills the change-password form in its field order: old password, new password, then the
	 * repeat.
	 */
	private static void fill(Activity change, String old, String pwd, String again) {
		type(change, R.id.old_password, old);
		type(change, R.id.new_password, pwd);
		type(change, R.id.new_password_ok, again);
	}

	@Test
	public void findsAndResetsPasswordByPhone() {
		host.launch();
		// Launching lands on the login screen, whose forget-password button starts the recovery.
		Activity login = host.follow();
		login.findViewById(R.id.forgetPwdBtn).performClick();
		FindPasswordActivity phone = (FindPasswordActivity) host.follow();
		type(phone, R.id.phoneEidttext, "13800000002");
		phone.findViewById(R.id.nextBto).performClick();
		// Polled, because the app moves to the code screen only after its phone check has
		// finished.
		AppHost.waitFor("the code screen", () -> host.follow() instanceof FindPasswordDeepActivity);
		FindPasswordDeepActivity code = (FindPasswordDeepActivity) host.current();
		ZBApplication app = (ZBApplication) code.getApplication();
		// The code the app received is kept in config under account 20160002 and key verifycode;
		// the test waits until that value is non-empty.
		AppHost.waitFor("the SMS", () -> !ConfigFileUtils.getConfigInfo(app, "20160002", "verifycode").isEmpty());
		String sms = ConfigFileUtils.getConfigInfo(app, "20160002", "verifycode");

		// A wrong code is built so it always differs from the real one: if the SMS is 000000 it
		// types 111111, otherwise 000000, so the wrong-code message must appear.
		type(code, R.id.verifyEdittext, sms.equals("000000") ? "111111" : "000000");
		assertTrue(says(code, R.id.nextBtn, "验证码输入不正确！"));
		type(code, R.id.verifyEdittext, sms);
		code.findViewById(R.id.nextBtn).performClick();
		FindPasswordUpdataPasswordActivity reset = (FindPasswordUpdataPasswordActivity) host.follow();

		type(reset, R.id.new_password, "abc123");
		type(reset, R.id.new_password_ok, "abc124");
		// Three invalid pairs in turn: repeats that differ (abc123 against abc124), abc12 at five
		// characters (under the six-character minimum), and abc 123, whose space is not a letter,
		// digit or underscore.
		assertTrue(says(reset, R.id.updatebto, "两次输入的新密码不一致"));
		type(reset, R.id.new_password, "abc12");
		type(reset, R.id.new_password_ok, "abc12");
		assertTrue(says(reset, R.id.updatebto, "密码长度不能少于6位"));
		type(reset, R.id.new_password, "abc 123");
		type(reset, R.id.new_password_ok, "abc 123");
		assertTrue(says(reset, R.id.updatebto, "密码只能由字母、数字和下划线组成"));

		// new_pw2 passes all three checks: it has seven characters, all letters, digits or an
		// underscore.
		type(reset, R.id.new_password, "new_pw2");
		type(reset, R.id.new_password_ok, "new_pw2");
		reset.findViewById(R.id.updatebto).performClick();
		AppHost.waitFor("the reset", () -> AppHost.texts(reset).contains("修改成功"));
		// The one-second idle lets the app leave the reset screen after its success text, so
		// follow returns the login screen.
		AppHost.idleFor(Duration.ofSeconds(1));
		Activity again = host.follow();
		assertTrue(String.valueOf(again), again instanceof NewLoginActivity);

		type(again, R.id.usernameEditText, "t1002");
		type(again, R.id.passwordEdit, "new_pw2");
		again.findViewById(R.id.loginBtn).performClick();
		// Either the main screen or the guide screen counts as a successful login.
		AppHost.waitFor("login with the new password", () -> host.follow() instanceof NMainActivity
				|| host.current() instanceof GuideActivity);
	}

	@Test
	public void changesPasswordFromUserInfo() {
		NMainActivity main = host.login("t1003", "123456");
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.head_relative).performClick();
		Activity info = host.follow();
		info.findViewById(R.id.update_pwd_layout).performClick();
		Activity change = host.follow();

		// The new pair is valid here, so only the wrong old password 654321 can cause the refusal.
		fill(change, "654321", "abc123_", "abc123_");
		assertTrue(says(change, R.id.updatebto, "原密码不正确"));
		fill(change, "123456", "abc123_", "abc123_");
		change.findViewById(R.id.updatebto).performClick();
		AppHost.waitFor("the change", () -> AppHost.texts(change).contains("修改成功"));
		AppHost.idleFor(Duration.ofSeconds(1));
		assertTrue(host.follow() instanceof NewLoginActivity);

		Activity again = host.current();
		type(again, R.id.usernameEditText, "t1003");
		type(again, R.id.passwordEdit, "abc123_");
		again.findViewById(R.id.loginBtn).performClick();
		// Any screen other than login after the click counts as a successful login with the
		// changed password.
		AppHost.waitFor("login with the new password", () -> !(host.follow() instanceof NewLoginActivity));
	}

	@Test
	public void passwordChecks() throws Exception {
		// the phone number of the find-password screen
		AppHost first = new AppHost();
		first.launch();
		first.follow().findViewById(R.id.forgetPwdBtn).performClick();
		FindPasswordActivity phone = (FindPasswordActivity) first.follow();
		// An empty number is refused first, then 12345678901, which has eleven digits but fails
		// the format check.
		assertTrue(says(phone, R.id.nextBto, "请填写电话号码！"));
		type(phone, R.id.phoneEidttext, "12345678901");
		assertTrue(says(phone, R.id.nextBto, "电话格式不对请重新输入！"));
		EditText number = (EditText) phone.findViewById(R.id.phoneEidttext);
		// The field is filled with eleven digits and a twelfth is inserted at the end; the text
		// stays 13700000000 and the length-limit message shows, so input is capped at eleven
		// characters.
		number.setText("13700000000");
		number.setSelection(11);
		number.getText().insert(11, "1");
		assertEquals("13700000000", number.getText().toString());
		assertTrue(AppHost.texts(phone).contains("手机号码长度达到上限！"));
		phone.findViewById(R.id.nextBto).performClick();
		// 13700000000 passes the format check but belongs to no account; the reply is shown in a
		// dialog, so its texts are read from the dialog's decor view.
		AppHost.waitFor("unknown number", () -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号码未绑定任何账号"));
		ShadowDialog.getLatestDialog().dismiss();

		// the change-password screen, and a password changed on another device
		NMainActivity main = host.login("p2004", "123456");
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.head_relative).performClick();
		host.follow().findViewById(R.id.update_pwd_layout).performClick();
		Activity change = host.follow();
		// With every field empty the form asks for complete input before any other check.
		assertTrue(says(change, R.id.updatebto, "请填写完整的内容"));
		fill(change, "123456", "abc12", "abc12");
		assertTrue(says(change, R.id.updatebto, "密码长度不能少于6位"));
		fill(change, "123456", "abc 123", "abc 123");
		assertTrue(says(change, R.id.updatebto, "密码只能由字母、数字和下划线组成"));
		fill(change, "123456", "abc123", "abc124");
		assertTrue(says(change, R.id.updatebto, "两次输入的新密码不一致"));
		// Another client changes the password of user 30160004 on the server, sending the MD5 of
		// the old and new passwords; the form below still submits 123456 as the old one.
		OtherDevice.get("/updatepwd?userid=30160004&opwd=" + OtherDevice.md5("123456") + "&npwd=" + OtherDevice.md5("elsewhere1"));
		fill(change, "123456", "abc123", "abc123");
		change.findViewById(R.id.updatebto).performClick();
		// The server now refuses 123456, so the old-password message appears.
		AppHost.waitFor("refused", () -> AppHost.texts(change).contains("原密码不正确"));
		// After the refusal the same change screen stays current, so no new screen was started.
		assertSame(change, host.follow());
	}
}
