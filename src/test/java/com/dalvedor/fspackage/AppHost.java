package com.dalvedor.fspackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.dalvedor.fspackage.activity.GuideActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android would: it starts the launcher activity,
 * starts each activity the app asks for, lets the main looper and the clock run while requests are under
 * way, and reads what a screen shows. Everything on screen comes from the app's own classes.
 */
public class AppHost {

	public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Starts the launcher (SplashActivity) and lets its splash time pass. */
	public Activity launch() {
		start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		idleFor(Duration.ofSeconds(3));
		return current();
	}

	/**
	 * Starts the app as a user would and logs in: launcher, login screen (on a first run), the guide after a
	 * first login, and on to the main screen, which it returns.
	 */
	public NMainActivity login(String account, String password) {
		Activity login = current();
		if (!(login instanceof NewLoginActivity)) {
			launch();
			login = follow();
		}
		if (login instanceof NewLoginActivity) {
			Activity screen = login;
			((EditText) login.findViewById(R.id.usernameEditText)).setText(account);
			((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
			login.findViewById(R.id.loginBtn).performClick();
			waitFor("login of " + account, () -> follow() != screen);
		}
		Activity next = current();
		if (next instanceof GuideActivity) {
			next.findViewById(R.id.guideStartBtn).performClick();
			follow();
		}
		Activity main = current();
		if (!(main instanceof NMainActivity)) throw new AssertionError("not on the main screen: " + main);
		return (NMainActivity) main;
	}

	/** Switches the main screen to a tab by checking its button (R.id.schoolInfo, douxin, sunshineschool, interactive, userInfo). */
	public void tab(NMainActivity main, int buttonId) {
		((android.widget.RadioButton) main.findViewById(buttonId)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the first item of a list or grid whose adapter item matches, as a tap would; fails if none does. */
	public static void clickItem(android.widget.AdapterView<?> list, java.util.function.Predicate<Object> match) {
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (match.test(adapter.getItem(i))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no matching item among " + adapter.getCount());
	}

	/** Starts the activity an intent names, through its whole start-up lifecycle; as on Android, one that finishes in onCreate goes no further. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
			if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activities the app has asked for since the last call; returns the last one started. */
	public Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) start(next);
		}
		return current();
	}

	/** The newest started activity that is not finishing. */
	public Activity current() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	/** Runs the main looper until the condition holds (network answers arrive on it); fails after the timeout. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The texts a screen shows: every visible TextView (buttons and edits included), in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Writes a PNG of the activity's window (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
