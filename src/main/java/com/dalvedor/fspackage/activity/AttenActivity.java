/*
 * Shows attendance records in a pull-to-refresh list whose sections are rebuilt from one shared
 * map of day keys to records. onCreate fills the map from the local cache, draws it, then asks the
 * server for page 1. ModuleParseManager.loadAttence is handed the same map and this activity as
 * its callback, and each success redraws every section from the map. Pull gestures and the
 * attendance broadcast only choose which page to request. pageIndex and the map are the state
 * these paths share.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.AttanceListAdapter;
import com.dalvedor.fspackage.adapter.SectionedAdapter;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.AttenPersistence;
import com.dalvedor.fspackage.entity.Attance;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：考勤记录
 * Attendance records grouped by day, newest day first: the cached days from the attance table,
 * then the server pages of ModuleParseManager.loadAttence (teacher: the students' records of his
 * lessons; parent: the child's records by subject). NewAttanceActivity's ATTENCEBROADCAST reloads
 * the first page here. A teacher's right button opens today's lessons (TodayTimeTableActivity) to take attendance.
 */
public class AttenActivity extends BaseSunshineActivity implements
		PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete {
	private static final String TAG = "AttenActivity";

	private PullToRefreshListView attenListView;
	private TextView emptyText;
	private SectionedAdapter adapter;
	/**
	 * Day key to that day's records. It is filled by AttenPersistence, handed to loadAttence, and
	 * read only by updateAdapter.
	 */
	private HashMap<String, ArrayList<Attance>> attenData;
	/**
	 * Last page requested. Pull-up raises it, a failed pull-up lowers it again, and the broadcast
	 * sets it back to 1; a pull-down requests page 1 without changing it.
	 */
	private int pageIndex;
	/**
	 * State seen by the previous pull event, kept so onPullEvent can tell a completed release from
	 * other resets.
	 */
	private PullToRefreshBase.State lastPullState;

	private BroadcastReceiver attenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalvedor.jspackage.ATTENCEBROADCAST")) {
				ZBLog.e(TAG, "接收到考勤广播");
				pageIndex = 1;
				loadDataFromServer("1");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_atten_record);
		DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001004@127.0.0.1");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.ATTENCEBROADCAST",
				attenceReceiver);
		pageIndex = 1;
		attenData = new HashMap<String, ArrayList<Attance>>();

		attenListView = (PullToRefreshListView) findViewById(R.id.attenListView);
		attenListView.setShowIndicator(false);
		attenListView.setEmptyView(findViewById(android.R.id.empty));
		emptyText = (TextView) findViewById(R.id.attenEmptyText);
		if (NetworkUtils.isNetworkAvailable(this)) {
			emptyText.setText(R.string.loading_alert);
		} else {
			emptyText.setText(R.string.not_network_alert);
		}
		initSectionAdapter();
		attenListView.setAdapter(adapter);
		attenListView.setOnPullEventListener(this);

		// 先显示本地缓存的考勤，再请求服务器
		AttenPersistence.selectAllAtten(this, app.getUser_2().getUserid(), attenData);
		// Draws the cached days before the network reply, so a slow or failed request still leaves
		// the cache on screen.
		updateAdapter();
		LoadDialog.showPressbar(this);
		loadDataFromServer("1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(attenceReceiver);
	}

	private void initActionBar() {
		navTitleText.setText("考勤");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		// 教师：今日课程，点名（TodayTimeTableActivity 不带 type 即考勤模式）
		if (app.isTeacher()) {
			navRightBtn.setVisibility(View.VISIBLE);
			navRightBtn.setImageResource(R.drawable.edit_button_selector);
			navRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AttenActivity.this, TodayTimeTableActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

	private void initSectionAdapter() {
		adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				// A new header is inflated for every call; convertView is not reused.
				View view = getLayoutInflater().inflate(R.layout.atten_date_head, null);
				TextView dateText = (TextView) view.findViewById(R.id.attenDateText);
				dateText.setText(caption);
				return view;
			}
		};
	}

	/**
	 * One section per day, the newest day first (keys are yyyy-MM-dd).
	 */
	private void updateAdapter() {
		adapter.removeAllSection();
		List<Map.Entry<String, ArrayList<Attance>>> listEntry = new ArrayList<Map.Entry<String, ArrayList<Attance>>>(
				attenData.entrySet());
		Collections.sort(listEntry, new Comparator<Map.Entry<String, ArrayList<Attance>>>() {
			@Override
			public int compare(Map.Entry<String, ArrayList<Attance>> lhs, Map.Entry<String, ArrayList<Attance>> rhs) {
				// Reversed string order gives the newest day first, because zero-padded yyyy-MM-dd
				// keys sort as text in the same order as the days.
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});
		for (int i = 0; i < listEntry.size(); i++) {
			adapter.addSection(listEntry.get(i).getKey(),
					new AttanceListAdapter(this, listEntry.get(i).getValue()));
		}
		adapter.notifyDataSetChanged();
	}

	private void loadDataFromServer(String page) {
		String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "attenceNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "attenceDelDate");
		// An empty newest date stays empty. An empty delete date is replaced by a fixed early
		// default, so the server always receives a lower bound.
		if (newestDate.length() == 0) {
			newestDate = "";
		}
		if (delDate.length() == 0) {
			delDate = "1900-01-01";
		}
		ModuleParseManager.loadAttence(app, newestDate, delDate, page, attenData, this);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		PullToRefreshBase.State previousState = lastPullState;
		lastPullState = state;
		// Loads only when RESET comes straight after RELEASE_TO_REFRESH, so a pull let go before
		// the release point requests nothing.
		if (state.equals(PullToRefreshBase.State.RESET)
				&& PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)) {
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {// 上拉
				// The page number is raised before the request; parserCompleteFail lowers it again
				// if that request fails.
				pageIndex++;
				loadDataFromServer("" + pageIndex);
			} else {// 下拉
				loadDataFromServer("1");
			}
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// This text only shows while the list is empty, through the empty view set in onCreate.
		if (attenData.size() == 0) {
			emptyText.setText("暂无考勤记录");
		}
		updateAdapter();
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		// Only a failed pull-up past page 1 is undone, so the next pull-up asks for the same page
		// again. For example, if page 3 fails, pageIndex goes back to 2 and the next pull-up
		// requests 3.
		if (attenListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END && pageIndex > 1) {
			pageIndex--;
		}
	}
}
