/*
 * Fills the app's file folder with one file each of picture, audio, video and other type, then
 * logs in and opens the personal-centre entry "3003". Each ViewPager tab must list its files: four
 * under the first tab and one under each of the others. The test then opens the document through
 * the "其他" tab, which must start an ACTION_VIEW intent for that file. A long press on it then
 * offers delete, which removes the file from disk and from the list.
 */
package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.MyFileActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.app.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Files in the app's file folder show under their type tabs; one opens; a long press deletes it. */
public class MyFilesJobTest extends JobTest {

	static ListView tab(Activity a, String title) {
		// Only fragments that exist, have a view and carry the given "tabItem" title match, so a
		// tab must have been shown before it can be looked up.
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (f != null && f.getView() != null && title.equals(f.getArguments().getString("tabItem")))
				return (ListView) f.getView().findViewById(R.id.file_list);
		throw new AssertionError("no tab " + title);
	}

	@Test
	public void filesByTypeOpenAndDelete() throws Exception {
		// the app's file folder is fixed for the whole JVM: earlier tests' files are cleared first
		File[] earlier = new File(Constant.File_Path).listFiles();
		// listFiles gives null when the folder does not exist yet, which is read as nothing to
		// clear.
		for (File f : earlier == null ? new File[0] : earlier) f.delete();
		for (String n : new String[] {"班会.jpg", "朗读.mp3", "春游.mp4", "计划.doc"}) {
			File f = new File(Constant.File_Path, n);
			f.getParentFile().mkdirs();
			// The content is only the file name's bytes; the tabs sort files by extension alone.
			Files.write(f.toPath(), n.getBytes("UTF-8"));
		}
		NMainActivity main = host.login("p2001", "123456");
		MineSteps.entry(host, main, "3003");
		Activity files = host.follow();
		assertTrue(files instanceof MyFileActivity);
		ViewPager pager = (ViewPager) files.findViewById(R.id.pager);
		// Titles are compared with equals, so each one here, leading space included, must match
		// the tab's argument exactly.
		String[][] expected = {{"全部", "4"}, {"图片", "班会.jpg"}, {"音频", "朗读.mp3"}, {" 视频", "春游.mp4"}, {"其他", "计划.doc"}};
		for (int i = 0; i < expected.length; i++) {
			pager.setCurrentItem(i);
			// Idling after the page change lets the pager create that page's fragment and view
			// before tab looks for it.
			AppHost.idleFor(Duration.ofMillis(100));
			ListView list = tab(files, expected[i][0]);
			if (i == 0) {
				assertEquals(4, list.getAdapter().getCount());
			} else {
				assertEquals(1, list.getAdapter().getCount());
				assertEquals(expected[i][1], ((File) list.getAdapter().getItem(0)).getName());
			}
		}

		ListView other = tab(files, "其他");
		AppHost.clickItem(other, f -> ((File) f).getName().equals("计划.doc"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("计划.doc", new File(open.getData().getPath()).getName());

		// The listener is called directly for position 0, the only row left in this tab; the null
		// view is not needed by the assertions that follow.
		other.getOnItemLongClickListener().onItemLongClick(other, null, 0, 0);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals("删除", choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		// Choosing the first item, "删除", must both delete the file and empty the tab's adapter.
		assertFalse(new File(Constant.File_Path, "计划.doc").exists());
		assertEquals(0, other.getAdapter().getCount());
	}
}
