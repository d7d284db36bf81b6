/*
 * Launches three practice screens straight from intents and checks that each one works from the
 * extras and files it is given. WorkDetailsActivity gets a Work extra, shows its subject and text,
 * loads the seeded reply, and takes both a top-level reply and an answer nested under a reply.
 * WorkSelectFileActivity returns the picked file's path and name. VideoRecordActivity returns the
 * clip path built from its videoName extra. The server reply is seeded through WorkSteps.post, and
 * camera profiles are registered with Robolectric shadows before the recorder starts.
 */
package com.dalvedor.fspackage.work;

import static com.dalvedor.fspackage.work.WorkSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.VideoRecordActivity;
import com.dalvedor.fspackage.activity.WorkDetailsActivity;
import com.dalvedor.fspackage.activity.WorkSelectFileActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.Work;
import com.dalvedor.fspackage.entity.WorkReply;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.nio.file.Files;

/** The practice screens nothing starts open with their data when launched through the manifest. */
public class WorkScreensTest extends JobTest {

	@Test
	public void practiceScreensOpenWithTheirData() throws Exception {
		host.login("p2001", "123456");
		// Seeds one reply on W0001 from teacher 20160001 to 30160001, so the reply list has
		// content before this screen adds to it.
		post("work/reply", "wid", "W0001", "puser", "20160001", "guser", "30160001", "content", "请按时完成", "isopen", "1");

		Intent detail = new Intent(RuntimeEnvironment.getApplication(), WorkDetailsActivity.class);
		// The Work extra is the only source of what the screen shows, since the subject and text
		// checks below read exactly these values.
		detail.putExtra("work", new Work("W0001", "2016-05-10", "语文", "王芳", "背诵课文《春晓》并默写一遍。", "三年级(1)班", "20160001"));
		Activity work = host.start(detail);
		assertTrue(AppHost.texts(work).contains("科目：语文"));
		assertTrue(AppHost.texts(work).contains("背诵课文《春晓》并默写一遍。"));
		ListView replies = (ListView) work.findViewById(R.id.details_listview);
		// Polled because replies load from the server after the screen opens.
		AppHost.waitFor("the replies", () -> replies.getAdapter().getCount() == 2);
		work.findViewById(R.id.reply_layout).findViewById(R.id.reply_bto).performClick();
		((EditText) work.findViewById(R.id.enterEditText)).setText("收到");
		work.findViewById(R.id.send_bto).performClick();
		AppHost.waitFor("the new reply", () -> replies.getAdapter().getCount() == 3);
		// answering the teacher's reply from its row
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.reply_bto).performClick();
		((EditText) work.findViewById(R.id.enterEditText)).setText("好的");
		work.findViewById(R.id.send_bto).performClick();
		// Answering from row 1 adds a child under that reply instead of a new row, so the check is
		// on the reply's children.
		AppHost.waitFor("the answer under the reply", () -> replies.getAdapter().getItem(1) instanceof WorkReply
				&& ((WorkReply) replies.getAdapter().getItem(1)).getChildReplies().size() == 1);
		assertEquals("the reply bar is back", android.view.View.VISIBLE, work.findViewById(R.id.reply_layout).getVisibility());

		// The file goes in the XiaoDouJXB folder on external storage, the folder the picker is
		// expected to list.
		File plan = new File(Environment.getExternalStorageDirectory(), "XiaoDouJXB/作业.txt");
		plan.getParentFile().mkdirs();
		Files.write(plan.toPath(), "第三课".getBytes("UTF-8"));
		Activity files = host.start(new Intent(RuntimeEnvironment.getApplication(), WorkSelectFileActivity.class));
		AppHost.clickItem((ListView) files.findViewById(R.id.fileListview), "作业.txt"::equals);
		// Clicking a file ends the picker with RESULT_OK plus Path and Name extras, the contract
		// WorkRulesTest.pick feeds to the composer.
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		assertEquals(plan.getPath(), shadowOf(files).getResultIntent().getStringExtra("Path"));
		assertEquals("作业.txt", shadowOf(files).getResultIntent().getStringExtra("Name"));

		// the device's back camera records at its high quality
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		for (int quality : new int[] {CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P})
			ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(10, quality, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
		// The videoName extra sets the output file name, so "video_1" comes back as File_Path plus
		// "video_1.mp4".
		Intent record = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class).putExtra("videoName", "video_1");
		Activity camera = host.start(record);
		camera.findViewById(R.id.playBtn).performClick();
		camera.findViewById(R.id.stopBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(Constant.File_Path + "video_1.mp4", shadowOf(camera).getResultIntent().getStringExtra("videoPath"));
	}
}
