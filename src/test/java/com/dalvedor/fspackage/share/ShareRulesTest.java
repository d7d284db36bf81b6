/*
 * Checks individual rules of sharing and reporting, on screens started directly instead of after a
 * login. The rules are the 10 MB attachment limit, the type and role values stored for a share,
 * report reason selection and the stored report, and ShareTimeComparator's newest-first order. The
 * @Before method puts a user into ZBApplication, so screens that read the current user have one.
 * The values actually sent are checked through the records read with stored(...).
 */
package com.dalvedor.fspackage.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ReportActivity;
import com.dalvedor.fspackage.activity.ShareActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Report;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.utils.ShareTimeComparator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The share rules: the file-size limit, the type and platform sent, report reasons, time order. */
public class ShareRulesTest extends JobTest {

	@Before
	public void user() {
		// This is the user that ShareActivity and ReportActivity run as. The userid comes back as
		// uid in the stored report.
		User u = new User();
		u.setUserid("30160003");
		u.setSchoolCode("1000");
		u.setUsername("赵磊");
		((ZBApplication) RuntimeEnvironment.getApplication()).setUser(u);
	}

	/**
	 * Skips the real picker: it clicks the file button, then answers the request that click
	 * started with RESULT_OK and the Path and Name extras.
	 */
	private static void pick(ShareActivity post, File file) {
		post.findViewById(R.id.file_bto).performClick();
		Intent picked = new Intent().putExtra("Path", file.getPath()).putExtra("Name", file.getName());
		// getNextStartedActivityForResult consumes the pending request, so each call to pick needs
		// its own click first.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
	}

	@Test
	public void aFileOverTenMegabytesIsRefused() throws Exception {
		ShareActivity post = host.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		File big = new File(post.getCacheDir(), "big.zip"), limit = new File(post.getCacheDir(), "limit.zip");
		try (RandomAccessFile a = new RandomAccessFile(big, "rw"); RandomAccessFile b = new RandomAccessFile(limit, "rw")) {
			// This is one byte over the limit: 10 * 1024 * 1024 + 1 = 10485761 bytes, and
			// setLength extends the file to that size.
			a.setLength(10 * 1024 * 1024 + 1);
			// Exactly 10485760 bytes must be accepted, so the limit includes its boundary.
			b.setLength(10 * 1024 * 1024);
		}
		pick(post, big);
		assertEquals("目前应用只支持发送小于10M文件发送", ShadowToast.getTextOfLatestToast());
		// A refused file leaves the attachment row hidden.
		assertEquals(View.GONE, post.findViewById(R.id.file_lin_layout).getVisibility());
		pick(post, limit);
		assertEquals(View.VISIBLE, post.findViewById(R.id.file_lin_layout).getVisibility());
	}

	@Test
	public void theTypeAndPlatformPickedAreSentAndUntouchedOnesGoAsZero() throws Exception {
		// Two shares are posted: one with the course type and app platform clicked, one with
		// neither. The content text carries the flag so each stored record can be matched.
		for (boolean choose : new boolean[] {true, false}) {
			ShareActivity post = host.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
			((EditText) post.findViewById(R.id.work_content_edit)).setText("choose " + choose);
			if (choose) {
				post.findViewById(R.id.typeCourseBtn).performClick();
				post.findViewById(R.id.platfromAPPBtn).performClick();
			}
			post.findViewById(R.id.navNewRightBtn).performClick();
			AppHost.waitFor("the share", () -> AppHost.texts(post).contains("分享成功"));
		}
		Map<Object, List<Object>> sent = new java.util.HashMap<>();
		// Records are keyed by content. The two contents differ, so neither entry overwrites the
		// other.
		for (Map<String, Object> share : stored("shares")) sent.put(share.get("content"), Arrays.asList(share.get("type"), share.get("role")));
		// The clicked buttons store type 1 and role 1, and the untouched ones store 0 and 0.
		assertEquals(Arrays.asList(1, 1), sent.get("choose true"));
		assertEquals(Arrays.asList(0, 0), sent.get("choose false"));
	}

	@Test
	public void oneReportReasonMustBePickedAndItsIndexIsSent() throws Exception {
		// The report target comes in through the sid and classify extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("sid", "S0002").putExtra("classify", 1);
		ReportActivity report = host.start(intent);
		ListView reasons = (ListView) report.findViewById(R.id.report_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < reasons.getAdapter().getCount(); i++) names.add(((Report) reasons.getAdapter().getItem(i)).getName());
		// The order matters, because the reason's list position is what gets stored as type.
		assertEquals(Arrays.asList("色情", "广告", "反动", "暴力", "其他"), names);

		report.findViewById(R.id.report_bto).performClick();
		// Sending with no reason selected only shows the prompt. The single stored report checked
		// later shows that this send stored nothing.
		assertTrue(AppHost.texts(report).contains("请选择举报类型！"));

		reasons.performItemClick(null, 2, 2);
		reasons.performItemClick(null, 1, 1);
		// Picking 2 and then 1 leaves 2 unchecked, so only one reason stays selected.
		assertFalse(((Report) reasons.getAdapter().getItem(2)).isCheck());
		report.findViewById(R.id.report_bto).performClick();
		AppHost.waitFor("the thanks", () -> AppHost.texts(report).contains("感谢你的举报,我们将为营造更好的网络环境而努力!"));
		Map<String, Object> stored = stored("reports").get(0);
		// Type 1 is the position of the second reason, and uid is the user set in @Before.
		assertEquals(Arrays.asList("S0002", 1, 1, "30160003"), Arrays.asList(stored.get("sid"), stored.get("classify"), stored.get("type"), stored.get("uid")));
		assertEquals(1, stored("reports").size());
		AppHost.idleFor(java.time.Duration.ofSeconds(1));
		// One second after the thanks appear, the report screen must be finishing.
		assertTrue(report.isFinishing());
	}

	@Test
	public void sharesSortNewestFirst() {
		List<ShareEntity> list = new ArrayList<>();
		// Each string is passed both as the first constructor argument and as the date, which
		// getDate must return unchanged.
		for (String date : new String[] {"2016-05-05 19:00:00", "2016-05-06 20:00:00", "2016-05-06 08:30:00", "2015-12-31 23:59:59"})
			list.add(new ShareEntity(date, "1", "n", "s", "c", 0, date, 0, 0, new ArrayList<>(), new ArrayList<>(), "", "", null));
		// Later times come first. On the same day, 20:00 sorts before 08:30, and the value from
		// the previous year ends up last.
		Collections.sort(list, new ShareTimeComparator());
		List<String> dates = new ArrayList<>();
		for (ShareEntity s : list) dates.add(s.getDate());
		assertEquals(Arrays.asList("2016-05-06 20:00:00", "2016-05-06 08:30:00", "2016-05-05 19:00:00", "2015-12-31 23:59:59"), dates);
	}
}
