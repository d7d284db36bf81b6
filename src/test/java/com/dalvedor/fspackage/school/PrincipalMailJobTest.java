/*
 * Opens the principal's mailbox in the last column of the school tab, checks the listed letters,
 * writes and sends a new one through the action-bar button and the confirm dialog, then opens an
 * answered letter to read its reply. The click and find helpers locate a dialog button by its
 * visible text, using a depth-first search of the dialog's view tree.
 */
package com.dalvedor.fspackage.school;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.EmailDetailActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.SendPersidentMailActivity;
import com.dalvedor.fspackage.entity.Email;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The last column of tab 0 is the principal's mailbox: write a letter, list my letters, read a reply. */
public class PrincipalMailJobTest extends JobTest {

	@Test
	public void writeListAndReadReply() {
		NMainActivity main = host.login("p2001", "123456");
		host.tab(main, R.id.schoolInfo);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		AppHost.waitFor("columns", () -> pager.getAdapter() != null);
		// The mailbox is expected on the last pager page, so its index is the count minus one; the
		// short idle lets that page's fragment attach before its list is looked up.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppHost.idleFor(Duration.ofMillis(100));
		ListView letters = ((PullToRefreshListView) pager.findViewById(R.id.presidentMailList)).getRefreshableView();
		// One letter plus the two pull-to-refresh loading rows.
		AppHost.waitFor("my letters", () -> letters.getAdapter().getCount() == 1 + 2);
		assertTrue(AppHost.texts(letters).contains("有回复"));

		View write = main.getSupportActionBar().getCustomView().findViewById(R.id.bindingImageButton);
		assertEquals(View.VISIBLE, write.getVisibility());
		write.performClick();
		Activity compose = host.follow();
		assertTrue(compose instanceof SendPersidentMailActivity);
		((EditText) compose.findViewById(R.id.mailtitle)).setText("校车时间");
		((EditText) compose.findViewById(R.id.mailcontent)).setText("希望校车早上晚十分钟发车。");
		((SendPersidentMailActivity) compose).getSupportActionBar().getCustomView().findViewById(R.id.navNewRightBtn).performClick();
		// The confirm dialog is taken as the latest dialog shown, and its button is found by the
		// text of R.string.send rather than by an id.
		click(ShadowDialog.getLatestDialog(), compose.getString(R.string.send));
		// Each check idles the main looper for 200 ms first, so the send request and its callback
		// can run before isFinishing is read again.
		AppHost.waitFor("letter sent", () -> {
			AppHost.idleFor(Duration.ofMillis(200));
			return compose.isFinishing();
		});
		// The new letter is expected at the top, at position 1, marked as having no reply yet.
		AppHost.waitFor("listed", () -> letters.getAdapter().getCount() == 2 + 2);
		assertEquals("校车时间", ((Email) letters.getAdapter().getItem(1)).getTitle());
		assertTrue(AppHost.texts(letters).contains("无回复"));

		AppHost.clickItem(letters, item -> item instanceof Email && ((Email) item).getTitle().equals("关于午餐的建议"));
		Activity detail = host.follow();
		assertTrue(detail instanceof EmailDetailActivity);
		TextView reply = (TextView) detail.findViewById(R.id.replycontent);
		AppHost.waitFor("reply", () -> reply.getText().length() > 0);
		assertEquals("感谢您的建议，食堂已调整下周菜单。", reply.getText().toString());
		assertEquals("校长", ((TextView) detail.findViewById(R.id.authorname)).getText().toString());
	}

	/**
	 * Clicks the first view showing the text, and fails the test with that text in the message
	 * when nothing in the dialog's window matches.
	 */
	static void click(Dialog dialog, String text) {
		View button = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
	}

	/**
	 * Pre-order search: a matching TextView (buttons included) is returned before its siblings are
	 * visited, and null comes back when the subtree holds no match. contentEquals compares
	 * characters, so styled text still matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
