/*
 * Shows the settings menu as a list of four entries and routes each tap by position to message
 * alerts, feedback, an update check or the about screen. The update check requests package info
 * for the current user's school through BasicPareseManager. It passes any result that has a
 * download URL to UpdateManager.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SettingListViewAdapter;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.entity.ApkEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;
import com.dalvedor.fspackage.utils.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {
	private ListView setListview;
	private SettingListViewAdapter adapter;
	/**
	 * Row data for the adapter: each entry holds a title string under "title" and a drawable id
	 * under "image". The order of entries fixes the positions onItemClick tests.
	 */
	private List<HashMap<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initActionbar();
		setListview = (ListView) findViewById(R.id.setting_list);
		data = new ArrayList<HashMap<String, Object>>();
		initData();
		adapter = new SettingListViewAdapter(this, data);
		setListview.setAdapter(adapter);
		setListview.setOnItemClickListener(this);

	}

	/**
	 * 初始化ACTIONBAR
	 */

	private void initActionbar() {
		navTitleText.setText("系统设置");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * 给LISTVIEW添加数据
	 */
	private void initData() {
		HashMap<String, Object> msgmap = new HashMap<String, Object>();
		msgmap.put("title", "消息提醒");
		msgmap.put("image", R.drawable.setting_message_alert);

		HashMap<String, Object> feedbackmap = new HashMap<String, Object>();
		feedbackmap.put("title", "投诉与建议");
		feedbackmap.put("image", R.drawable.setting_feedback);

		HashMap<String, Object> updatedata = new HashMap<String, Object>();
		updatedata.put("title", "检查更新");
		updatedata.put("image", R.drawable.setting_update);

		HashMap<String, Object> amap = new HashMap<String, Object>();
		amap.put("title", "关于");
		amap.put("image", R.drawable.setting_about);

		// Added in this order, so positions are 0 message alerts, 1 feedback, 2 update check and 3
		// about. Reordering here requires the same change in onItemClick.
		data.add(msgmap);
		data.add(feedbackmap);
		data.add(updatedata);
		data.add(amap);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (position == 0) {
			Intent it = new Intent(SettingActivity.this, PushMsgAlertActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (position == 1) {
			Intent it = new Intent(SettingActivity.this, FeedbackActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (position == 2) {
			checkUpdate();
		} else if (position == 3) {
			Intent it = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 *检查更新 
	 */
	private void checkUpdate() {
		// Constructed only for the work its constructor does with the current system time; the
		// object is not kept.
		new UpdateKeyUtils(new KeyUtils().getSystemTime());
		// Sends the current user's school code; the answer comes back to the anonymous callback
		// below.
		BasicPareseManager.updateApp(this, app.getUser_2().getSchoolCode(), new DataParserComplete() {

			@Override
			public void parserCompleteSuccess(Object object) {
				ApkEntity entity = (ApkEntity) object;
				// An empty URL means there is no package to offer, so nothing is shown; otherwise
				// UpdateManager is started with false as its third argument.
				if (entity.getUrl().length() > 0) {
					new UpdateManager(SettingActivity.this, entity, false).checkUpdateInfo();
				}
			}

			@Override
			public void parserCompleteFail(int whichFail) {
				// Only fail code 0 is reported as already up to date; other codes show nothing.
				if (whichFail == 0) {
					AppMsgUtils.showInfo(SettingActivity.this, "当前为最新版本");
				}
			}
		});
	}
}
