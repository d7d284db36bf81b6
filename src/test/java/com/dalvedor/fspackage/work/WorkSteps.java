package com.dalvedor.fspackage.work;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.NWork;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the practice tests do as the device and the other user would: supply files, hand back results, call the server. */
final class WorkSteps {
	private WorkSteps() {
	}

	/** Picks the gallery photo through the screen's image button and the photo picker. */
	static void pickPhoto(AppHost host, Activity screen) {
		screen.findViewById(R.id.image_bto).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地图片");
		Activity photos = host.follow();
		AppHost.clickItem((android.widget.GridView) photos.findViewById(R.id.photoGridView), o -> true);
		photos.findViewById(R.id.navNewRightBtn).performClick();
		back(screen, photos);
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.image_gridview);
		AppHost.waitFor("the photo", () -> grid.getAdapter().getCount() == 1);
	}

	/** Records a voice note with the screen's recorder panel and keeps it. */
	static void recordVoice(Activity screen) throws Exception {
		screen.findViewById(R.id.record_bto).performClick();
		screen.findViewById(R.id.record_circleimg).performClick();
		Thread.sleep(200);
		AppHost.idleFor(Duration.ofSeconds(2));
		screen.findViewById(R.id.record_circleimg).performClick();
		screen.findViewById(R.id.record_ok_bto).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.record_lin_layout).getVisibility());
	}

	/** Clicks the first view under root that shows the text. */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	static void back(Activity caller, Activity child) {
		assertTrue(child + " is finishing", child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The practice list's row whose content starts with the text, or null. */
	static NWork work(Activity list, String content) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.workListView)).getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof NWork && ((NWork) o).getContent().startsWith(content)) return (NWork) o;
		}
		return null;
	}

	static void open(Activity list, NWork work) {
		AppHost.clickItem(((PullToRefreshListView) list.findViewById(R.id.workListView)).getRefreshableView(), o -> o == work);
	}

	/** A form POST to the school server, as another user's device would send it; returns the body. */
	static String post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return send(":81/" + path, "application/x-www-form-urlencoded", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Uploads bytes to the practice file server as the app does; returns its reply ({"fileid":…}). */
	static String upload(String name, byte[] bytes) throws Exception {
		String bd = "----b18";
		byte[] head = ("--" + bd + "\r\nContent-Disposition: form-data; name=\"byteFile\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--" + bd + "--\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[head.length + bytes.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(bytes, 0, body, head.length, bytes.length);
		System.arraycopy(tail, 0, body, head.length + bytes.length, tail.length);
		return send(":8080/gfs/fileUpload", "multipart/form-data; boundary=" + bd, body);
	}

	private static String send(String where, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("fspackage.host", "127.0.0.1") + where).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
