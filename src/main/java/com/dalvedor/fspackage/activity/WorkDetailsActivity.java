/*
 * Shows one work item passed in the launching intent under the extra "work", with its date,
 * subject, teacher and content in a list header. Below it are the replies, loaded through
 * BasicModuleParseManager into the replies list that WorkReplyAdapter displays. The activity is
 * its own DataParserComplete, so load results arrive in parserCompleteSuccess, which appends to
 * that list. All replying runs through one edit bar: the reply button sets up a top-level reply,
 * and OnReplyParent sets up a reply to an existing comment by recording its indices. The send
 * button posts whichever kind isRootReply selects, then clears the list and reloads it.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.WorkReplyAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.customui.NoScrollListview;
import com.dalvedor.fspackage.entity.Work;
import com.dalvedor.fspackage.entity.WorkReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情页
 */
public class WorkDetailsActivity extends BaseNewActivity implements TextWatcher,
		View.OnClickListener, DataParserComplete {

	private static final String TAG = "WorkDetailsActivity";
	private Work work;
	private View headView;
	private NoScrollListview listview;
	private TextView date_text, subject_text, teacher_text, content_text;

	private Button reply_bto,send_bto,cancel_bto;
	private EditText enterEditText;
	private CheckBox isopen;
	private List<WorkReply> replies;
	private WorkReplyAdapter adapter;
	/**
	 * Index into replies of the comment being answered; set only by OnReplyParent and read by
	 * sendReplyParsent.
	 */
	private int currParentIndex;
	/**
	 * Index into that comment's child replies, or -1 when the comment itself is being answered.
	 */
	private int currChildIndex;
	private LinearLayout edit_layout,reply_layout;
	/**
	 * Chooses which post the send button makes: true after the reply button, false after
	 * OnReplyParent.
	 */
	private boolean isRootReply = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initWidget, which fills the header from it; assumes the launching intent
		// carries a Work under "work".
		work = (Work) getIntent().getExtras().get("work");
		// Created before initWidget because the adapter is built around this same list object, and
		// later loads change it in place.
		replies = new ArrayList<WorkReply>();
		initActionBar();
		setContentView(R.layout.activity_work_details);
		initWidget();
		loadWorkReplyDate();
	}

	/**
	 * 加载作业评论
	 * */
	private void loadWorkReplyDate() {
		BasicModuleParseManager.workReplyList(app, work.getWorkid(), "1", this);
	}

	/**
	 *初始化组件
	 * */
	private void initWidget() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.work_details_head_view, null, false);
		date_text = (TextView) headView.findViewById(R.id.date_text);
		subject_text = (TextView) headView.findViewById(R.id.subject_text);
		teacher_text = (TextView) headView.findViewById(R.id.teacher_text);
		content_text = (TextView) headView.findViewById(R.id.content_text);

		date_text.setText("日期：" + work.getDate() + "  "
				+ DateUtils.getWeekByDate(this, work.getDate()));
		subject_text.setText("科目：" + work.getSubject());
		String teacherStr = "";
		// Teachers see their own user name on this line; other users see the work's class name
		// instead.
		if(app.isTeacher()){
			teacherStr = app.getUser_2().getUsername();
		}else{
			teacherStr = work.getClassname();
		}
		teacher_text.setText("老师：" + teacherStr);
		content_text.setText(work.getWorkContent());
		
		reply_bto = (Button) findViewById(R.id.reply_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button)findViewById(R.id.cancel_bto);
		edit_layout =(LinearLayout)findViewById(R.id.edit_layout);
		reply_layout = (LinearLayout)findViewById(R.id.reply_layout);
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		isopen = (CheckBox)findViewById(R.id.isopen);
		
		reply_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);
		
		listview = (NoScrollListview) findViewById(R.id.details_listview);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listview.addHeaderView(headView);
		adapter = new WorkReplyAdapter(WorkDetailsActivity.this, replies,imageLoader);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(android.R.id.empty));
		enterEditText.addTextChangedListener(this);
		
	}

	/**
	 * 初始化头部导航栏
	 * */
	private void initActionBar() {

		navNewLeftBtn.setText("返回");
		navNewTitleText.setText("练习详情");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				WorkDetailsActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		navNewRightBtn.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			isRootReply = true;
			// A top-level reply can choose whether it is open, so the checkbox is shown here;
			// OnReplyParent leaves the checkbox's visibility as it was.
			isopen.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(WorkDetailsActivity.this,enterEditText);
			break;

		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(WorkDetailsActivity.this,enterEditText);
			break;
			
		case R.id.send_bto:
			final String content = enterEditText.getText().toString();
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(WorkDetailsActivity.this, "请输入回复内容");
				return;
			}
			
			// Maps the checkbox to the flag sent with the post: checked gives "1" and unchecked
			// gives "0".
			String openTag = "1";
			if (!isopen.isChecked()) {
				openTag = "0";
			}
			if (isRootReply) {
				sendRootReply(content,openTag);
			} else {
				sendReplyParsent(content,openTag);
			}
			break;
		}
		
	}
	
	/**
	 * 评论作业(回复父级评论)
	 * */
	private void sendRootReply(String content,String openTag) {
		LoadDialog.showPressbar(WorkDetailsActivity.this, "正在提交...");
		// Top-level replies send this fixed constant as gid, whereas child replies send the parent
		// comment's id.
		String gid = "99999999999999999999999999999999";
		PostModultDataManager.postWorkReply(app,work.getWorkid(),gid,app.getUser_2().getUserid(),
				work.getTeacherId(),content,openTag, new DataParserComplete() {
					
					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(WorkDetailsActivity.this,enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						enterEditText.setText("");
						// parserCompleteSuccess appends to the list, so it is emptied before
						// reloading; otherwise every reply would show twice.
						replies.clear();
						adapter.notifyDataSetChanged();
						loadWorkReplyDate();
					}

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(WorkDetailsActivity.this, getString(R.string.error_alert_string));
					}
				});
		
	}
	
	/**
	 * 回复子级评论、
	 * */
	private void sendReplyParsent(String content,String openTag) {
		LoadDialog.showPressbar(WorkDetailsActivity.this, "正在提交...");
		// gid is the id of the comment at currParentIndex, and guser is the pid of whichever
		// comment or child is being answered. For example, parent 2 with child -1 sends
		// replies[2].id and replies[2].pid, while parent 2 with child 0 sends replies[2].id and
		// the pid of its first child.
		String gid = replies.get(currParentIndex).getId();
		String guser;
		if (currChildIndex == -1) {
			guser = replies.get(currParentIndex).getPid();
		} else {
			guser = replies.get(currParentIndex).getChildReplies()
					.get(currChildIndex).getPid();
		}
		PostModultDataManager.postWorkReply(app,work.getWorkid(),gid,app.getUser_2().getUserid(),
				guser,content,"1", new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(WorkDetailsActivity.this,enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						enterEditText.setText("");
						reply_layout.setVisibility(View.VISIBLE);
						replies.clear();
						adapter.notifyDataSetChanged();
						loadWorkReplyDate();
					}

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(WorkDetailsActivity.this, getString(R.string.error_alert_string));
					}
				});
	}
	
	/**
	 * 添加回复
	 * */
	public void OnReplyParent(int parentIndxt, int childIndext) {

		ZBLog.e(TAG, "parentIndxt = " + parentIndxt);
		ZBLog.e(TAG, "childIndext = " + childIndext);
		// Records the target for the next send. The indices must still be valid for replies when
		// send is pressed, because a reload clears and refills the list.
		isRootReply = false;
		currParentIndex = parentIndxt;
		currChildIndex = childIndext;
		if (edit_layout.getVisibility() == View.GONE) {
			edit_layout.setVisibility(View.VISIBLE);
			reply_layout.setVisibility(View.GONE);
		}
		KeyboardUtils.showSoftInput(WorkDetailsActivity.this,enterEditText);
	}

	/**
	 * 评论作业数据解析完成
	 * */
	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		List<WorkReply> tempReplies = (List<WorkReply>) object;
		// Appends rather than replaces; callers that reload clear replies first.
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// A failed load closes the dialog and shows an alert. The list keeps its current
		// contents.
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
	}

	/**
	 * 输入框回调
	 * */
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
		// Caps input at 150 characters, so pasting 160 keeps only the first 150. The setText call
		// fires this callback again, but the text is then exactly 150 long, so no further change
		// follows.
		if (editContent.length() > 150) {
			enterEditText.setText(editContent.substring(0, 150));
		}
	}

}
