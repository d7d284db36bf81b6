/*
 * Works with linked accounts through the UI against the school server. The personal-centre tab
 * opens the bind list, the function tab's action-bar button opens a popup of linked accounts to
 * switch to, and a separate screen binds a phone number with an SMS code. One test links t1001 to
 * p2001, switches, and unlinks from the parent's side. Another links through OtherDevice and then
 * changes that account's password, so the switch must ask for it again. The helpers read adapter
 * items: BindUser rows in bind lists, and maps keyed title or name in the grid and popup.
 */
package com.dalvedor.fspackage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BindNumberActivity;
import com.dalvedor.fspackage.activity.BindPhoneActivity;
import com.dalvedor.fspackage.activity.BindUserActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.VerifyBindPasswordActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.utils.ConfigFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Linking a second account, switching to it from the function grid, unlinking; binding a mobile number. */
public class LinkedAccountsJobTest extends JobTest {

	/**
	 * Casts each item to BindUser, so it fits only bind lists; the add row appears among them with
	 * its label as the username.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((BindUser) list.getAdapter().getItem(i)).getUsername());
		return out;
	}

	/**
	 * Takes the title key of each grid item; String.valueOf turns a missing key into the text null
	 * rather than failing.
	 */
	private static List<String> tiles(NMainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("title")));
		return out;
	}

	/**
	 * The personal-centre rows load over the network, so it waits for any row, then clicks the one
	 * starting with the bind-account label and follows into its screen.
	 */
	private BindUserActivity bindList(NMainActivity main) {
		host.tab(main, R.id.userInfo);
		ListView rows = (ListView) main.findViewById(R.id.bind_listview);
		AppHost.waitFor("the bind row", () -> rows.getAdapter().getCount() > 0);
		AppHost.clickItem(rows, row -> String.valueOf(row).startsWith("绑定账号"));
		return (BindUserActivity) host.follow();
	}

	/**
	 * Fills the bind form and waits until the screen shows the expected answer; the answer also
	 * names the wait if it times out.
	 */
	private static void bind(BindNumberActivity add, String account, String password, String answer) {
		((EditText) add.findViewById(R.id.bindnumber)).setText(account);
		((EditText) add.findViewById(R.id.bindpwd)).setText(password);
		add.findViewById(R.id.bindBtn).performClick();
		AppHost.waitFor(answer, () -> AppHost.texts(add).contains(answer));
	}

	@Test
	public void bindSwitchAndUnbind() {
		// Binding is tried first with the logged-in account itself, which must be refused, then
		// with p2001, which must succeed.
		NMainActivity main = host.login("t1001", "123456");
		ZBApplication app = (ZBApplication) main.getApplication();
		BindUserActivity binds = bindList(main);
		ListView list = (ListView) binds.findViewById(R.id.bind_list);
		AppHost.clickItem(list, row -> "添加绑定账号".equals(((BindUser) row).getUsername()));
		BindNumberActivity add = (BindNumberActivity) host.follow();
		bind(add, "t1001", "123456", "不能绑定本账号");
		bind(add, "p2001", "123456", "绑定用户成功");
		// A second of clock lets the add screen finish after its success message.
		AppHost.idleFor(Duration.ofSeconds(1));
		assertTrue(add.isFinishing());
		AppHost.waitFor("listed", () -> names(list).contains("刘洋"));
		// Finishing the bind list lets current() fall back to the main screen.
		binds.finish();

		host.tab(main, R.id.sunshineschool);
		AppHost.waitFor("the grid", () -> tiles(main).contains("工资条"));
		// The switch button sits in the action bar's custom view and shows only while a link
		// exists, as the end of the test confirms.
		View switchButton = main.getSupportActionBar().getCustomView().findViewById(R.id.bindingImageButton);
		assertEquals(View.VISIBLE, switchButton.getVisibility());
		switchTo(main, "刘洋");
		AppHost.waitFor("the switch", () -> "30160001".equals(app.getUser_2().getUserid()));
		// The parent's grid must drop the teacher's payslip tile and show the notices tile.
		AppHost.waitFor("the parent's grid", () -> !tiles(main).contains("工资条") && tiles(main).contains("通知"));

		// the parent's side lists the teacher's link and removes it
		BindUserActivity theirs = bindList(main);
		// The parent's own bind list shows the link back to the teacher, so one bind is seen from
		// both sides.
		ListView links = (ListView) theirs.findViewById(R.id.bind_list);
		AppHost.waitFor("the teacher's link", () -> names(links).contains("王芳"));
		AppHost.clickItem(links, row -> "王芳".equals(((BindUser) row).getUsername()));
		// The dialog's second button confirms the unlink; afterwards only the add row is left.
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		AppHost.waitFor("unbound", () -> names(links).equals(List.of("添加绑定账号")));
		theirs.finish();
		host.tab(main, R.id.sunshineschool);
		assertNotEquals(View.VISIBLE, switchButton.getVisibility());
	}

	/**
	 * The popup is found as the application's latest popup window; its entry is matched by the
	 * name key.
	 */
	private void switchTo(NMainActivity main, String name) {
		host.tab(main, R.id.sunshineschool);
		main.getSupportActionBar().getCustomView().findViewById(R.id.bindingImageButton).performClick();
		ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupmeunList);
		AppHost.clickItem(menu, item -> name.equals(((Map<?, ?>) item).get("name")));
	}

	/** The switch logs the current account out, then the linked one in; a refused password is asked for again. */
	@Test
	public void switchWithAStalePasswordAsksForItAgain() throws Exception {
		// linked on another device, whose password then changed
		OtherDevice.get("/bind/add?userid=20160002&aid=30160005&pwd=" + OtherDevice.md5("123456"));
		// The link is made with the old password, which is then changed, so the password the app
		// keeps for the linked account no longer works.
		OtherDevice.get("/updatepwd?userid=30160005&opwd=" + OtherDevice.md5("123456") + "&npwd=" + OtherDevice.md5("zhou2016"));
		NMainActivity main = host.login("t1002", "123456");
		ZBApplication app = (ZBApplication) main.getApplication();
		host.tab(main, R.id.sunshineschool);
		// The switch button only shows once the link has loaded.
		AppHost.waitFor("the link", () -> main.getSupportActionBar().getCustomView().findViewById(R.id.bindingImageButton).getVisibility() == View.VISIBLE);
		switchTo(main, "周杰");
		// The refused login opens the password screen while the current user stays 20160002.
		AppHost.waitFor("the password asked for", () -> host.follow() instanceof VerifyBindPasswordActivity);
		assertEquals("20160002", app.getUser_2().getUserid());
		VerifyBindPasswordActivity verify = (VerifyBindPasswordActivity) host.current();
		// The screen fills in the linked account's login, so only the password is typed.
		assertEquals("p2005", ((EditText) verify.findViewById(R.id.bindnumber)).getText().toString());
		((EditText) verify.findViewById(R.id.bindpwd)).setText("zhou2016");
		verify.findViewById(R.id.bindBtn).performClick();
		AppHost.waitFor("verified", verify::isFinishing);

		// With the new password verified, the same switch now succeeds.
		switchTo(main, "周杰");
		AppHost.waitFor("the switch", () -> "30160005".equals(app.getUser_2().getUserid()));
		// the app starts again, its memory gone, as the account switched to
		app.setUser(null);
		AppHost again = new AppHost();
		again.launch();
		assertTrue(again.follow() instanceof NMainActivity);
		assertEquals("30160005", app.getUser_2().getUserid());
	}

	@Test
	public void bindPhoneLaunchedThroughTheManifest() throws Exception {
		// The SMS code below is read under 30160002, the user id the test expects for p2002.
		NMainActivity main = host.login("p2002", "123456");
		ZBApplication app = (ZBApplication) main.getApplication();
		// Started straight from an intent naming the class, with no screen leading to it.
		BindPhoneActivity phone = host.start(new Intent(app, BindPhoneActivity.class));
		EditText number = (EditText) phone.findViewById(R.id.phone_edit);
		number.setText("13800000001");
		phone.findViewById(R.id.get_sms_bto).performClick();
		// The first number is already bound on the server and must be refused.
		AppHost.waitFor("taken", () -> AppHost.texts(phone).contains("这个手机号码已经被绑定!"));

		number.setText("13900000002");
		phone.findViewById(R.id.get_sms_bto).performClick();
		// The wait ends once the app's config store holds a verification code for this user.
		AppHost.waitFor("the SMS", () -> !ConfigFileUtils.getConfigInfo(app, "30160002", "verifycode").isEmpty());
		((EditText) phone.findViewById(R.id.verifyEdittext)).setText(ConfigFileUtils.getConfigInfo(app, "30160002", "verifycode"));
		phone.findViewById(R.id.right_bto).performClick();
		AppHost.waitFor("bound", () -> AppHost.texts(phone).contains("绑定成功"));
		AppHost.idleFor(Duration.ofSeconds(1));
		assertTrue(phone.isFinishing());
		// Checks the server's teacher record, read as raw JSON text, for the new mobile number.
		assertTrue(OtherDevice.get("/teacher?userid=30160002").contains("\"mobile\":\"13900000002\""));
	}
}
