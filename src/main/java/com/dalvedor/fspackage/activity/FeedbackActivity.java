/*
 * Collects a feedback text, an optional contact and the screen size, and sends them with
 * CommonManager.feedback, using this activity as the callback. The right nav button starts submit.
 * Both result callbacks dismiss the progress dialog; success shows a thank-you message and closes
 * the screen a second later, while failure keeps the screen open.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

public class FeedbackActivity extends BaseNewActivity implements DataParserComplete{

	private static final String TAG = "FeedbackActivity";
	private ClearEditText contact_edite;
	private EditText content_edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.new_feedback);
		contact_edite = (ClearEditText) findViewById(R.id.contact_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		
	}
	private void initActionBar(){
		navNewTitleText.setText("意见反馈");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		navNewRightBtn.setVisibility(View.VISIBLE);
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	/**
	 * 提交
	 */
	public void submit(){
		String content = content_edit.getText().toString();
		// Only the content is checked; the contact is sent as entered, even when empty.
		String contact = contact_edite.getText().toString();
		// Built by getPhoneScreen as width "X" height in pixels, for example "1080X1920".
		String screen = getPhoneScreen();
		if(JudgeConstancUtils.isEmpty(content)){
			AppMsgUtils.showAlert(FeedbackActivity.this, "请输入您的问题与建议...");
		}else{
			LoadDialog.showPressbar(this, "正在提交");
			CommonManager.feedback(app, contact, screen, content, this);
		}
	}
	public String getPhoneScreen(){
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Fills the metrics for the window's default display, whose widthPixels and heightPixels
		// form the screen string.
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int w = mDisplayMetrics.widthPixels;
		int h = mDisplayMetrics.heightPixels;
		return w +"X" + h;

	}
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showConfirm(this, "感谢您的反馈,我们将尽快帮您解决");
		// The one-second delay leaves the confirmation visible before the activity finishes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		}, 1000);
	}
	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		// The screen stays open with the text still entered, so the user can submit again.
		AppMsgUtils.showAlert(FeedbackActivity.this, "提交失败,请稍后重试");
	}
}
