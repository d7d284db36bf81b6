/*
 * Shows the stored messages of one fixed conversation for the current user, reading them page by
 * page from the local database. onCreate updates the badge count for that conversation, loads the
 * first page and positions the list at its last row. The scroll listener then fetches the next
 * page each time the list comes to rest at its top, until a short page marks the history as done.
 * msgPage and isLoadMsgDone carry the state between these steps.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SysMsgListAdapter;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.ChatEntityComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统消息显示
 * 
 */
public class SystemMsgActivity extends BaseSunshineActivity{
	private ListView listView;
	private SysMsgListAdapter msgAdapter;
	private List<ChatEntity> msgData;
	/**
	 * Set once a query returns fewer than 20 rows; after that, no more pages are requested.
	 */
	private boolean isLoadMsgDone=false;
	/**
	 * Number of the last full page loaded; the first query uses page 1.
	 */
	private int msgPage=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_group_member_detalis);
		DBManager.getInstance(this)
		.updateBadgeCount(app.getUser_2().getUserid(), "40004040@127.0.0.1");
		listView = (ListView) findViewById(R.id.listview);
		msgData=new ArrayList<ChatEntity>();
		msgData.addAll(DBManager.getInstance(this).queryMessages(app.getUser_2().getUserid(),
				"40004040@127.0.0.1",msgPage));
		msgAdapter = new SysMsgListAdapter(this,msgData);
		listView.setAdapter(msgAdapter);
		// Positions the list at its last row after the first page loads.
		listView.setSelection(msgData.size()-1);
		// 对listview滚动监听
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						
					}
					// 判断滚动到顶部
					if (listView.getFirstVisiblePosition() == 0) {
						if (!isLoadMsgDone) {
							msgPage++;
							List<ChatEntity> tmpList=DBManager.getInstance(SystemMsgActivity.this).
									queryMessages(app.getUser_2().getUserid(),
								"40004040@127.0.0.1",msgPage);
							// A page under 20 rows is taken as the end, so msgPage steps back and
							// loading stops. For example, at msgPage 1 a query for page 2 that
							// returns 7 rows leaves msgPage at 1, appends the 7 rows and selects
							// position 7.
							if (tmpList.isEmpty() || tmpList.size()<20) {
								msgPage--;
								isLoadMsgDone=true;
							}
							if(!tmpList.isEmpty()){
								msgData.addAll(tmpList);
								msgAdapter.notifyDataSetChanged();
								// Selection moves to position 20 after a full page, or to the
								// number of rows added after a short one.
								if(tmpList.size()>=20){
									listView.setSelection(20);
								}else{
									listView.setSelection(tmpList.size());
								}
							}
							// The whole list is re-sorted with ChatEntityComparator after each
							// fetch, because new rows are appended at the end.
							Collections.sort(msgData, new ChatEntityComparator());
						}

					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到顶部
				if (firstVisibleItem == 0) {
					if (!isLoadMsgDone) {
						
					}
				}

				// 如果是自动加载,可以在这里放置异步加载数据的代码
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// Reaching the bottom only logs.
					ZBLog.e("log", "滑到底部");
				}
			}
		});
	}

	private void initActionBar() {
		navTitleText.setText("系统消息");
		navLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home action finishes like the nav back button, but with push_right_in as the enter
		// animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	

}
