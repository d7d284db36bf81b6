/*
 * Shows the teacher's written comments in a pull-to-refresh list that pages through the server's
 * results. The comments list is shared with the adapter and filled by
 * BasicModuleParseManager.teacherComment, which reports back through parserCompleteSuccess or
 * parserCompleteFail; both close the progress dialog. Three paths start a load: onResume reloads
 * page 1 while flag is set, a pull down reloads page 1, and a pull up asks for the next page. flag
 * starts true, is cleared in onPause and is set again by the receiver, so coming back to the
 * screen reloads only after a comment broadcast has arrived.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.TeaCommentAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.entity.Comment_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：班主任评语列表（老师端）
 * Lists the comments the teacher has written (BasicModuleParseManager.teacherComment). The right
 * button opens NewCommentActivity, whose COMMENTBROADCAST makes the next onResume reload.
 */
public class TeacherCommentActivity extends BaseSunshineActivity implements
		PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete {
	private static final String TAG = "TeacherCommentActivity";
	private PullToRefreshListView commentListView;
	private List<Comment_Teacher> comments;
	private TeaCommentAdapter adapter;
	private TextView emptyText;
	/**
	 * The last page requested. It is reset to 1 on every reload and raised by one for each pull
	 * up, so page 3 is asked for after pages 1 and 2.
	 */
	private int pageIndex;
	/**
	 * Makes repeated PULL_TO_REFRESH events start only one load until the list returns to RESET,
	 * which clears it.
	 */
	private boolean pullLoadFired;
	/**
	 * True on first start and after COMMENTBROADCAST; onResume reloads only then.
	 */
	private boolean flag = true;

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalvedor.jspackage.COMMENTBROADCAST")) {
				flag = true;
				ZBLog.e(TAG, "接收到广播 flag= " + flag);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_teacher_comment_list);
		// Registered here and unregistered in onDestroy, so the broadcast is still heard while
		// NewCommentActivity is in front and this screen is paused.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.COMMENTBROADCAST", myReceiver);
		pageIndex = 1;
		comments = new ArrayList<Comment_Teacher>();
		commentListView = (PullToRefreshListView) findViewById(R.id.teaCommentListView);
		commentListView.setShowIndicator(false);
		commentListView.setEmptyView(findViewById(android.R.id.empty));
		emptyText = (TextView) findViewById(R.id.teaCommentEmptyText);
		// The empty view starts with a loading or a no-network text; parserCompleteSuccess
		// replaces it when a load comes back empty.
		if (NetworkUtils.isNetworkAvailable(this)) {
			emptyText.setText(R.string.loading_alert);
		} else {
			emptyText.setText(R.string.not_network_alert);
		}
		adapter = new TeaCommentAdapter(this, comments);
		commentListView.setAdapter(adapter);
		commentListView.setOnPullEventListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (flag) {
			LoadDialog.showPressbar(this);
			pageIndex = 1;
			loadDataFromServer("1");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared on leaving, so returning from another screen skips the reload unless the
		// receiver set flag again in between.
		flag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private void initActionBar() {
		navTitleText.setText("评语");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		// 写评语
		navRightBtn.setVisibility(View.VISIBLE);
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherCommentActivity.this, NewCommentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
	}

	private void loadDataFromServer(String page) {
		// 第一页重新加载：清空列表，新写的评语排在最前
		if ("1".equals(page)) {
			comments.clear();
			adapter.notifyDataSetChanged();
		}
		BasicModuleParseManager.teacherComment(app, page, comments, this);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.RESET)) {
			pullLoadFired = false;
		}
		// Example: after pages 1 and 2, a pull up makes pageIndex 3 and requests page 3 with the
		// list kept. A pull down goes back to page 1, which clears the list first.
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {// 上拉
				pageIndex++;
				loadDataFromServer("" + pageIndex);
			} else {// 下拉
				pageIndex = 1;
				loadDataFromServer("1");
			}
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// An empty list after a load means there are no comments, so the loading text is swapped
		// for the no-comments text.
		if (comments.size() == 0) {
			emptyText.setText("暂无评语");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// Only the dialog is closed; the list and the empty text stay as they were.
		LoadDialog.dissPressbar();
	}
}
