package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the personal-centre tests do as the user, the device and the other accounts would. */
final class MineSteps {
	private MineSteps() {
	}

	/** Logs out from the personal centre and logs in with another account. */
	static NMainActivity relogin(AppHost host, NMainActivity main, String account) {
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		AppHost.waitFor("logout", () -> host.follow() instanceof NewLoginActivity);
		return host.login(account, "123456");
	}

	/**
	 * Taps a fixed personal-centre entry (3001 class space, 3003 my files) until it opens its screen: the class
	 * space answers "no class found" until the user's classes have arrived, and the user taps again.
	 */
	static void entry(AppHost host, NMainActivity main, String code) {
		host.tab(main, R.id.userInfo);
		for (int i = 0; i < 40 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			if (i > 0) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
			AppHost.clickItem((ListView) main.findViewById(R.id.zeno_listview), x -> code.equals(((FunctionModel) x).getCode()));
		}
	}

	/** Opens the class space from the personal centre; its list once the posts are there. */
	static ListView space(AppHost host, NMainActivity main) {
		entry(host, main, "3001");
		ListView list = ((PullToRefreshListView) host.follow().findViewById(R.id.classspace_list)).getRefreshableView();
		// rows: pull header, class header, posts, pull footer
		AppHost.waitFor("the posts", () -> list.getAdapter().getCount() > 3);
		return list;
	}

	/** The signed-in user, as a login leaves it, for screens opened without the login steps. */
	static void user(String id, String name) {
		User u = new User();
		u.setUserid(id);
		u.setUsername(name);
		u.setSchoolCode("1000");
		((ZBApplication) RuntimeEnvironment.getApplication()).setUser(u);
	}

	/** Clicks the first view under root that shows the text. */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		v.performClick();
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
}
