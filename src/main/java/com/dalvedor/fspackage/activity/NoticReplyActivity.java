/*
 * Shows the paged reply list for one notice and lets the user post a reply. Every successful load,
 * whether the first page, a later page or a reload after posting, ends in parserCompleteSuccess.
 * It merges the new items into the shared replies list, sorts them and refreshes the adapter. The
 * bottom bar switches between a reply button and an edit row. Sending posts through
 * PostModultDataManager and then reloads page 1, so noticId and editorid from the launching intent
 * are used by every request.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.NoticReplyAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.entity.NoticReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.NoticReplyComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticReplyActivity extends BaseNewActivity implements TextWatcher, View.OnClickListener, PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete {
	
	private static final String TAG = "NoticReplyActivity";
	private PullToRefreshListView reply_listview;
	private List<NoticReply> replies;
	private NoticReplyAdapter adapter;
	private String noticId;
	/**
	 * A successful load from pulling at the end advances this counter. Pulling from the start reloads page 1 but leaves
	 * the counter unchanged.
	 */
	private int pageIndex = 1; // 第一页为1
	private EditText enterEditText;
	private LinearLayout reply_layout;
	private LinearLayout edit_layout;
	private Button reply_bto;
	private Button send_bto;
	private Button cancel_bto;
	
	private String editorid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_notic_reply);
		noticId = getIntent().getStringExtra("noticId");
		editorid = getIntent().getStringExtra("editorid");
		
		reply_listview = (PullToRefreshListView) findViewById(R.id.reply_listview);
		replies = new ArrayList<>();
		// The adapter holds the same list instance that parserCompleteSuccess changes, so
		// notifyDataSetChanged is enough to redraw after a merge.
		adapter = new NoticReplyAdapter(this, replies);
		reply_listview.setAdapter(adapter);
		reply_listview.setEmptyView(findViewById(android.R.id.empty));
		reply_listview.setOnPullEventListener(this);
		
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		reply_bto = (Button) findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);
		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);
		
		initReplyData(pageIndex);
		enterEditText.addTextChangedListener(this);

	}

	private void initReplyData(int page) {
		// The page is sent as a string, and the results come back to this activity's
		// parserCompleteSuccess or parserCompleteFail.
		BasicModuleParseManager.noticReplyList(app, noticId, page + "", this);
	}
	
	private void initActionBar() {
		navNewTitleText.setText("回复列表");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NoticReplyActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		navNewRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// New items are merged rather than replacing the list. Items already present, as decided
		// by List.contains and so by NoticReply's equals, are skipped, so reloading page 1 only
		// adds unseen replies. Sorting afterwards keeps the comparator's order whichever page
		// arrived last.
		List<NoticReply> tempData = (List<NoticReply>) object;
		NoticReply tempReply;
		for (int i = 0; i < tempData.size(); i++) {
			tempReply = tempData.get(i);
			if (!replies.contains(tempReply)) {
				replies.add(tempReply);
			}
		}
		ZBLog.e(TAG, "replies.size() = " + replies.size());
		Collections.sort(replies, new NoticReplyComparator());
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void parserCompleteFail(int status) {

	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				// The requested page is captured before the call so the callback can tell whether
				// another end pull already advanced pageIndex.
				final int page = pageIndex + 1;
				BasicModuleParseManager.noticReplyList(app, noticId, page + "", new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						// Example: with pageIndex 1, two overlapping end pulls both ask for page
						// 2. The first success sets pageIndex to 2, and the second sees 2 != 3 and
						// leaves it, so the counter never skips a page. The data is merged either
						// way.
						if (page == pageIndex + 1) {
							pageIndex = page;
						}
						NoticReplyActivity.this.parserCompleteSuccess(object);
					}

					@Override
					public void parserCompleteFail(int status) {
						NoticReplyActivity.this.parserCompleteFail(status);
					}
				});
			}else {
				// The replies already shown are kept, and page 1 is merged into them.
				initReplyData(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(this, enterEditText);
			break;
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enterEditText.getWindowToken(), 0);
			break;
		case R.id.send_bto:
			String content = enterEditText.getText().toString();
			// Blank input stops here with an alert and sends no request.
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(this, "请输入回复内容");
			}else {
				LoadDialog.showPressbar(this, "正在提交..");
				// Posts the notice id, the current user's id, the editorid and the text. Both
				// callbacks dismiss the progress bar shown above.
				PostModultDataManager.postNoticReply(app, noticId, app.getUser_2().getUserid(), editorid, content, new DataParserComplete() {
					
					@Override
					public void parserCompleteSuccess(Object object) {
						LoadDialog.dissPressbar();
						// Reloads page 1 so the new reply merges into the list, then restores the
						// reply bar and hides the keyboard as the cancel button does.
						initReplyData(1);
						AppMsgUtils.showConfirm(NoticReplyActivity.this, "回复成功");
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(enterEditText.getWindowToken(), 0);
					}
					
					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(NoticReplyActivity.this, NoticReplyActivity.this.getString(R.string.error_alert_string));
					}
				});
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String editContent = enterEditText.getText().toString();
		// Caps input at 150 characters. setText fires this watcher again, but the text is then
		// exactly 150 long, so the check fails and the calls stop there.
		if (editContent.length() > 150) {
			enterEditText.setText(editContent.substring(0, 150));
		}
	}

}
