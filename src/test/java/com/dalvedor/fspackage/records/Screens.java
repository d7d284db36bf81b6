package com.dalvedor.fspackage.records;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the record screens' tests share: a tile of the function grid, list rows as texts, a dialog's list. */
final class Screens {
	private Screens() {
	}

	/** Taps the function-grid tile with the given module code and returns the screen it opens. */
	static Activity tile(AppHost host, NMainActivity main, String code) {
		host.tab(main, R.id.sunshineschool);
		GridView grid = (GridView) main.findViewById(R.id.menuGridView);
		AppHost.waitFor("the function grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		AppHost.clickItem(grid, o -> code.equals(((Map<?, ?>) o).get("code")));
		return host.follow();
	}

	/** The texts of every row an adapter makes (headers included), row by row. */
	static List<List<String>> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(AppHost.texts(a.getView(i, null, list)));
		return out;
	}

	/** The number of data rows of a list (a pull-to-refresh list adds its header and footer). */
	static int count(ListView list) {
		Adapter a = list.getAdapter();
		if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		return a == null ? 0 : a.getCount();
	}

	/** The texts of the first row that shows the given text; empty when none does. */
	static List<String> row(AdapterView<?> list, String text) {
		for (List<String> r : rows(list)) if (r.contains(text)) return r;
		return new ArrayList<>();
	}

	/** The row view that shows the given text. */
	static View rowView(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (AppHost.texts(v).contains(text)) return v;
		}
		throw new AssertionError("no row shows " + text + " among " + rows(list));
	}

	/** The items of the newest dialog's list (R.id.listview). */
	static List<String> dialogItems() {
		List<String> out = new ArrayList<>();
		for (List<String> r : rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview))) out.addAll(r);
		return out;
	}

	/** Taps the item of the newest dialog's list that shows the text. */
	static void pickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView items = (ListView) d.findViewById(R.id.listview);
		AppHost.clickItem(items, o -> text.equals(((Map<?, ?>) o).get("id")));
	}

	/** Taps the item of the newest popup list (PopupListWindow) that shows the text. */
	static void popupPick(String text) {
		android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		AppHost.clickItem((ListView) w.getContentView().findViewById(R.id.lvGroup), o -> text.equals(String.valueOf(o)));
	}

	/** Taps the button of the newest dialog that shows the text (the app's CustomDailog). */
	static void dialogButton(String text) {
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (b == null) throw new AssertionError("no dialog button " + text);
		b.performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The host's controller of a started activity (to pause and resume it as Android would). */
	static ActivityController<? extends Activity> controller(AppHost host, Activity a) {
		for (ActivityController<? extends Activity> c : host.started) if (c.get() == a) return c;
		throw new AssertionError("not started by the host: " + a);
	}

	/** Hands a finished screen's result to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(),
				org.robolectric.Shadows.shadowOf(finished).getResultCode(), org.robolectric.Shadows.shadowOf(finished).getResultIntent());
	}

	/** A form POST straight to the school server stand-in (data other accounts made), e.g. "per/exe". */
	static String post(String path, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://" + System.getProperty("fspackage.host", "127.0.0.1") + ":81/" + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
	}
}
