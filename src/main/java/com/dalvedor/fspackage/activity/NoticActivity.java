/*
 * Shows the user's notices. Stored notices are read from NoticePersistence and sorted by
 * NoticDateComparator first, then ModuleParseManager.loadNotic fetches from the server with the
 * saved newest and deletion dates. GetNoticDataRespnseImp merges only notices not already in the
 * list, re-sorts them and refreshes the adapter through mHandler. A pull from the end asks for the
 * next page, and a pull from the start asks for page 1. Tapping an item opens
 * NoticeDetailsActivity and marks it read; a "pushNoticId" extra opens its notice automatically
 * once it arrives.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.NoticeAdatper;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.NoticePersistence;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.NoticDateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView> {
	private PullToRefreshListView mRefreshListView;

	private NoticeAdatper noticeAdatper;
	private List<Notices> noticeLists;
	/**
	 * The last page requested by a pull from the end; onCreate starts it at 1.
	 */
	private int pageIndex;
	/**
	 * Allows a single load per pull gesture; it is set when a pull starts and cleared on RESET.
	 */
	private boolean pullLoadFired;
	
	/**
	 * Time of the last accepted item click, used for the 500 ms throttle.
	 */
	private long lastClick;
	
	/**
	 * The parse callback refreshes the adapter by posting a message here rather than calling
	 * notifyDataSetChanged directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			noticeAdatper.notifyDataSetChanged();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_notice);
		initWidget();

		//清除推送badge
		DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001001@127.0.0.1");
		pageIndex = 1;
		loadData();
	}

	private void initActionBar() {
		navTitleText.setText("通知公告");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initWidget() {
		noticeLists = new ArrayList<Notices>();

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.noticListView);
		mRefreshListView.setShowIndicator(false);

		noticeAdatper = new NoticeAdatper(this, noticeLists, imageLoader);
		mRefreshListView.setAdapter(noticeAdatper);
		
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setOnPullEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载通知
	 */
	public void loadData() {
		LoadDialog.showPressbar(this);
		// Clearing first keeps the stored notices from being added twice when loadData runs again.
		noticeLists.clear();
		//首先从DB中读取数据
		noticeLists.addAll(NoticePersistence.selectAllNotice(this, app.getUser_2().getUserid(), app.getUser_2()
				.getSchoolCode()));
		Collections.sort(noticeLists, new NoticDateComparator());
		noticeAdatper.notifyDataSetChanged();
		
		//然后开始到网络获取所有的数据
		loadDataFromServer("1");
	}

	private void loadDataFromServer(String page) {
		// 读取最新的日期
		String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "noticNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "noticDelDate");
		// With no saved newest date an empty string is sent; with no saved deletion date the
		// request uses "1900-01-01".
		if (JudgeConstancUtils.isEmpty(newestDate)) {
			newestDate = "";
		}

		if (JudgeConstancUtils.isEmpty(delDate)) {
			delDate = "1900-01-01";
		}
		//加载数据
		ModuleParseManager.loadNotic(app, newestDate, delDate, page, new GetNoticDataRespnseImp());
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//频繁点击会出错，限制500毫秒内只能进入一次
		if(System.currentTimeMillis() - lastClick > 500){
			lastClick = System.currentTimeMillis();
			// The position counts the list's header row, so position 1 is the first notice; the
			// push handler passes i + 1 for the same reason.
			Notices notices = noticeLists.get(position - 1);
			
			Intent intent = new Intent(this,NoticeDetailsActivity.class);
			intent.putExtra("noticeid", notices.getNoticeid());
			intent.putExtra("readStatu", notices.getRead_status());
			intent.putExtra("editorid", notices.getEditorid());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			// Only the in-memory copy is marked read, so the list shows it as read immediately.
			notices.setRead_status(1);
			noticeAdatper.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// 到顶部 状态等于刷新

		if (state.equals(PullToRefreshBase.State.RESET)) {
			pullLoadFired = false;
		}
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			// 加载  拉到了底部 else 拉到了顶部
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				// Each pull from the end moves one page further; a pull from the start requests
				// page 1 but leaves pageIndex unchanged.
				pageIndex++;
				loadDataFromServer("" + pageIndex);
			}
			else {
				loadDataFromServer("1");
			}
		}
	}
	
	
	/**
	 * 获取通知
	 * 
	 */
	public class GetNoticDataRespnseImp implements DataParserComplete {

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();

			List<Notices> arrays = (List<Notices>) object;
			// 开始对比，如果不存在就添加进集合 存在则丢弃掉
			for (Notices notices : arrays) {
				// Duplicates are detected with Notices.equals, so stored notices returned again by
				// the server are not added twice.
				if (!noticeLists.contains(notices)) {
					noticeLists.add(notices);
				}
			}
			// 对数据进行排序
			Collections.sort(noticeLists, new NoticDateComparator());
			mHandler.sendEmptyMessage(0);
			// 由推送打开时（DouXinFragment、ChatSessionFragment 传入 pushNoticId），进入该条通知
			String pushNoticId = getIntent().getStringExtra("pushNoticId");
			for (int i = 0; pushNoticId != null && i < noticeLists.size(); i++) {
				if (pushNoticId.equals(noticeLists.get(i).getNoticeid())) {
					// Removing the extra makes later pages and refreshes skip reopening the same
					// notice.
					getIntent().removeExtra("pushNoticId");
					onItemClick(null, null, i + 1, 0);
					break;
				}
			}
		}

		@Override
		public void parserCompleteFail(int status) {
			// On failure only the progress bar is dismissed, and the stored notices stay on
			// screen.
			LoadDialog.dissPressbar();
		}

	}
}
