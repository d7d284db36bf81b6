/*
 * Checks the rules under the practice screens. A picked attachment is capped at 10 MB. Attachments
 * sent through PostModultDataManager.postNewWork come back in the server list and parse into an
 * NWork. Each NWorkDataParse entry point maps a reply either to a value or to a failure code.
 * Before each test a teacher user is set on the application, and the listener helper gathers
 * successes and failures into one ordered list, so a single assertion checks a whole sequence of
 * replies.
 */
package com.dalvedor.fspackage.work;

import static com.dalvedor.fspackage.work.WorkSteps.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NNewWorkActivity;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.NWorkDataParse;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.HttpResponseComplete;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** The rules the practice job rests on. */
public class WorkRulesTest extends JobTest {
	/**
	 * Assigned in signedInTeacher before every test.
	 */
	private ZBApplication app;

	@Before
	public void signedInTeacher() {
		app = (ZBApplication) RuntimeEnvironment.getApplication();
		User t = new User();
		t.setUserid("20160001");
		t.setUsername("王芳");
		t.setSchoolCode("1000");
		t.setSchoolname("阳光实验小学");
		t.setUserType(0);
		// The list queried at 221 asks for this same user id, 20160001.
		app.setUser(t);
	}

	/** A picked file goes with the practice only up to 10 MB (10 × 1024 × 1024 bytes). */
	@Test
	public void attachedFileIsLimitedToTenMegabytes() throws Exception {
		// setup() takes the composer through create, start and resume so its views and click
		// handlers are ready.
		NNewWorkActivity compose = Robolectric.buildActivity(NNewWorkActivity.class).setup().get();
		View fileRow = compose.findViewById(R.id.file_lin_layout);
		// One byte over the cap, 10 × 1024 × 1024 + 1 = 10485761, is refused with a toast, and the
		// file row stays hidden.
		assertFalse(pick(compose, 10 * 1024 * 1024 + 1));
		assertEquals("目前应用只支持发送小于10M文件发送", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, fileRow.getVisibility());
		// Exactly 10485760 bytes is accepted and the row shows.
		assertTrue(pick(compose, 10 * 1024 * 1024));
		assertEquals(View.VISIBLE, fileRow.getVisibility());
	}

	/** Returns whether a new toast was shown for a file of the given size handed back by the file picker. */
	private static boolean pick(Activity compose, long size) throws Exception {
		File f = File.createTempFile("plan", ".pdf");
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// setLength gives the file its exact size without writing any content, which is all
			// the size check reads.
			r.setLength(size);
		}
		// The toast count is taken before the pick so that only a toast from this pick is counted.
		int toasts = ShadowToast.shownToastCount();
		compose.findViewById(R.id.file_bto).performClick();
		// The click starts a picker activity, and its result is fed back directly with the Path
		// and Name extras that WorkSelectFileActivity returns in WorkScreensTest.
		Intent picker = shadowOf(compose).getNextStartedActivity();
		shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Path", f.getPath()).putExtra("Name", f.getName()));
		// True when the count did not change, meaning no toast appeared and the file was accepted;
		// the assertions at 187 and 190 read it that way.
		return ShadowToast.shownToastCount() == toasts;
	}

	/** The attachment list reaches the server as JSON text, and the list's attachment fields come back into the work. */
	@Test
	public void attachmentsTravelAsJsonAndParseBack() throws Exception {
		// The two entries are a picture (type 3) and a document (type 4), which the parse below
		// sorts into image URLs and annexes.
		JSONArray files = new JSONArray()
				.put(new JSONObject().put("name", "p.jpg").put("gfsname", "f1").put("ext", "jpg").put("type", "3").put("length", "3"))
				.put(new JSONObject().put("name", "教案.pdf").put("gfsname", "f2").put("ext", "pdf").put("type", "4").put("length", "13"));
		List<String> answer = new ArrayList<>();
		// The callback arrives from background work, so the test waits below until the list holds
		// an answer.
		PostModultDataManager.postNewWork(app, "10301", "", "朗读", "", files, new HttpResponseComplete() {
			public void responseSuccess(Object msg) { answer.add("ok " + msg); }
			public void responseFail(String msg) { answer.add("fail " + msg); }
		});
		AppHost.waitFor("the answer", () -> !answer.isEmpty());
		assertEquals("ok 练习发送成功", answer.get(0));

		// Read back straight from the server; index 0 is taken to be the practice just sent.
		JSONObject list = new JSONObject(post("t/work/list", "json", "{\"uid\":\"20160001\"}"));
		JSONObject item = list.getJSONArray("data").getJSONObject(0);
		assertEquals("朗读", item.getString("content"));
		// A JSON null for audio must parse to the empty string asserted at 232.
		item.put("audio", JSONObject.NULL);
		List<NWork> works = new ArrayList<>();
		NWorkDataParse.parseNWorkJsonData(app, 1, list, listener(works));
		NWork w = works.get(0);
		assertEquals(1, w.getImgUrl().size());
		// The picture URL is built from gfsname and ext, so f1 and jpg give a URL ending
		// /fileRead/f1.jpg.
		assertTrue(w.getImgUrl().get(0).endsWith("/fileRead/f1.jpg"));
		assertEquals("教案.pdf", w.getAnnexs().get(0).getName());
		// The size keeps the length string just as it was sent.
		assertEquals("13", w.getAnnexs().get(0).getSize());
		assertEquals("", w.getAudioUrl());
		assertEquals(NWork.ANNEX_STATUS.undownload, w.getAnnexStatus());

		// one item without its attachments drops the whole page, reported as -2; so does an unreadable submission
		item.remove("attach");
		List<Object> none = new ArrayList<>();
		NWorkDataParse.parseNWorkJsonData(app, 1, list, listener(none));
		// Both submission parsers get a data entry that is an empty object, which counts as
		// unreadable and fails with -2.
		NWorkDataParse.parseSubmitJsonData(app, "W1", new JSONObject("{msg:1,lastdate:'2016-05-01',data:[{}]}"), listener(none));
		NWorkDataParse.parseStudentSubmitWorkJsonData(app, "W1", new JSONObject("{msg:1,data:[{}]}"), listener(none));
		assertEquals(List.of("fail -2", "fail -2", "fail -2"), none);
		none.clear();

		// an error status comes without the date: both lists hand it to the failure callback
		NWorkDataParse.parseNWorkJsonData(app, 1, new JSONObject("{msg:3}"), listener(none));
		// With msg other than 1, the status value itself reaches parserCompleteFail.
		NWorkDataParse.parseSubmitJsonData(app, "W1", new JSONObject("{msg:3}"), listener(none));
		assertEquals(List.of("fail 3", "fail 3"), none);
	}

	/** A parent's button reads the submit status; a teacher's shows the submission count. */
	@Test
	public void submitStatusAndCount() throws Exception {
		List<Object> got = new ArrayList<>();
		for (String reply : new String[] {"{msg:1,data:{status:1}}", "{msg:1,data:{status:0}}", "{msg:1,data:{status:2}}",
				"{msg:0}", "{msg:1}"})
			NWorkDataParse.submitWorkStatusDataParse(new JSONObject(reply), listener(got));
		// Five replies yield only four entries. Status 1 and 0 map to the two button texts, status
		// 2 produces no callback at all, msg 0 fails with 0, and msg 1 without data fails with -2.
		assertEquals(List.of("查看已提交练习", "我要提交练习", "fail 0", "fail -2"), got);

		got.clear();
		for (String reply : new String[] {"{msg:1,data:{count:3}}", "{msg:3}", "{msg:1,data:{}}"})
			NWorkDataParse.submitWorkCountDataParse(new JSONObject(reply), listener(got));
		// The count succeeds as an Integer; a bad msg fails with that msg, and missing count fails
		// with -2.
		assertEquals(List.of(3, "fail 3", "fail -2"), got);
	}

	@SuppressWarnings("unchecked")
	private static <T> DataParserComplete listener(List<T> out) {
		return new DataParserComplete() {
			public void parserCompleteSuccess(Object o) {
				if (o instanceof List) out.addAll((List<T>) o);
				else out.add((T) o);
			}

			public void parserCompleteFail(int status) {
				out.add((T) ("fail " + status));
			}
		};
	}
}
