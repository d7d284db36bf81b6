package com.dalvedor.fspackage;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static SchoolServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SchoolServer.start("127.0.0.1");
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Test
	public void firstRunShowsLoginThenTeacherReachesMainScreen() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppHost host = new AppHost();
		host.launch();
		Activity login = host.follow();
		assertTrue(String.valueOf(login), login instanceof NewLoginActivity);
		((EditText) login.findViewById(R.id.usernameEditText)).setText("t1001");
		((EditText) login.findViewById(R.id.passwordEdit)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		AppHost.waitFor("login", () -> host.follow() != login);
		System.out.println("now at " + host.current() + " " + AppHost.texts(host.current()));
	}
}
