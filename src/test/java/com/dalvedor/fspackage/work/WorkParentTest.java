/*
 * Runs one parent session against the school server from start to end. WorkSteps.post and upload
 * first create a practice as teacher 20160001 with four attachments. The parent then signs in,
 * opens the practice, likes it, replies, and opens every attachment. Next the parent submits an
 * answer, the teacher grades it over the server, and the parent sees the grade. The steps must run
 * in this order because each screen reads server state that the earlier steps wrote, and each wait
 * blocks until the app's asynchronous load shows up on screen.
 */
package com.dalvedor.fspackage.work;

import static com.dalvedor.fspackage.work.WorkSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ImagePagerActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NWorkActivity;
import com.dalvedor.fspackage.activity.NWorkDetalisActivity;
import com.dalvedor.fspackage.activity.PlayRecordActivity;
import com.dalvedor.fspackage.activity.PlayVideoActivity;
import com.dalvedor.fspackage.activity.StudentSubmitWorkActivity;
import com.dalvedor.fspackage.activity.SubmitNWorkResultActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.SubmitNwork;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

/** Practice, parent side: read a practice, like, reply, play and download its attachments, submit, see the grade. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkParentTest extends JobTest {

	@Test
	public void parentOpensPracticeSubmitsAnAnswerAndSeesTheGrade() throws Exception {
		// the teacher's phone sends a practice with a photo, a voice note, a video and a file
		String files = "[" + file("p.jpg", "3") + "," + file("v.mp3", "2") + "," + file("video_1.mp4", "1") + "," + file("朗读.doc", "4") + "]";
		// The thumbnail is uploaded apart from the attachment list because it travels in its own
		// videothumb field, by file id.
		String thumb = new JSONObject(upload("video_1.png", new byte[] {1})).getString("fileid");
		// A reply containing "code":1 counts as accepted here; an empty sid sends no student list.
		assertTrue(post("t/work/sendwork", "uid", "20160001", "tid", "10301", "sid", "", "content", "朗读课文",
				"videothumb", thumb, "files", files).contains("\"code\":1"));

		NMainActivity main = host.login("p2001", "123456");
		host.tab(main, R.id.sunshineschool);
		GridView tiles = (GridView) main.findViewById(R.id.menuGridView);
		AppHost.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
		// Tiles are Map rows, and the one with code 1002 leads to the practice list, as the cast
		// on the next line requires.
		AppHost.clickItem(tiles, o -> "1002".equals(((Map<?, ?>) o).get("code")));
		NWorkActivity list = (NWorkActivity) host.follow();
		// work() matches the first row whose content starts with the text, so it returns null
		// until the list has loaded from the server.
		AppHost.waitFor("the practice", () -> work(list, "朗读课文") != null);
		NWork work = work(list, "朗读课文");
		open(list, work);
		NWorkDetalisActivity detail = (NWorkDetalisActivity) host.follow();
		TextView submit = (TextView) detail.findViewById(R.id.postWorkButton);
		// This TextView shows the submit status and also acts as the button; the same view is
		// clicked at 98 and 113 after its text changes.
		AppHost.waitFor("the submit status", () -> "我要提交练习".equals(submit.getText().toString()));

		detail.findViewById(R.id.support_img).performClick();
		TextView likes = (TextView) detail.findViewById(R.id.support_text);
		// Polled because the like count updates only after the server answers.
		AppHost.waitFor("the like", () -> "1".equals(likes.getText().toString()));
		detail.findViewById(R.id.reply_layout).findViewById(R.id.reply_bto).performClick();
		((EditText) detail.findViewById(R.id.enterEditText)).setText("孩子已读");
		detail.findViewById(R.id.send_bto).performClick();
		ListView replies = (ListView) detail.findViewById(R.id.workDetailListview);
		AppHost.waitFor("the reply", () -> replies.getAdapter().getCount() == 2);

		// the attachments: voice (downloaded, then played), video, photo, file (downloaded)
		String voice = Constant.File_Path + work.getAudioUrl().substring(work.getAudioUrl().lastIndexOf('/') + 1);
		// The shadow MediaPlayer needs media info registered for the exact local path the voice
		// note downloads to, for example File_Path plus "abc.mp3" for a URL ending "/abc.mp3";
		// 1000 is the duration in ms and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		detail.findViewById(R.id.workAudioImageView).performClick();
		assertTrue(host.follow() instanceof PlayRecordActivity);
		// file() gave every non-.doc upload 3 bytes, so a length of 3 means the download finished.
		AppHost.waitFor("the voice note", () -> new File(voice).length() == 3);
		// Leaves the voice player through its back button so that detail is the current screen
		// again.
		host.current().findViewById(R.id.navLeftBtn).performClick();
		detail.findViewById(R.id.workVideoImageView).performClick();
		Activity player = host.follow();
		assertTrue(player instanceof PlayVideoActivity);
		assertEquals(work.getVideoUrl(), player.getIntent().getStringExtra("videoUrl"));
		player.finish();
		// Any picture row will do, since the practice carries one photo.
		AppHost.clickItem((GridView) detail.findViewById(R.id.workPictureGridview), o -> true);
		Activity pager = host.follow();
		assertTrue(pager instanceof ImagePagerActivity);
		pager.finish();
		assertEquals("朗读.doc", ((TextView) detail.findViewById(R.id.workAttachNameText)).getText().toString());
		detail.findViewById(R.id.workAttachImageView).performClick();
		// The attachment click opens a dialog, and its 下载 (download) row starts the download.
		AppHost.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), "下载"::equals);
		String url = work.getAnnexs().get(0).getUrl();
		File doc = new File(Constant.File_Path + url.substring(url.lastIndexOf('/') + 1));
		// The .doc was uploaded with 4 bytes, so a length of 4 marks this download as complete.
		AppHost.waitFor("the downloaded file", () -> doc.length() == 4);
		// the list keeps the practice, now marked downloaded
		assertEquals(NWork.ANNEX_STATUS.download, work(list, "朗读课文").getAnnexStatus());

		// the answer: text, a photo and a voice note
		submit.performClick();
		StudentSubmitWorkActivity answer = (StudentSubmitWorkActivity) host.follow();
		((EditText) answer.findViewById(R.id.work_content_edit)).setText("已朗读三遍");
		galleryPhoto("a1.jpg");
		pickPhoto(host, answer);
		recordVoice(answer);
		answer.findViewById(R.id.navNewRightBtn).performClick();
		// The send button is matched by the app's own string resource rather than by fixed text.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer.getString(R.string.send));
		// The status text flips only after the app reads the new submit status back.
		AppHost.waitFor("the submitted status", () -> "查看已提交练习".equals(submit.getText().toString()));

		// the teacher grades it on their phone
		JSONObject sub = new JSONObject(post("t/work/slist", "json", "{\"wid\":\"" + work.getId() + "\"}")).getJSONArray("data").getJSONObject(0);
		// The two files are the photo and the voice note attached at 101–103.
		assertEquals(2, sub.getJSONArray("file").length());
		assertTrue(post("t/work/putworkscore", "workpostid", sub.getString("id"), "userid", "20160001", "score", "优良").contains("\"code\":1"));

		// Now that the status shows a submission, the same button opens the parent's own result
		// screen.
		submit.performClick();
		SubmitNWorkResultActivity mine = (SubmitNWorkResultActivity) host.follow();
		se.emilsjolander.stickylistheaders.StickyListHeadersListView rows = (se.emilsjolander.stickylistheaders.StickyListHeadersListView) mine.findViewById(R.id.listview);
		AppHost.waitFor("the graded answer", () -> rows.getAdapter().getCount() == 1);
		SubmitNwork graded = (SubmitNwork) rows.getAdapter().getItem(0);
		assertEquals("已朗读三遍", graded.getContent());
		assertEquals("优良", graded.getScore());
	}

	/** Uploads a small file and gives the attachment descriptor the app would send for it. */
	private static String file(String name, String type) throws Exception {
		// Sizes differ by extension, 4 bytes for .doc and 3 for the rest, so the download waits
		// can tell a finished file by its length.
		byte[] bytes = new byte[name.endsWith(".doc") ? 4 : 3];
		String id = new JSONObject(upload(name, bytes)).getString("fileid");
		// All fields go as strings, length included. The caller's type codes follow its listed
		// order: photo 3, voice 2, video 1, file 4.
		return new JSONObject().put("name", name).put("gfsname", id).put("ext", name.substring(name.lastIndexOf('.') + 1))
				.put("type", type).put("length", String.valueOf(bytes.length)).toString();
	}
}
