/*
 * Plays the teacher's side of a practice from start to end. The teacher signs in, waits for the
 * stored class list, and composes a practice for a whole class with a gallery photo, a recorded
 * voice note, a local PDF and a video. After sending, the test checks that every attachment
 * reaches the list row. A parent's answer is then posted over the server, and the teacher opens it
 * through the submission count, grades it and comments on it. Results pass from child screens back
 * up the chain through WorkSteps.back, innermost first, because each screen reads its child's
 * result before it finishes itself.
 */
package com.dalvedor.fspackage.work;

import static com.dalvedor.fspackage.work.WorkSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.NNewWorkActivity;
import com.dalvedor.fspackage.activity.NWorkActivity;
import com.dalvedor.fspackage.activity.NWorkDetalisActivity;
import com.dalvedor.fspackage.activity.SubmitTWorkResultActivity;
import com.dalvedor.fspackage.activity.SubmitWorkDetailsActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.fragment.LocalFileFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Practice, teacher side: send a practice with a photo, a voice note, a file and a video; grade and comment a submission. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkTeacherTest extends JobTest {

	@Test
	public void teacherSendsPracticeThenGradesAndCommentsASubmission() throws Exception {
		NMainActivity main = host.login("t1001", "123456");
		// Used only for its database helper, which the wait below queries for the teacher's stored
		// classes.
		ZBApplication app = (ZBApplication) main.getApplication();
		// the picker lists the classes the profile load stores
		AppHost.waitFor("the classes", () -> app.helper.rawQueryquery("select * from userinfo where userid=?",
				new String[] {app.getUser_2().getUserid()}).getCount() > 0);
		host.tab(main, R.id.sunshineschool);
		GridView tiles = (GridView) main.findViewById(R.id.menuGridView);
		AppHost.waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
		// The tile with code 1002 opens the practice list.
		AppHost.clickItem(tiles, o -> "1002".equals(((Map<?, ?>) o).get("code")));
		NWorkActivity list = (NWorkActivity) host.follow();
		// Waits until the list has loaded a practice whose content starts with the text.
		AppHost.waitFor("the seeded practice", () -> work(list, "背诵课文") != null);

		// The right navigation button on the list opens the composer.
		list.findViewById(R.id.navRightBtn).performClick();
		NNewWorkActivity compose = (NNewWorkActivity) host.follow();
		((EditText) compose.findViewById(R.id.work_content_edit)).setText("背诵第三课");
		compose.findViewById(R.id.addClassBtn).performClick();
		Activity classes = host.follow();
		AppHost.clickItem((ListView) classes.findViewById(R.id.classListView), "三年级(1)班"::equals);
		Activity students = host.follow();
		ListView studentList = (ListView) students.findViewById(R.id.studentListView);
		// All three students of the class must load before select-all covers them.
		AppHost.waitFor("the students", () -> studentList.getAdapter().getCount() == 3);
		students.findViewById(R.id.allClassText).performClick();
		students.findViewById(R.id.navNewRightBtn).performClick();
		// Results flow innermost first: the students reach the class picker, then the class picker
		// reaches the composer, since back requires each child to be finishing already.
		back(classes, students);
		back(compose, classes);
		assertEquals("三年级(1)班", ((TextView) compose.findViewById(R.id.workClassName)).getText().toString());

		galleryPhoto("p1.jpg");
		pickPhoto(host, compose);
		recordVoice(compose);

		// The PDF is placed at the root of external storage so the local file tab lists it.
		File doc = new File(Environment.getExternalStorageDirectory(), "教案.pdf");
		Files.write(doc.toPath(), "%PDF-1.4 plan".getBytes("UTF-8"));
		compose.findViewById(R.id.file_bto).performClick();
		Activity files = host.follow();
		((RadioButton) files.findViewById(R.id.localFileRadioBtn)).setChecked(true);
		// Idling runs the tab switch, so the local file fragment and its view exist before the
		// loop looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		View local = null;
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) files).getSupportFragmentManager().getFragments())
			if (f instanceof LocalFileFragment) local = f.getView();
		// Rows are matched by their text form, which ends with the file name.
		AppHost.clickItem((ListView) local.findViewById(R.id.fileListview), o -> o.toString().endsWith("教案.pdf"));
		local.findViewById(R.id.sendBtn).performClick();
		back(compose, files);
		assertEquals(View.VISIBLE, compose.findViewById(R.id.file_lin_layout).getVisibility());

		// the video recorder stand-in hands back a clip at once; the device gives its first frame as the thumbnail
		compose.findViewById(R.id.video_bto).performClick();
		host.follow();
		// The video button opens one screen that starts the recorder itself, so the last two
		// started entries are the recorder and, before it, that video screen.
		Activity recorder = host.started.get(host.started.size() - 1).get();
		Activity video = host.started.get(host.started.size() - 2).get();
		back(video, recorder);
		String clip = shadowOf(video).getResultIntent().getStringExtra("videoPath");
		// Metadata is registered for the returned clip path, giving 64×48 and a 1000 ms duration
		// so the app can size the clip and time it.
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		// The frame sits at 500000 µs, which is 0.5 s, within the 1000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(clip, 500000, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
		// The video screen's result reaches the composer only after it has taken the recorder's
		// clip path.
		back(compose, video);
		assertEquals(View.VISIBLE, compose.findViewById(R.id.video_lin_layout).getVisibility());

		compose.findViewById(R.id.navNewRightBtn).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), compose.getString(R.string.send));
		AppHost.waitFor("the sent practice in the list", () -> work(list, "背诵第三课") != null);
		// Idling lets the composer finish after the send, which the next line checks.
		AppHost.idleFor(Duration.ofSeconds(2));
		assertTrue(compose.isFinishing());
		NWork sent = work(list, "背诵第三课");
		// Each attachment kind must reach the row: one photo, plus voice, video, thumbnail and the
		// PDF by name.
		assertEquals(1, sent.getImgUrl().size());
		assertFalse(sent.getAudioUrl().isEmpty());
		assertFalse(sent.getVideoUrl().isEmpty());
		assertFalse(sent.getVideothumb().isEmpty());
		assertEquals("教案.pdf", sent.getAnnexs().get(0).getName());

		// a parent of the class submits an answer from their phone
		assertTrue(post("s/work/exe", "json", "{\"uid\":\"30160001\",\"wid\":\"" + sent.getId() + "\",\"content\":\"已背诵\",\"file\":[]}")
				.contains("\"msg\":1"));

		// Opened only after the parent's answer is on the server, so the count below includes it.
		open(list, sent);
		NWorkDetalisActivity detail = (NWorkDetalisActivity) host.follow();
		TextView count = (TextView) detail.findViewById(R.id.postWorkButton);
		// For a teacher the same button shows the submission count, here one (已有1位同学提交练习), and
		// clicking it opens the list of submissions.
		AppHost.waitFor("the submission count", () -> "已有1位同学提交练习".equals(count.getText().toString()));
		count.performClick();
		SubmitTWorkResultActivity submissions = (SubmitTWorkResultActivity) host.follow();
		ListView rows = (ListView) submissions.findViewById(R.id.listview);
		AppHost.waitFor("the submission", () -> rows.getAdapter().getCount() == 1);
		SubmitNwork answer = (SubmitNwork) rows.getAdapter().getItem(0);
		assertEquals("已背诵", answer.getContent());
		// The row is matched by identity, so the grading below is checked on this same object.
		AppHost.clickItem(rows, o -> o == answer);
		SubmitWorkDetailsActivity one = (SubmitWorkDetailsActivity) host.follow();

		one.findViewById(R.id.postWorkButton).performClick();
		ListView grades = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Grade rows are Map entries keyed by id, and 优秀 is the one picked.
		AppHost.clickItem(grades, o -> "优秀".equals(((Map<?, ?>) o).get("id")));
		// The grade is written into the listed SubmitNwork in place, so the wait reads it from
		// answer.
		AppHost.waitFor("the grade", () -> "优秀".equals(answer.getScore()));
		assertEquals("优秀", ((TextView) one.findViewById(R.id.workSubjectText)).getText().toString());

		one.findViewById(R.id.reply_layout).findViewById(R.id.reply_bto).performClick();
		((EditText) one.findViewById(R.id.enterEditText)).setText("背得很好");
		one.findViewById(R.id.send_bto).performClick();
		ListView replies = (ListView) one.findViewById(R.id.workDetailListview);
		AppHost.waitFor("the comment", () -> replies.getAdapter().getCount() == 2);
		// Confirms over the server that the comment is filed under the submission's id for parent
		// 30160001.
		assertTrue(post("work/replylist", "wid", answer.getId(), "uid", "30160001").contains("背得很好"));
	}
}
