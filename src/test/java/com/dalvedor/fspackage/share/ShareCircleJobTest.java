/*
 * Drives one share scenario end to end through the screens. Account p2002 opens the share-circle
 * page of the study zone and posts a text share. The share has a course type, the app platform and
 * a file chosen in the file picker. The account then logs out, and account p2001 opens that share,
 * taps support, comments, downloads and opens the attached file, and files a report. The static
 * fragment helper searches nested fragment managers so that studyZonePage can reach the ViewPager
 * and the list inside it. The steps must run in order: the second account's checks read the share,
 * counts and file that the first account produced.
 */
package com.dalvedor.fspackage.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.activity.ReportActivity;
import com.dalvedor.fspackage.activity.ShareActivity;
import com.dalvedor.fspackage.activity.ShareDetalisActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.fragment.MyFileFragment;
import com.dalvedor.fspackage.fragment.StudyZoneFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The share circle lists shares; a share with a file is posted; another user opens, likes, comments, reports it and opens the file. */
public class ShareCircleJobTest extends JobTest {

	/** A fragment of the class among these and their children. */
	static <T extends Fragment> T fragment(List<Fragment> in, Class<T> c) {
		// A null list gives null instead of throwing, so the recursion can pass any child
		// manager's getFragments() straight in.
		if (in == null) return null;
		for (Fragment f : in) {
			if (c.isInstance(f)) return c.cast(f);
			// The search goes depth first, and only into fragments that are non-null and added.
			// The first match found in this pre-order wins.
			T t = f != null && f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), c) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** The list of a study-zone page (1 share circle, 2 rankings) of the main screen. */
	static ListView studyZonePage(NMainActivity main, int page, Class<? extends Fragment> c) {
		// StudyZoneFragment must already be shown, which is why callers tap R.id.interactive
		// first. Otherwise zone is null and getView throws.
		StudyZoneFragment zone = fragment(main.getSupportFragmentManager().getFragments(), StudyZoneFragment.class);
		((ViewPager) zone.getView().findViewById(R.id.pager)).setCurrentItem(page);
		// Idling lets the pager create and attach the page's fragment before the tree is searched
		// for it.
		AppHost.idleFor(Duration.ofMillis(100));
		Fragment f = fragment(main.getSupportFragmentManager().getFragments(), c);
		// The pull-to-refresh wrapper is unwrapped to its inner ListView, because that view's
		// adapter is the one the test polls.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.boutiqueListView)).getRefreshableView();
	}

	/**
	 * Clicks a row in the list of the most recently shown dialog. No view is passed, and both
	 * position and id are the row index.
	 */
	private static void choose(int item) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, item, item);
	}

	@Test
	public void postThenAnotherUserOpensLikesCommentsReports() throws Exception {
		NMainActivity main = host.login("p2002", "123456");
		host.tab(main, R.id.interactive);
		ListView list = studyZonePage(main, 1, com.dalvedor.fspackage.fragment.ShareFragment.class);
		// The expected count is a constant 2 on top of the shares. After one post it becomes 3 +
		// 2.
		AppHost.waitFor("the seeded shares", () -> list.getAdapter().getCount() == 2 + 2);

		// post: text, 课程 on the app platform, a file from "my files"
		main.findViewById(R.id.bindingImageButton).performClick();
		// host.follow returns the activity that the click started.
		ShareActivity post = (ShareActivity) host.follow();
		((EditText) post.findViewById(R.id.work_content_edit)).setText("期中复习提纲");
		post.findViewById(R.id.typeCourseBtn).performClick();
		post.findViewById(R.id.platfromAPPBtn).performClick();
		File doc = new File(Constant.File_Path, "复习提纲.txt");
		doc.getParentFile().mkdirs();
		// A known UTF-8 body is written so the downloaded copy can be compared with it later.
		Files.write(doc.toPath(), "一、二、三".getBytes("UTF-8"));
		post.findViewById(R.id.file_bto).performClick();
		// Peeks at the pending startActivityForResult without consuming it, so its request intent
		// can be fed to receiveResult below.
		ShadowActivity.IntentForResult pick = shadowOf(post).peekNextStartedActivityForResult();
		FragmentActivity picker = (FragmentActivity) host.follow();
		MyFileFragment all = null;
		// Keeps the MyFileFragment whose tabItem argument is "全部". If none matches, all stays null
		// and the clickItem line throws.
		for (Fragment f : picker.getSupportFragmentManager().getFragments())
			if (f instanceof MyFileFragment && "全部".equals(f.getArguments().getString("tabItem"))) all = (MyFileFragment) f;
		AppHost.clickItem((ListView) all.getView().findViewById(R.id.file_list), f -> ((File) f).getName().equals(doc.getName()));
		all.getView().findViewById(R.id.sendBtn).performClick();
		// The picker's result is not routed back automatically, so its result code and intent are
		// delivered to the post screen by hand.
		shadowOf(post).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		post.findViewById(R.id.navNewRightBtn).performClick();
		// Only the posted share can raise the count from 2 + 2 to 3 + 2.
		AppHost.waitFor("the new share on top", () -> list.getAdapter().getCount() == 3 + 2);
		// The newest share is read at position 1, and getItem(1) is treated as that same
		// ShareEntity further down.
		List<String> top = AppHost.texts(list.getAdapter().getView(1, null, list));
		assertTrue(top.toString(), top.containsAll(java.util.Arrays.asList("陈静(阳光实验小学)", "课件", "期中复习提纲", "复习提纲.txt")));
		AppHost.idleFor(Duration.ofSeconds(1));
		// After one second of idling, the post screen must be finishing.
		assertTrue(post.isFinishing());

		// another user
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.logoutBtn).performClick();
		// bto2 is the confirm button of the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		AppHost.waitFor("logout", () -> host.follow() instanceof NewLoginActivity);
		NMainActivity other = host.login("p2001", "123456");
		host.tab(other, R.id.interactive);
		ListView shares = studyZonePage(other, 1, com.dalvedor.fspackage.fragment.ShareFragment.class);
		AppHost.waitFor("the shares", () -> shares.getAdapter().getCount() == 3 + 2);
		// The share is found by its content rather than by position.
		AppHost.clickItem(shares, x -> x instanceof ShareEntity && ((ShareEntity) x).getContent().equals("期中复习提纲"));
		ShareDetalisActivity detail = (ShareDetalisActivity) host.follow();
		detail.findViewById(R.id.supportbutton).performClick();
		detail.findViewById(R.id.reply_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("谢谢分享");
		detail.findViewById(R.id.send_bto).performClick();
		ListView replies = (ListView) detail.findViewById(R.id.replyListview);
		// The comment is expected at position 1 of the reply list, so the test waits until a Reply
		// sits there.
		AppHost.waitFor("the comment", () -> replies.getAdapter().getItem(1) instanceof Reply);
		assertEquals("谢谢分享", ((Reply) replies.getAdapter().getItem(1)).getContent());
		// The list screen underneath must show exactly one support and one reply on the share at
		// position 1.
		AppHost.waitFor("like and comment counted", () -> ((ShareEntity) shares.getAdapter().getItem(1)).getSupportCount() == 1
				&& ((ShareEntity) shares.getAdapter().getItem(1)).getReplyCount() == 1);

		// the file: download, then open
		detail.findViewById(R.id.workAttachImageView).performClick();
		// Row 0 of the attachment dialog is chosen both times. The first choice leads to a
		// download, and the second to a view intent.
		choose(0);
		// The download counts as finished once the latest dialog stops showing.
		AppHost.waitFor("the download", () -> !ShadowDialog.getLatestDialog().isShowing());
		String url = ((ShareEntity) shares.getAdapter().getItem(1)).getAnnexs().get(0).getUrl();
		// The local name is the part of the annex URL after the last slash: a URL ending in
		// /a/b.txt gives b.txt under Constant.File_Path.
		File got = new File(Constant.File_Path, url.substring(url.lastIndexOf('/') + 1));
		assertEquals("一、二、三", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
		detail.findViewById(R.id.workAttachImageView).performClick();
		choose(0);
		// Opening is checked through the next activity the application started: an ACTION_VIEW
		// whose data path is the downloaded file.
		Intent open = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(got.getPath(), open.getData().getPath());

		// report as 广告
		detail.findViewById(R.id.navRightBtn).performClick();
		// On the report screen, reason position 1 is picked, which ShareRulesTest shows is the
		// second reason, "广告".
		ReportActivity report = (ReportActivity) host.follow();
		((ListView) report.findViewById(R.id.report_list)).performItemClick(null, 1, 1);
		report.findViewById(R.id.report_bto).performClick();
		// The report counts as accepted once the thanks text appears on the report screen.
		AppHost.waitFor("the report", () -> AppHost.texts(report).contains("感谢你的举报,我们将为营造更好的网络环境而努力!"));
	}
}
