package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.DouBiActivity;
import com.dalvedor.fspackage.activity.LoveDonateActivity;
import com.dalvedor.fspackage.entity.PayRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The donation rules: the class's SMS account as the donation screen shows it, and which records it keeps. */
public class DonationRulesTest extends JobTest {

	@Before
	public void user() {
		MineSteps.user("30160004", "孙悦");
	}

	Activity donate(String cid, String cname) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoveDonateActivity.class);
		if (cid != null) intent.putExtra("cid", cid).putExtra("cname", cname);
		Activity donate = host.start(intent);
		AppHost.idleFor(java.time.Duration.ofMillis(500));
		return donate;
	}

	@Test
	public void aStoppedAccountOrNoClassShowsNoCount() {
		Activity stopped = donate("10302", "三年级(2)班");
		AppHost.waitFor("the account", () -> AppHost.texts(stopped).contains("该班级短信账号已经停止使用！"));
		// a class name as long as the stop text's colored part once overran it
		Activity longName = donate("10302", "三年级(2)班英语兴趣小组");
		AppHost.waitFor("the account", () -> AppHost.texts(longName).contains("该班级短信账号已经停止使用！"));
		// a user with no class: the personal centre puts no class, the screen still opens
		Activity none = donate(null, null);
		AppHost.waitFor("the answer", () -> AppHost.texts(none).contains("剩余短信数量0条"));
	}

	/** Opens the bank's page for the first amount of the 豆币 screen of a type, as its web view would. */
	void pay(int type, String classid) throws Exception {
		Activity amounts = host.start(new Intent(RuntimeEnvironment.getApplication(), DouBiActivity.class).putExtra("type", type).putExtra("classid", classid));
		AppHost.clickItem((ListView) amounts.findViewById(R.id.doubiListView), x -> true);
		DonationJobTest.payPage(host.follow());
	}

	@Test
	public void onlyDonationsAreListedAsDonationRecords() throws Exception {
		pay(1, "9999");
		pay(2, "10302");
		ListView records = DonationJobTest.records(donate("10302", "三年级(2)班"));
		AppHost.waitFor("the records", () -> records.getAdapter().getItem(2) instanceof PayRecord);
		assertEquals(1 + 3, records.getAdapter().getCount());
		assertEquals("班级短信捐赠 10302", ((PayRecord) records.getAdapter().getItem(2)).getDescription());
		assertEquals(2, stored("orders").size());
	}
}
