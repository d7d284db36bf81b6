package com.dalvedor.fspackage;

import android.app.Activity;
import android.content.Intent;

import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The README's run command (not part of the test suite): with the stand-ins started, launches the app from its
 * launcher activity, logs in with the account given as -Daccount and -Dpassword, goes through to the main
 * screen and its five tabs, and writes what each screen shows to target/run/screens.txt and a PNG of each
 * screen to target/run/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends JobTest {

	private final File dir = new File(System.getProperty("run.dir", System.getProperty("build.dir", "target") + "/run"));
	private PrintWriter report;
	private int shot;

	private void record(String name, Activity screen) throws Exception {
		String title = screen.getTitle() == null ? "" : screen.getTitle().toString();
		String line = String.format("%02d %s (%s): %s", ++shot, name, screen.getClass().getSimpleName(),
				String.join(" | ", AppHost.texts(screen)));
		System.out.println(line);
		report.println(line + (title.isEmpty() ? "" : "  [title: " + title + "]"));
		AppHost.screenshot(screen, new File(dir, String.format("%02d-%s.png", shot, name)));
	}

	@Test
	public void run() throws Exception {
		dir.mkdirs();
		startXmpp();
		String account = System.getProperty("account", "t1001");
		String password = System.getProperty("password", "123456");
		try (PrintWriter out = new PrintWriter(new File(dir, "screens.txt"), StandardCharsets.UTF_8)) {
			report = out;
			record("splash", host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
			AppHost.idleFor(Duration.ofSeconds(3));
			record("login", host.follow());
			NMainActivity main = host.login(account, password);
			int[] tabs = {R.id.schoolInfo, R.id.douxin, R.id.sunshineschool, R.id.interactive, R.id.userInfo};
			String[] names = {"school", "messages", "functions", "study-zone", "personal-centre"};
			for (int i = 0; i < tabs.length; i++) {
				host.tab(main, tabs[i]);
				AppHost.idleFor(Duration.ofSeconds(2));
				record(names[i], main);
			}
		}
		System.out.println("screens written to " + dir.getAbsolutePath());
	}
}
