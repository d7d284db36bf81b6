/*
 * Shows a pull-to-refresh list of replies for the notice named by the "noticId" extra, and lets
 * the user post a reply to a chosen entry. Each page is requested through BasicModuleParseManager
 * with this activity as the callback. parserCompleteSuccess merges the page into replies without
 * duplicates, then initAdapterData rebuilds the adapter list: type 0 entries sit at the top level
 * and type 1 entries are attached to a matching parent. OnReply sets currItem, which the send
 * button later uses to pick the parent in adapterData. pageIndex and loadingNext link pull events
 * to failure handling, so a failed next-page load rolls the page number back.
 */
package com.dalvedor.fspackage.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.EditorNoticReplyAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.entity.NoticReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论列表
 * 
 */
public class EditorNoticReplyActivity extends BaseNewActivity implements
		TextWatcher, View.OnClickListener,
		PullToRefreshBase.OnPullEventListener<ListView>,
		DataParserComplete {

	private static final String TAG = "EditorNoticReplyActivity";

	private PullToRefreshListView reply_listview;

	/**
	 * Starts at 1. A pull from the end increments it before the request, and a failed next-page
	 * load decrements it again.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the state from the previous onPullEvent call, so that a RESET which directly follows
	 * RELEASE_TO_REFRESH can be recognised as a finished pull.
	 */
	private PullToRefreshBase.State lastPullState;

	private boolean loadingNext; // 当前请求是否为下一页

	/**
	 * Gathers every fetched reply of both types across all pages. Entries are kept only once, as
	 * tested by contains.
	 */
	private List<NoticReply> replies; // 存放评论列表数据

	/**
	 * Holds only type 0 entries. Type 1 entries live inside the child list of their parent entry.
	 */
	private List<NoticReply> adapterData; // 存放通告适配器数据

	private EditorNoticReplyAdapter adapter;

	private LinearLayout edit_layout; // 发送布局(取消 提交)

	private Button cancel_bto; // 取消按钮

	private Button send_bto; // 提交按钮

	private EditText enterEditText; // 输入框控件

	private TextView reply_user; // 回复某某 (hint)

	private String noticId;

	/**
	 * Index into adapterData set by OnReply. It stays 0 until OnReply runs.
	 */
	private int currItem; // 当前位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_editor_notic_reply);

		noticId = getIntent().getStringExtra("noticId");
		reply_listview = (PullToRefreshListView) findViewById(R.id.reply_listview);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		reply_user = (TextView) findViewById(R.id.reply_user);
		cancel_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		replies = new ArrayList<NoticReply>();
		adapterData = new ArrayList<NoticReply>();

		adapter = new EditorNoticReplyAdapter(this, adapterData);
		reply_listview.setAdapter(adapter);
		reply_listview.setEmptyView(findViewById(android.R.id.empty));
		// The first request asks for page 1 before the pull listener is attached.
		initReplyData(pageIndex);
		reply_listview.setOnPullEventListener(this);
		// 监听输入框
		enterEditText.addTextChangedListener(this);
	}

	private void initReplyData(int page) {
		// Sends the page number as a string. Results for both first loads and refreshes arrive in
		// this activity's parserCompleteSuccess or parserCompleteFail.
		BasicModuleParseManager.noticReplyList(app, noticId, page + "", this);

	}

	/**
	 * 初始化头部
	 * 
	 */
	private void initActionBar() {
		navNewTitleText.setText("回复列表");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		navNewRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		@SuppressWarnings("unchecked")
		List<NoticReply> tempData = (List<NoticReply>) object;
		for (int i = 0; i < tempData.size(); i++) {
			NoticReply tempReply = tempData.get(i);
			// A refresh asks for page 1 again and gets back items that are already held. The
			// contains check skips them, so nothing is listed twice.
			if (!replies.contains(tempReply)) {
				replies.add(tempReply);
			}
		}
		// Cleared on success so that a later failure does not roll back a page that loaded.
		loadingNext = false;
		// 初始化列表数据(适配器数据)
		initAdapterData();
	}

	/**
	 * 初始化列表数据
	 * 
	 */
	private void initAdapterData() {
		// 类型： 0 主回复 1 子回复
		// 首先将主回复添加到适配器数据中
		for (int i = 0; i < replies.size(); i++) {
			NoticReply temp = replies.get(i);
			// Runs over the whole replies list on every load, so top-level entries from earlier
			// pages are not added again.
			if (temp.getType() == 0 && !adapterData.contains(temp)) {
				adapterData.add(temp);
			}
		}
		for (int j = 0; j < replies.size(); j++) {
			NoticReply tempReply = replies.get(j);
			if (tempReply.getType() == 1) {
				for (int i = 0; i < adapterData.size(); i++) {
					String parentPostId = adapterData.get(i).getPid();
					String parentGetId = adapterData.get(i).getGid();
					// Pid and gid may match in either order. For example, a child with pid "A" and
					// gid "B" attaches to a parent with pid A and gid B, or with pid B and gid A.
					// Only the first matching parent receives it. A child with no matching parent
					// is not shown.
					if ((tempReply.getPid().equals(parentPostId) && tempReply
							.getGid().equals(parentGetId))
							|| (tempReply.getPid().equals(parentGetId) && tempReply
									.getGid().equals(parentPostId))) {
						List<NoticReply> childReplies = adapterData.get(i)
								.getChildReply();
						if (!childReplies.contains(tempReply)) {
							childReplies.add(tempReply);
						}
						break;
					}
				}
			}

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		if (loadingNext) {
			// Undoes the increment from onPullEvent. For example, pageIndex 2 becomes 3 on the
			// pull, the load fails, and it returns to 2, so the next pull asks for page 3 again.
			pageIndex--;
			loadingNext = false;
		}
		AppMsgUtils.showAlert(this, "加载失败，稍后再试");
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// This acts only when a pull is released past the threshold. Pulling from the end asks for the
		// next page. Any other direction asks for page 1 again, and replies already loaded stay
		// because merges skip duplicates.
		PullToRefreshBase.State previousState = lastPullState;
		lastPullState = state;
		if (state.equals(PullToRefreshBase.State.RESET)
				&& PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)) {
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				pageIndex++;
				loadingNext = true;
				initReplyData(pageIndex);
			} else {
				loadingNext = false;
				initReplyData(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_bto: // 取消
			edit_layout.setVisibility(View.GONE);
			// Hiding edit_layout does not close the keyboard by itself, so the soft input is
			// dismissed explicitly.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enterEditText.getWindowToken(), 0);
			break;
		case R.id.send_bto: // 发送
			final String content = enterEditText.getText().toString();
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(this, "请输入内容");
				return;
			}
			LoadDialog.showPressbar(this, "正在提交..");
			// The parent is taken from currItem, and its pid is sent with the new reply.
			NoticReply tempReply = adapterData.get(currItem);
			PostModultDataManager.postNoticReply(app, noticId, app.getUser_2()
					.getUserid(), tempReply.getPid(), content,
					new DataParserComplete() {

						@Override
						public void parserCompleteSuccess(Object object) {
							LoadDialog.dissPressbar();
							AppMsgUtils.showConfirm(
									EditorNoticReplyActivity.this, "回复成功");
							edit_layout.setVisibility(View.GONE);
							enterEditText.setText("");
							List<NoticReply> tempChildReplies = adapterData
									.get(currItem).getChildReply();
							// Adds a local child entry built from the current user's name, the
							// sent content, the current time and type 1. The list therefore shows
							// the new reply without fetching again.
							tempChildReplies.add(new NoticReply("", "", "",app
									.getUser_2().getUsername(), content,
									DateUtils.detaildateToSecond(new Date()),
									1));
							adapter.notifyDataSetChanged();
							// 隐藏软键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(enterEditText.getWindowToken(), 0);
						}

						@Override
						public void parserCompleteFail(int status) {
							LoadDialog.dissPressbar();
							AppMsgUtils.showAlert(EditorNoticReplyActivity.this,
									"回复失败，稍后再试");
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Takes an index into adapterData. It highlights that row through setSelectItem, sets the hint
	 * text, shows edit_layout and opens the keyboard on the input box.
	 */
	public void OnReply(int currIndex) {
		currItem = currIndex;
		adapter.setSelectItem(currItem);
		adapter.notifyDataSetChanged();

		reply_user.setText("回复" + adapterData.get(currItem).getUsername());
		ZBLog.e(TAG, "currItem = " + currItem);
		// 改变布局显示状态
		if (edit_layout.getVisibility() == View.GONE) {
			edit_layout.setVisibility(View.VISIBLE);
		}
		// 获取焦点 弹出键盘
		enterEditText.setFocusableInTouchMode(true);
		enterEditText.requestFocus();
		KeyboardUtils.showSoftInput(this, enterEditText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String editContent = enterEditText.getText().toString();
		// Caps the input at 150 characters; a 160-character paste is cut to its first 150. The
		// setText call fires this watcher again, but the length is then 150, so it stops there.
		if (editContent.length() > 150) {
			enterEditText.setText(editContent.substring(0, 150));
		}

	}

}
