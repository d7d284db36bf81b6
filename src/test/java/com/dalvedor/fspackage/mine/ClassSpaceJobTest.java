/*
 * Runs one class-space session across three logins: a teacher posts text with a gallery photo, a
 * parent likes, replies to and reports the post, and the teacher then deletes it. MineSteps.space
 * opens the space list and MineSteps.relogin switches accounts. The list adapter always holds
 * three rows besides the posts, and the newest post sits at position 2. The photo picker's result
 * is passed to the post screen by hand through its shadow. The test runs with Robolectric's native
 * graphics mode, so the picked photo's bitmap goes through real graphics code.
 */
package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.entity.ClassSpace;
import com.dalvedor.fspackage.entity.Reply;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A teacher's class space lists posts; a post with a photo is added; a parent likes, replies and reports it; the author deletes it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassSpaceJobTest extends JobTest {

	/**
	 * Rows that are not ClassSpace, such as the extra list rows, never match.
	 */
	static boolean is(Object row, String content) {
		return row instanceof ClassSpace && ((ClassSpace) row).getContent().equals(content);
	}

	@Test
	public void postReplyLikeReportDelete() throws Exception {
		// The photo is put in the gallery before login, so the picker has something to list.
		galleryPhoto("春游.jpg");
		NMainActivity main = host.login("t1001", "123456");
		ListView list = MineSteps.space(host, main);
		// One seeded post plus the three non-post rows.
		assertEquals(1 + 3, list.getAdapter().getCount());
		assertTrue(is(list.getAdapter().getItem(2), "今天的班会课大家表现很棒！"));

		host.current().findViewById(R.id.navRightBtn).performClick();
		Activity post = host.follow();
		((EditText) post.findViewById(R.id.content_edit)).setText("春游照片");
		post.findViewById(R.id.add_photo_text).performClick();
		// The photo source is chosen by the text of its dialog option, not by its position.
		MineSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地图片");
		Activity photos = host.follow();
		// The predicate accepts any item, so the first photo in the grid is picked.
		AppHost.clickItem((GridView) photos.findViewById(R.id.photoGridView), o -> true);
		photos.findViewById(R.id.navNewRightBtn).performClick();
		// Robolectric does not deliver the picker's result by itself, so its request intent,
		// result code and data are handed to the post screen.
		shadowOf(post).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		post.findViewById(R.id.navNewRightBtn).performClick();
		// The list grows to two posts plus three once the send completes.
		AppHost.waitFor("the new post", () -> list.getAdapter().getCount() == 2 + 3);
		// The new post takes position 2, above the seeded one, and carries one image URL.
		ClassSpace mine = (ClassSpace) list.getAdapter().getItem(2);
		assertEquals("春游照片", mine.getContent());
		assertEquals(1, mine.getImgUrl().size());
		// The post screen closes only after a delay, so two seconds of looper time pass before
		// checking that it is finishing.
		AppHost.idleFor(Duration.ofSeconds(2));
		assertTrue(post.isFinishing());

		// a parent of the class likes it, replies and reports it
		NMainActivity parent = MineSteps.relogin(host, main, "p2001");
		ListView list2 = MineSteps.space(host, parent);
		AppHost.clickItem(list2, x -> is(x, "春游照片"));
		Activity detail = host.follow();
		detail.findViewById(R.id.supportImageButton).performClick();
		// The like count is read from the space list behind the detail, so the detail changes the
		// item that list shows.
		AppHost.waitFor("the like", () -> ((ClassSpace) list2.getAdapter().getItem(2)).getSupport() == 1);
		detail.findViewById(R.id.reply_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("照片真好看");
		detail.findViewById(R.id.send_bto).performClick();
		ListView replies = (ListView) detail.findViewById(R.id.replyListview);
		// Position 0 of the reply list is not a reply; the first reply appears at position 1.
		AppHost.waitFor("the reply", () -> replies.getAdapter().getItem(1) instanceof Reply);
		assertEquals("照片真好看", ((Reply) replies.getAdapter().getItem(1)).getContent());
		detail.findViewById(R.id.navRightBtn).performClick();
		Activity report = host.follow();
		((ListView) report.findViewById(R.id.report_list)).performItemClick(null, 4, 4);
		report.findViewById(R.id.report_bto).performClick();
		AppHost.waitFor("the report", () -> AppHost.texts(report).contains("感谢你的举报,我们将为营造更好的网络环境而努力!"));
		// The stored report's sid must equal the post's id, which ties the report to this post.
		assertEquals(mine.getId(), stored("reports").get(0).get("sid"));

		// the author deletes it
		ListView list3 = MineSteps.space(host, MineSteps.relogin(host, parent, "t1001"));
		AppHost.clickItem(list3, x -> is(x, "春游照片"));
		// On the author's own post, the right button asks for deletion instead of opening a
		// report.
		host.follow().findViewById(R.id.navRightBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmation the list drops back to the seeded post plus the three extra rows.
		AppHost.waitFor("the delete", () -> list3.getAdapter().getCount() == 1 + 3);
		assertTrue(is(list3.getAdapter().getItem(2), "今天的班会课大家表现很棒！"));
	}
}
