/*
 * Lets a teacher compose and send a notice. Recipients come back from PickerReciverActivity as a
 * display name and an id. The content is capped at 250 characters, with a live remaining-count. A
 * signature is chosen from a dialog and saved under "key_sign". The title bar's right button
 * checks recipient and content, asks for confirmation, then posts through PostModultDataManager
 * with this activity as the callback. Success broadcasts a notice action and closes the screen
 * after one second; failure shows the message and re-enables sending.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.network.utils.HttpResponseComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

/**
 * 发布通知
 */
public class NewNoticeActivity extends BaseNewActivity implements TextWatcher,View.OnClickListener,HttpResponseComplete{
	private final static String TAG = "FM_NewNoticeActivity";
	private TextView reciverText;
	private EditText noticeEditText;
	private EditText contentEditText;
	private ImageView addReciverBtn;
	private TextView countTextView;
	/**
	 * The remaining-count label and ContentWatcher both use this limit, but the hint set in
	 * onCreate spells out 250 on its own, so change both together.
	 */
	private static final int MAX_CONTENT_COUNT = 250;
	
	private TextView signTextView;
	private RelativeLayout signLayout;
	
	
	/**
	 * Recipient id from the picker result. While it stays empty, sendNoticMethod refuses to send.
	 */
	private String listclassid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
		
		setContentView(R.layout.activity_new_notice);
		
		reciverText = (TextView) findViewById(R.id.reciverText);
		noticeEditText = (EditText) findViewById(R.id.newNoticeTitleEdit);
		contentEditText = (EditText) findViewById(R.id.newNoticeContentEdit);
		addReciverBtn = (ImageView) findViewById(R.id.addReciverBtn);
		countTextView = (TextView) findViewById(R.id.contentCountTextView);
		
		addReciverBtn.setOnClickListener(this);
		noticeEditText.addTextChangedListener(this);
		contentEditText.addTextChangedListener(new ContentWatcher());
		
		// Needs app.getUser_2() to be set, because the default and offered signatures come from
		// the current user's school name and username.
		initSignView();
		
		contentEditText.setHint("输入内容,不超过250字");
		String leaveCount ="还可输入" + MAX_CONTENT_COUNT +"字"; 
		countTextView.setText(leaveCount);
		
	}
	
	private void initActionBar()
	{
		navNewTitleText.setText("新通知");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
		
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  sendNoticMethod();
			}
		});
	}

	
	private void sendNoticMethod()
	{
		final String content = contentEditText.getText().toString();
		String tid = listclassid;
		
		// Only the first failing check alerts: a missing recipient is reported before empty
		// content.
		if (JudgeConstancUtils.isEmpty(tid)) {
			AppMsgUtils.showAlert(NewNoticeActivity.this, "请先选择通知接收人");
		}else if(JudgeConstancUtils.isEmpty(content)){
			AppMsgUtils.showAlert(NewNoticeActivity.this, "请输入通知内容");
		}else {
			// The title is the first 30 characters of the content; for example, 45 characters give
			// characters 0–29, and shorter content is used whole.
			String tmpTitle = content;
			if (tmpTitle.length() > 30) {
				tmpTitle = content.substring(0, 30);
			}
			final String title = tmpTitle;
			
			app.showDialog(NewNoticeActivity.this, getString(R.string.system_hint), getString(R.string.are_you_sure_send), getString(R.string.send), getString(R.string.cancel), true, new DialogButtonClicked() {
				
				@Override
				public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
					if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
						LoadDialog.showPressbar(NewNoticeActivity.this,"正在发送...");
						// The button stays disabled until responseFail re-enables it or success
						// closes the screen, which blocks repeat posts while one is in flight.
						navNewRightBtn.setEnabled(false);
						// The body sent is the content with the current signature appended in 【】;
						// for example, content "Hi" with signature "S" gives "Hi【S】".
						PostModultDataManager.postNoticByUser(app, listclassid, content + "【" + signTextView.getText().toString() + "】", title, NewNoticeActivity.this);
						dialog.dismiss();
					}
					else{
						dialog.dismiss();
					}
				}
			});
		}
		
	}
	

	private void initSignView()
	{
		signLayout = (RelativeLayout) findViewById(R.id.signLayout);
		signTextView = (TextView) findViewById(R.id.signTextView);
		
		// Shows the last saved signature, or the school name when none has been stored yet.
		String lastSign = ConfigFileUtils.readSecureString(NewNoticeActivity.this, "key_sign", app.getUser_2().getSchoolname());
		signTextView.setText(lastSign);
		signLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final String teacherName = app.getUser_2().getUsername();
				
				final String sign = app.getUser_2().getSchoolname();
				// Takes the first character of the username plus 老师; an empty username would throw
				// here.
				final String sign1 = teacherName.substring(0, 1) + "老师";
				final String sign2 = teacherName + "老师";
				final String sign3 = teacherName;

				final String[] items = { sign,sign1 , sign2 , sign3  };
				
				new AlertDialog.Builder(NewNoticeActivity.this).setTitle("请选择签名").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The index follows the order of items, and the final else covers index 3.
						if (i == 0) {
							signTextView.setText(sign);
						}
						else if (i == 1) {
							signTextView.setText(sign1);
						}
						else if (i == 2) {
							signTextView.setText(sign2);
						}
						else {
							signTextView.setText(sign3);
						}
						
						
						// Saving the choice makes the next onCreate show it through
						// readSecureString.
						ConfigFileUtils.saveSecure(NewNoticeActivity.this, "key_sign", signTextView.getText().toString());
					}
				}).create().show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// This activity registers itself only on addReciverBtn, so every click here opens the
		// picker with request code 0.
		Intent i = new Intent(NewNoticeActivity.this,PickerReciverActivity.class);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 0)
		{
			// A cancelled pick leaves the earlier recipient id and label in place.
			if (resultCode == RESULT_OK) {
				String showText =(String) data.getExtras().getString("resultName");
				listclassid =(String) data.getExtras().getString("resultId");
				
				reciverText.setText(showText);
			}
		}
		
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Runs for the title field. setText re-enters this method, and the second pass is at most 100
	 * characters long, so it stops there. The cursor is moved to the end after every edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		/* 标题超过100字时截断，光标移到末尾 */
		String editContent = noticeEditText.getText().toString();
		if (editContent.length() > 100) {
			noticeEditText.setText(editContent.substring(0, 100));
		}
		CharSequence text = noticeEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	/* 内容输入框事件监听 */
	public class ContentWatcher implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String editContent = contentEditText.getText().toString();
			int len = editContent.length();
			if (len > MAX_CONTENT_COUNT) {
				// setText re-enters afterTextChanged, where the length is then within the limit
				// and only the counter is refreshed; for example, pasting to 260 characters cuts
				// the text to 250 and shows 0 in red.
				contentEditText.setText(editContent.substring(0, MAX_CONTENT_COUNT));
				contentEditText.setSelection(contentEditText.getText().toString().length());
			}
			// After trimming this is never negative; it reaches 0 at exactly 250 characters, which
			// turns the label red.
			int canEnterCount = MAX_CONTENT_COUNT - contentEditText.getText().toString().length();

			if (canEnterCount <= 0) {
				countTextView.setTextColor(Color.RED);
			}
			else {
				countTextView.setTextColor(Color.BLACK);
			}
			
			String leaveCount ="还可输入" + canEnterCount +"字"; 
			countTextView.setText(leaveCount);
		}
	}
	
	@Override
	public void responseSuccess(Object object) {
		LoadDialog.dissPressbar();
		AnalysisUtils.onEvent(NewNoticeActivity.this, "sendNotic");
		// The success object is shown directly as the confirmation text.
		AppMsgUtils.showConfirm(NewNoticeActivity.this, (String)object);
		
		// Lets other screens listening for this action refresh their notice lists.
		Intent broadcastIntent = new Intent("com.dalvedor.jspackage.NOTICBROADCAST");
		sendBroadcast(broadcastIntent);
		
		// The one-second delay keeps the confirmation visible before the activity finishes.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		}, 1000);
		
	}
	
	@Override
	public void responseFail(String msg) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(NewNoticeActivity.this,msg);
		navNewRightBtn.setEnabled(true);
	}
}
