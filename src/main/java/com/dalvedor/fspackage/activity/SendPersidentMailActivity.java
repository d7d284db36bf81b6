/*
 * Lets the user write a mail with a subject and a body, and sends it after a confirmation dialog.
 * The action bar's send button runs the checks. The dialog's confirm choice starts the request
 * through SchoolNewsManager, with this activity as the callback. One of the two parser callbacks
 * then closes the progress bar. On success a broadcast goes out and the screen closes one second
 * later.
 */
package com.dalvedor.fspackage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.SchoolNewsManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

public class SendPersidentMailActivity extends BaseNewActivity implements View.OnClickListener, DataParserComplete {

	private EditText mailtitle;
	private EditText mailcontent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.principal_mailbox);
		mailtitle=(EditText) findViewById(R.id.mailtitle);
		mailcontent=(EditText) findViewById(R.id.mailcontent);
	
	}

	/*
	 * 初始化ActionBar
	 */
	private void initActionBar(){
		navNewTitleText.setText("撰写信件");
		navNewLeftBtn.setVisibility(View.VISIBLE);
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
		navNewRightBtn.setVisibility(View.VISIBLE);
		navNewRightBtn.setText("发送");
		navNewRightBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		sendMailMethod();
	}

	/**
	 * Both fields must be non-empty, and only the length is checked, so a subject of only spaces
	 * passes. Title and content are final so the dialog callback can read them.
	 */
	private void sendMailMethod(){
		final String title = mailtitle.getText().toString();
		final String content = mailcontent.getText().toString();
		
		if (title == null || title.length() == 0) {
			AppMsgUtils.showAlert(this, "请输入主题！");
			return ;
		}
		
		if (content == null || content.length() == 0) {
			AppMsgUtils.showAlert(this, "内容不能为空哦！");
			return ;
		}
		
		app.showDialog(this, getString(R.string.system_hint), getString(
				R.string.are_you_sure_send), getString(R.string.send), getString(R.string.cancel), true, new DialogButtonClicked() {
			@Override
			public void DialogButtonClicked(Dialog dialog, int whichButton) {
				dialog.dismiss();
				// Button 1 is the confirm button; any other choice only closes the dialog.
				if (whichButton == 1) {
					LoadDialog.showPressbar(SendPersidentMailActivity.this, "正在发送...");				
					SchoolNewsManager.sendPersidentMail(app,title, content, SendPersidentMailActivity.this);
				}
			}
		});

	}

	/**
	 *发布成功回调
	 */
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		
		// The broadcast is sent at once, before the one-second delay that closes the screen.
		Intent it = new Intent("com.dalvedor.jspackage.PRESIDENTMAILBROADCAST");
		sendBroadcast(it);
		
		AppMsgUtils.showConfirm(this, "发送成功");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}, 1000);
	}

	/**
	 *数据返回失败回调 
	 */
	@Override
	public void parserCompleteFail(int whichFail) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
	}

}
