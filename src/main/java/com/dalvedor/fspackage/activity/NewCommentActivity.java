/*
 * Lets a teacher write a comment of up to 140 characters for one student and post it. The student
 * and class ids come back from AddCommentStudentsActivity through onActivityResult. Sending
 * requires a chosen student and non-empty text, then a confirm dialog.
 * PostModultDataManager.postComment reports back to parserCompleteSuccess or parserCompleteFail.
 * The send button is disabled while a request is in flight.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.Party;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师书写评语
 * 
 */
public class NewCommentActivity extends BaseNewActivity implements
		TextWatcher, View.OnClickListener,DataParserComplete {

	private EditText newCommentContentEdit;
	private ImageButton addstudents; 
	private TextView workCountText;
	private int editStart, editEnd;
	private static String TAG = "NewCommentActivity";
	/**
	 * Both start empty; cid and stuid are set only by a student pick, and sendCommentMethod checks
	 * the student id.
	 */
	private String cid = "" ,stuid = "";
	private TextView stusname;
	private List<Party> selData;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_comment);
		initActionBar();
		stusname = (TextView) this.findViewById(R.id.studentsName);
		addstudents = (ImageButton) findViewById(R.id.addStusBtu);
		newCommentContentEdit = (EditText) this.findViewById(R.id.newCommentContentEdit);
		workCountText = (TextView) this.findViewById(R.id.commentCountText);
		newCommentContentEdit.addTextChangedListener(this);
		selData = new ArrayList<Party>();
		addstudents.setOnClickListener(this);
	}

	private void initActionBar() {
		navNewTitleText.setText("书写评语");
		navNewLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NewCommentActivity.this.finish();
						NewCommentActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
					}
			});
		navNewRightBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendCommentMethod();
					}
			});

	}

	/**
	 * Values are copied into finals so the dialog callback posts exactly what was validated when
	 * the dialog opened.
	 */
	private void sendCommentMethod() {

		final String tid = cid;
		final String content = newCommentContentEdit.getText().toString();
		final String sid = stuid;

		// The student check comes before the content check, so with neither filled in only the
		// student prompt appears.
		if (JudgeConstancUtils.isEmpty(sid)) {
			AppMsgUtils.showAlert(NewCommentActivity.this, "请选择学生！");
		} else if (JudgeConstancUtils.isEmpty(content)) {
			AppMsgUtils.showAlert(NewCommentActivity.this, "评语内容不能为空哦！");
		} else {
			app.showDialog(NewCommentActivity.this, getString(R.string.system_hint),
					getString(R.string.are_you_sure_send), getString(R.string.send),
					getString(R.string.cancel), true,new DialogButtonClicked() {
						@Override
						public void DialogButtonClicked(Dialog dialog,int buttonIndex) {
							dialog.dismiss();
							// Only the OK button posts; dismissing or cancelling leaves the form
							// unchanged.
							if(buttonIndex == Constant.DIALOG_BUTTON_OK){
								// Disabled to block a second post while waiting; only
								// parserCompleteFail re-enables it, since success finishes the
								// screen.
								navNewRightBtn.setEnabled(false);
								LoadDialog.showPressbar(NewCommentActivity.this, "正在提交评语");
								PostModultDataManager.postComment(app, tid, content, sid, NewCommentActivity.this);
								
							}
						}
						
					});

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addStusBtu) {// 选择学生
			Intent intent = new Intent(NewCommentActivity.this,AddCommentStudentsActivity.class);
			intent.putExtra("TAG", TAG);
			// Request code 200 is the one onActivityResult matches.
			startActivityForResult(intent, 200);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Party temp = null;
		String studentsname = "";
		// The picker reports a pick with result code 20, not RESULT_OK, and carries the Party
		// under "party" and the class id under "classid".
		if (requestCode == 200 && resultCode == 20) {
			
			temp = (Party) data.getExtras().get("party");
			cid = data.getStringExtra("classid");
			stuid = temp.getId();
			studentsname = temp.getName();
			ZBLog.e("cid",cid);
			ZBLog.e("sid",stuid);
			// Only a pick changes the label; backing out of the picker keeps the student shown
			// and the ids that go with it.
			stusname.setText(studentsname);
		}

	}

	// ****************************************************************************************************************
	// 服务断请求，返回结果，对服务端返回的数据进行解析处理
	// *****************************************************************************************************************
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		AnalysisUtils.onEvent(this, "sendComment");

		AppMsgUtils.showConfirm(NewCommentActivity.this, "发送评语成功");
		// The refresh broadcast is sent after the one-second delay, together with finishing the
		// screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent broadcastIntent = new Intent("com.dalvedor.jspackage.COMMENTBROADCAST");
				sendBroadcast(broadcastIntent);
				NewCommentActivity.this.finish();
				NewCommentActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		}, 1000);
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(NewCommentActivity.this,getString(R.string.error_alert_string));
		// Lets the teacher retry with the same text and student.
		navNewRightBtn.setEnabled(true);
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		editStart = newCommentContentEdit.getSelectionStart();
		editEnd = newCommentContentEdit.getSelectionEnd();
		// Same 140-character counter as the class space screen; e.g. typing the 141st character
		// shows -1, the delete re-runs this method, and the counter settles at 0.
		workCountText.setText("还可以输入" + (140 - arg0.length()) + "个字");
		if (arg0.length() > 140) {
			AppMsgUtils.showInfo(NewCommentActivity.this, "评语内容最多只能输入140字哦...");
			arg0.delete(editStart - 1, editEnd);
			newCommentContentEdit.setTextColor(Color.RED);
		} else {
			ZBLog.e(TAG, newCommentContentEdit.length() + " workContentEdit.length()");
			newCommentContentEdit.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
