/*
 * Shows the student's comments in a pull-to-refresh list that can load more pages. onCreate sets
 * the empty-view text from network availability and binds the adapter to the `comments` list. It
 * then requests page 1 through BasicModuleParseManager.studentComment, passing that same list and
 * this activity as the callback. On success the list is sorted by StudentCommentDateComparator and
 * the adapter is refreshed, or the empty text switches to a no-comments message. A pull-up
 * requests the next page and a pull-down requests page 1 again.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.StuCommentAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.entity.Comment_Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.StudentCommentDateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 评语
 */
public class StudentCommentActivity extends BaseSunshineActivity implements PullToRefreshBase.OnPullEventListener<ListView>,
											   DataParserComplete{
	private static final String TAG = "FM_NoticeFragment";
	private PullToRefreshListView list;
	/**
	 * Handed to both the adapter and the parse manager, so the adapter shows whatever the request
	 * leaves in it; it is sorted in place on success.
	 */
	private List<Comment_Student> comments;
	/**
	 * Incremented before each pull-up request, so from the starting value 1 the first pull-up asks
	 * for page 2.
	 */
	private int pageIndex;
	/**
	 * State from the previous pull event, kept so a move from RELEASE_TO_REFRESH to RESET can be
	 * told apart from other RESETs.
	 */
	private PullToRefreshBase.State lastPullState;
	private StuCommentAdapter adapter;
	private TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_stucomment);
		//强制更新标记
		DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001006@127.0.0.1");
		pageIndex = 1;
		comments = new ArrayList<Comment_Student>();
		list = (PullToRefreshListView) findViewById(R.id.stucommentListView);
		list.setShowIndicator(false);
		
		// The empty view appears only while the adapter has no rows; its text is changed here and
		// in parserCompleteSuccess.
		list.setEmptyView(findViewById(android.R.id.empty));
		emptyText = (TextView)findViewById(R.id.sCommentEmptyText);
		// Without a network the empty text reads as a no-network notice instead of a loading
		// notice.
		if(NetworkUtils.isNetworkAvailable(this)){
			emptyText.setText(R.string.loading_alert);
		}else{
			emptyText.setText(R.string.not_network_alert);
		}
		
		adapter = new StuCommentAdapter(this, comments);
		list.setAdapter(adapter);
		
		list.setOnPullEventListener(this);
		
		// Page numbers travel as strings; the first load is always page 1.
		loadDataFromServer("1");

	}
	//初始化actionbar
	private void initActionBar() {
		navTitleText.setText("我的评语");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentCommentActivity.this.finish();
				StudentCommentActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	// 加载评语数据
	private void loadDataFromServer(String pageIndex) {
		// One progress dialog per request; both callbacks dismiss it.
		LoadDialog.showPressbar(this);
		BasicModuleParseManager.studentComment(app, pageIndex,
				comments, this);

	}

	// /////============================list下拉刷新====================================
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// Only a pull released past the threshold starts a request. Other states reported during the same
		// gesture are ignored.
		PullToRefreshBase.State previousState = lastPullState;
		// Stored before the test so the next event is compared against this one.
		lastPullState = state;
		if (state.equals(PullToRefreshBase.State.RESET)
				&& PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)) {
			// PULL_FROM_END is a pull-up at the bottom: with pageIndex 1 it becomes 2 and "2" is
			// requested.
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {// 上拉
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
		// An empty list after a successful parse means there are no comments at all; the adapter
		// is not notified in this branch.
		if (comments.size() == 0) {// 当前没有评语
			emptyText.setText(R.string.not_comment_std_alert);
		}else{
			//对评语进行排序
			Collections.sort(comments, new StudentCommentDateComparator());
			adapter.notifyDataSetChanged();
		}		
	}

	@Override
	public void parserCompleteFail(int status) {
		// A failure only dismisses the dialog; the empty text stays as set in onCreate.
		LoadDialog.dissPressbar();
		
	}
}
