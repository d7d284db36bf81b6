/*
 * Checks the gift rules through GiftDetalisActivity and the received-gift list, against the data
 * that the inherited stored(...) reads back. The first test keeps one giver on a single screen
 * through each refusal: no receiver, a one-character blessing, and a gift dearer than the beans. A
 * second screen, opened with its receiver given, then succeeds. The second test sends a gift
 * through GiftManager and seeds the cache with a stale copy of it plus an older gift. The
 * receiver's list must then show each gift once, with the server's copy in place of the stale one.
 */
package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.GiftDetalisActivity;
import com.dalvedor.fspackage.activity.ReceiveGiftActivity;
import com.dalvedor.fspackage.api.manager.GiftManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.GiftPersistence;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The gift rules: what a gift needs before it goes, what it costs the giver, and how the gift lists add up. */
public class GiftRulesTest extends JobTest {

	/**
	 * Every Context this class passes to intents, managers and persistence is this application.
	 */
	static ZBApplication app() {
		return (ZBApplication) RuntimeEnvironment.getApplication();
	}

	static Map<String, Object> account(String id) throws Exception {
		// Searches the stored users in order and returns the first map whose "id" equals the
		// argument; an absent id fails the test with the id as the message.
		for (Map<String, Object> u : stored("users")) if (u.get("id").equals(id)) return u;
		throw new AssertionError(id);
	}

	/** The gift's screen, for a receiver already known (as from a post or a received gift) or none. */
	GiftDetalisActivity detail(Gift gift, ReceiveGift to) {
		// The screen reads the gift from the "gift" extra; "receiveGift" is added only when a
		// receiver is known, so null leaves the screen asking for one.
		Bundle b = new Bundle();
		b.putParcelable("gift", gift);
		if (to != null) b.putParcelable("receiveGift", to);
		return host.start(new Intent(app(), GiftDetalisActivity.class).putExtras(b));
	}

	@Test
	public void aGiftNeedsAReceiverABlessingAndTheGiversBeans() throws Exception {
		MineSteps.user("30160001", "刘洋");
		// Five beans: the rose below costs "10" and is refused, and the sunflower at "5" uses them
		// all up.
		account("30160001").put("beans", 5);
		GiftDetalisActivity rose = detail(new Gift("G01", "玫瑰", "", "送你一朵小红花，天天进步！", "10"), null);
		// Sending before any receiver is picked only shows a prompt and starts no request.
		rose.findViewById(R.id.navNewRightBtn).performClick();
		assertTrue(AppHost.texts(rose).contains("请选择赠送人！"));

		rose.findViewById(R.id.bless_text).performClick();
		Dialog bless = ShadowDialog.getLatestDialog();
		((EditText) bless.findViewById(R.id.name_edit)).setText("好");
		// A one-character blessing is refused with the two-character minimum, and the gift's own
		// blessing stays on the screen.
		bless.findViewById(R.id.ok_bto).performClick();
		assertTrue(AppHost.texts(rose).containsAll(java.util.Arrays.asList("最少两个字符", "送你一朵小红花，天天进步！")));

		Intent picked = new Intent().putExtra("sid", "20160001").putExtra("name", "王芳");
		rose.findViewById(R.id.add_people_bto).performClick();
		// Answers the picker the screen started with RESULT_OK and the sid and name extras, as the
		// picker would.
		shadowOf(rose).receiveResult(shadowOf(rose).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		rose.findViewById(R.id.navNewRightBtn).performClick();
		String error = rose.getString(R.string.error_alert_string);
		// The refusal arrives after a request, so the test polls for it; the screen stays open and
		// no gift record is written.
		AppHost.waitFor("the refusal", () -> AppHost.texts(rose).contains(error));
		assertFalse(rose.isFinishing());
		assertTrue(stored("giftRecords").isEmpty());

		ReceiveGift teacher = new ReceiveGift();
		teacher.setPid("20160001");
		teacher.setPname("王芳");
		// With the receiver passed in, no picker is needed and the default blessing is left
		// unchanged.
		GiftDetalisActivity sunflower = detail(new Gift("G02", "向日葵", "", "像向日葵一样阳光！", "5"), teacher);
		sunflower.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.waitFor("the gift", () -> AppHost.texts(sunflower).contains("赠送成功！"));
		// 5 beans minus the sunflower's 5 leaves 0, and the record keeps the untouched default
		// blessing.
		assertEquals(0, account("30160001").get("beans"));
		assertEquals("像向日葵一样阳光！", stored("giftRecords").get(0).get("blessing"));
	}

	@Test
	public void theReceivedListJoinsTheCacheAndTheServerOncePerGift() throws Exception {
		MineSteps.user("20160001", "王芳");
		boolean[] done = {false};
		GiftManager.submitGift(app(), "30160001", "G03", "加油", new DataParserComplete() {
			// Any failure status ends the test, so the later search only runs after a stored
			// record exists.
			public void parserCompleteSuccess(Object o) { done[0] = true; }
			public void parserCompleteFail(int status) { fail("status " + status); }
		});
		AppHost.waitFor("the gift", () -> done[0]);
		String id = null;
		// Takes the id the server gave this gift; if several records go to the receiver, the last
		// one scanned wins.
		for (Map<String, Object> r : stored("giftRecords")) if (r.get("to").equals("30160001")) id = (String) r.get("id");
		// what an earlier visit left in the cache: this gift as it was then, and an older one
		GiftPersistence.insertReceiveGift(app(), "30160001", new ReceiveGift(id, "20160001", "王芳", "2016-05-01 08:00:00", "旧的", "GT2", "文具", "G03", "铅笔", ""));
		GiftPersistence.insertReceiveGift(app(), "30160001", new ReceiveGift("R1", "20160003", "张敏", "2016-04-01 08:00:00", "生日快乐", "GT1", "鲜花", "G01", "玫瑰", ""));

		// The list is loaded as the receiver, whose cache now holds the two rows above.
		MineSteps.user("30160001", "刘洋");
		FragmentActivity gifts = host.start(new Intent(app(), ReceiveGiftActivity.class));
		ListView list = GiftJobTest.gifts(gifts, "0");
		// Row 1 only changes from the cached "旧的" to "加油" once the server's page has been merged
		// in.
		AppHost.waitFor("the server's page", () -> "加油".equals(((ReceiveGift) list.getAdapter().getItem(1)).getContent()));
		// Two gifts plus two rows that are not gifts, so the stale copy counted once; the older
		// cached gift follows at row 2.
		assertEquals(2 + 2, list.getAdapter().getCount());
		assertEquals("生日快乐", ((ReceiveGift) list.getAdapter().getItem(2)).getContent());
	}
}
