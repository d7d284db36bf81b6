/*
 * Walks four rows of a logged-in account's settings list: message alerts, the update check,
 * feedback and About. Rows are opened by matching the title in each list item's map. Each opened
 * screen is then checked for what it saved to secure config, or for the text and dialogs it shows
 * once its server replies. The alerts screen is opened a second time so its stored choices are
 * read back from a fresh screen.
 */
package com.dalvedor.fspackage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AboutActivity;
import com.dalvedor.fspackage.activity.FeedbackActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.PushMsgAlertActivity;
import com.dalvedor.fspackage.activity.SettingActivity;
import com.dalvedor.fspackage.utils.ConfigFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** The alert switches and do-not-disturb, the update check, feedback and About. */
public class SettingsJobTest extends JobTest {

	/**
	 * Clicks the item whose map has that title and returns the screen it opens; an item that is
	 * not a Map fails the cast.
	 */
	private Activity row(SettingActivity settings, String title) {
		AppHost.clickItem((ListView) settings.findViewById(R.id.setting_list), item -> title.equals(((Map<?, ?>) item).get("title")));
		return host.follow();
	}

	@Test
	public void settingsPersistAndReachTheServers() {
		NMainActivity main = host.login("t1002", "123456");
		host.tab(main, R.id.userInfo);
		// The binding image button on the user-info tab opens the settings list.
		main.findViewById(R.id.bindingImageButton).performClick();
		SettingActivity settings = (SettingActivity) host.follow();

		// alerts: push off goes to the push plugin; the sounds and do-not-disturb are kept
		PushMsgAlertActivity alerts = (PushMsgAlertActivity) row(settings, "消息提醒");
		alerts.findViewById(R.id.msg_Switch).performClick();
		AppHost.waitFor("the push plugin", () -> AppHost.texts(alerts).contains("设置成功"));
		alerts.findViewById(R.id.sound_Switch).performClick();
		alerts.findViewById(R.id.group_sound_Switch).performClick();
		alerts.findViewById(R.id.distrubText).performClick();
		// Picks the second do-not-disturb option of the dialog; the reopened screen must show it
		// as on only at night.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		alerts.finish();
		PushMsgAlertActivity again = (PushMsgAlertActivity) row(settings, "消息提醒");
		assertEquals("只在夜间开启", ((TextView) again.findViewById(R.id.distrubText)).getText().toString());
		// The two switches turned off read false even against a default of true, and the group
		// sound reads true against a default of false, so stored values are read, not the
		// defaults.
		assertFalse(ConfigFileUtils.readSecureBoolean(again, "msg_tag", true));
		assertFalse(ConfigFileUtils.readSecureBoolean(again, "sound_tag", true));
		assertTrue(ConfigFileUtils.readSecureBoolean(again, "group_tag", false));
		again.finish();

		// update: the same version is up to date; an older installed app is offered the stand-in's
		row(settings, "检查更新");
		AppHost.waitFor("up to date", () -> AppHost.texts(settings).contains("当前为最新版本"));
		// Setting the installed versionCode to 34 makes the next check find a newer version on the
		// server, so it offers an update instead of reporting the app up to date.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 34;
		// The dialog shown before the check is kept so the update dialog can be told apart from
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		row(settings, "检查更新");
		AppHost.waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != before);
		String offer = String.join(" ", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		assertTrue(offer, offer.contains("12.6M") && offer.contains("优化消息提醒设置"));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_ok));
		ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_cancel).performClick();

		// feedback
		FeedbackActivity feedback = (FeedbackActivity) row(settings, "投诉与建议");
		feedback.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.idleFor(Duration.ofMillis(100));
		// Sending with no content shows the input prompt instead of sending.
		assertTrue(AppHost.texts(feedback).contains("请输入您的问题与建议..."));
		((EditText) feedback.findViewById(R.id.content_edit)).setText("通知页面希望能按班级筛选。");
		((EditText) feedback.findViewById(R.id.contact_edit)).setText("13800000002");
		feedback.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.waitFor("sent", () -> AppHost.texts(feedback).contains("感谢您的反馈,我们将尽快帮您解决"));
		AppHost.idleFor(Duration.ofSeconds(1));
		// After the thank-you text and a one-second idle, the feedback screen is finishing.
		assertTrue(feedback.isFinishing());

		// about
		AboutActivity about = (AboutActivity) row(settings, "关于");
		// The test waits for the About URL stored under account 20160002, then for the first row's
		// QR code image to get a drawable.
		AppHost.waitFor("the about data", () -> ConfigFileUtils.getConfigInfo(about, "20160002", "aboutcodeurl").startsWith("http"));
		ImageView code = (ImageView) ((ListView) about.findViewById(R.id.about_list)).getChildAt(0).findViewById(R.id.sacn_icon);
		AppHost.waitFor("the QR code", () -> code.getDrawable() != null);
	}
}
