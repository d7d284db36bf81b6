package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.DouBiActivity;
import com.dalvedor.fspackage.activity.LoveDonateActivity;
import com.dalvedor.fspackage.activity.PayActivity;
import com.dalvedor.fspackage.entity.PayRecord;
import com.dalvedor.fspackage.fragment.PayRecordFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The class SMS donation screen and the 豆币 screen (PayActivity), opened through the manifest; a donation
 * opens the bank's payment page, and the order stays unpaid (billing: the stand-in has no payment channel).
 */
public class DonationJobTest extends JobTest {

	static ListView records(Activity donate) {
		return ((PullToRefreshListView) donate.findViewById(R.id.love_donate_list)).getRefreshableView();
	}

	/** The page the payment screen's web view loads, fetched as the web view would. */
	static String payPage(Activity web) throws Exception {
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void donateStaysUnpaidAndShowsInRecords() throws Exception {
		host.login("p2001", "123456");
		// as the personal centre's 赠送专区 row puts the user's class
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoveDonateActivity.class).putExtra("cid", "10301").putExtra("cname", "三年级(1)班");
		Activity donate = host.start(intent);
		AppHost.waitFor("the class's SMS account", () -> AppHost.texts(donate).contains("三年级(1)班剩余短信数量120条"));
		assertEquals("empty", records(donate).getAdapter().getItem(2));

		donate.findViewById(R.id.donate_bto).performClick();
		Activity amounts = host.follow();
		assertTrue(amounts instanceof DouBiActivity);
		AppHost.clickItem((ListView) amounts.findViewById(R.id.doubiListView), x -> true);
		String page = payPage(host.follow());
		assertTrue(page, page.contains("订单未支付"));
		assertEquals(Arrays.asList(0, 2, "10"), Arrays.asList(stored("orders").get(0).get("status"),
				stored("orders").get(0).get("servicecode"), stored("orders").get(0).get("total_fee")));

		ListView list = records(host.start(intent));
		AppHost.waitFor("the donation record", () -> list.getAdapter().getItem(2) instanceof PayRecord);
		assertEquals("班级短信捐赠 10301", ((PayRecord) list.getAdapter().getItem(2)).getDescription());

		// the 豆币 screen: its pay way leads to the amounts, its records list the same unpaid order
		FragmentActivity pay = host.start(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
		AppHost.clickItem((ListView) pay.findViewById(R.id.pay_list), x -> true);
		Activity buy = host.follow();
		assertTrue(AppHost.texts(buy).containsAll(Arrays.asList("100豆币", "购买豆币")));
		buy.finish();
		pay.findViewById(R.id.payrecord).performClick();
		AppHost.idleFor(java.time.Duration.ofMillis(100));
		Fragment recordTab = null;
		for (Fragment f : pay.getSupportFragmentManager().getFragments()) if (f instanceof PayRecordFragment) recordTab = f;
		ListView paid = ((PullToRefreshListView) recordTab.getView().findViewById(R.id.pay_list)).getRefreshableView();
		AppHost.waitFor("the pay record", () -> paid.getAdapter().getCount() == 1 + 2);
		assertTrue(AppHost.texts(paid).contains("班级短信捐赠 10301"));
	}
}
