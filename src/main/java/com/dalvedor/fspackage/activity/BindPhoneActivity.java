/*
 * Binds a phone number to the signed-in user in three network steps, each answered through a
 * DataParserComplete callback. Requesting a code checks the number's format, starts a 60-second
 * resend countdown, locks the number field and asks the server whether the number is free. If it
 * is free, the activity's own parserCompleteSuccess reveals the code entry and requests an SMS
 * code, which VerifcodeCompleted stores in the per-user config. Submitting compares the typed code
 * with that stored value. On a match it calls bindPhone, and BindPhoneCompleted then writes the
 * number locally, closes the screen and broadcasts the result.
 */
package com.dalvedor.fspackage.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BindPhoneManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends BaseSunshineActivity implements TextWatcher, View.OnClickListener,
		DataParserComplete {
	private static final String TAG = "BindPhoneFragment";

	private EditText phone_edit;
	private EditText verifyEdittext;
	private Button update_phone_bto;// 验证
	private Button bind_bto;// 提交
	private Button get_sms_bto;// 获取验证码
	/**
	 * Reloaded from the config file on every submit, so the comparison uses the code saved by the
	 * latest VerifcodeCompleted result.
	 */
	private String verifycode;
	private TextView sms_hint_text;
	private LinearLayout verify_layout;

	private TimeCount timeCount;
	/**
	 * Captured when a code is requested and used later for bindPhone and the local userinfo
	 * update. The phone field is disabled meanwhile, so this normally matches the visible text.
	 */
	private String currPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_bind_phone);

		phone_edit = (EditText) findViewById(R.id.phone_edit);
		verifyEdittext = (EditText) findViewById(R.id.verifyEdittext);
		update_phone_bto = (Button) findViewById(R.id.update_phone_bto);
		bind_bto = (Button) findViewById(R.id.right_bto);
		get_sms_bto = (Button) findViewById(R.id.get_sms_bto);
		sms_hint_text = (TextView) findViewById(R.id.sms_hint_text);
		verify_layout = (LinearLayout) findViewById(R.id.verify_layout);

		get_sms_bto.setOnClickListener(this);
		update_phone_bto.setOnClickListener(this);
		bind_bto.setOnClickListener(this);
		// 60000 ms in 1000 ms steps gives a 60-second resend lock with one label update per
		// second.
		timeCount = new TimeCount(60000, 1000);

		verifyEdittext.addTextChangedListener(this);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick/onFinish from touching the views after the activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 判断手机格式是否正确
	 */
	private boolean JudgePhoneStr(String phoneStr) {
		// 手机号码正则
		String dianxin = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$";
		// Optional prefix 0, 86 or 17951, then one of the listed three-digit starts, then exactly
		// eight digits. For example 13812345678 and 8613812345678 both match, but a 10-digit
		// 1381234567 does not.
		Pattern regex = Pattern.compile(dianxin);
		Matcher matcher = regex.matcher(phoneStr);
		return matcher.matches();
	}

	private void initActionBar() {
		navTitleText.setText("绑定手机");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindPhoneActivity.this.finish();
				BindPhoneActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_bto:// 下一步
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phone_edit.getWindowToken(), 0);
			// Reads the code VerifcodeCompleted saved under the current user's id. The check is an
			// exact string match against what was typed.
			verifycode = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "verifycode");
			String verifyStr = verifyEdittext.getText().toString();
			ZBLog.e(TAG, "verifycode loaded");
			if (!verifyStr.equals(verifycode)) {
				AppMsgUtils.showAlert(this, "您输入的验证码不正确...");
				return;
			}
			LoadDialog.showPressbar(this, "请稍后...");
			// Sends currPhone, the number captured when the code was requested, not a fresh read
			// of the text field.
			BindPhoneManager.bindPhone(app, currPhone, new BindPhoneCompleted());
			break;
		case R.id.update_phone_bto:// 重新验证
			// Returns the screen to its pre-request state: number editable, code cleared, submit
			// disabled, code area hidden and countdown stopped.
			phone_edit.setEnabled(true);
			verifyEdittext.setText("");
			bind_bto.setEnabled(false);
			verify_layout.setVisibility(View.GONE);
			sms_hint_text.setVisibility(View.GONE);
			update_phone_bto.setVisibility(View.GONE);
			timeCount.cancel();
			get_sms_bto.setText("重新验证");
			get_sms_bto.setClickable(true);
			get_sms_bto.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.get_sms_bto:
			currPhone = phone_edit.getText().toString();
			if (JudgeConstancUtils.isEmpty(currPhone)) {
				AppMsgUtils.showAlert(this, "请填写电话号码...");
				return;
			}
			if (!JudgePhoneStr(currPhone)) {
				AppMsgUtils.showAlert(this, "电话格式不对请重新输入...");
				return;
			}
			// The countdown and the field lock start before the server answers; only the "already
			// bound" reply restores them here.
			if (timeCount != null) {
				timeCount.start();
				phone_edit.setEnabled(false);
				get_sms_bto.setClickable(false);
				get_sms_bto.setTextColor(getResources().getColor(R.color.gray));
				LoadDialog.showPressbar(this);
				// The activity itself is the callback, so the reply arrives in
				// parserCompleteSuccess/parserCompleteFail below.
				BindPhoneManager.verifyMobile(app, currPhone, this);
			}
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
		// Submit is enabled once the code is exactly 6 characters long. Nothing here disables it
		// again; only the re-verify branch of onClick does.
		if (verifyEdittext.getText().toString().length() == 6) {
			bind_bto.setEnabled(true);
		}

	}

	class BindPhoneCompleted implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showConfirm(BindPhoneActivity.this, "绑定成功");
			// The 1000 ms delay leaves the confirmation visible before the local update, finish
			// and broadcast run.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ContentValues values = new ContentValues();
					values.put("mobile", currPhone);
					// Keeps the cached userinfo row in step with the server by setting mobile for
					// the current user id.
					app.helper.update("userinfo", values, "userid=?", new String[] { app.getUser_2().getUserid() });
					BindPhoneActivity.this.finish();
					BindPhoneActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					Intent broadcastIntent = new Intent("com.dalvedor.jspackage.BINDPHONESUCCESS");
					sendBroadcast(broadcastIntent);
				}
			}, 1000);

		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(BindPhoneActivity.this, getString(R.string.error_alert_string));
		}

	}

	class VerifcodeCompleted implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			String verifycode = (String) object;
			// Saved per user under "verifycode", where the submit branch of onClick reads it back.
			ConfigFileUtils.save(BindPhoneActivity.this, app.getUser_2().getUserid(), "verifycode",
					verifycode);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(BindPhoneActivity.this, GetResponseErrorStr.getVerifyRrrorResult(status));
			// Overwrites any earlier code, so a code from a previous request can no longer pass
			// the submit check.
			ConfigFileUtils.save(BindPhoneActivity.this, app.getUser_2().getUserid(), "verifycode", "");
		}

	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// The server reply is an Integer status rather than an entity.
		int msg = (Integer) object;
		// 0: 号码未绑定, 1: 号码已被绑定
		if (msg == 0) {
			verify_layout.setVisibility(View.VISIBLE);
			sms_hint_text.setVisibility(View.VISIBLE);
			update_phone_bto.setVisibility(View.VISIBLE);
			// The progress bar stays up in this branch and is dismissed by VerifcodeCompleted.
			BindPhoneManager.loadSMSVerify(app, currPhone, new VerifcodeCompleted());

		} else if (msg == 1) {
			AppMsgUtils.showAlert(BindPhoneActivity.this, "这个手机号码已经被绑定!");
			phone_edit.setEnabled(true);
			// The number is already bound, so the countdown is stopped and the request button is
			// made usable at once instead of after 60 seconds.
			timeCount.cancel();
			get_sms_bto.setText("重新验证");
			get_sms_bto.setClickable(true);
			get_sms_bto.setTextColor(getResources().getColor(R.color.black));
			LoadDialog.dissPressbar();
		}
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		AppMsgUtils.showAlert(BindPhoneActivity.this, getString(R.string.error_alert_string));
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_sms_bto.setText("重新验证");
			get_sms_bto.setClickable(true);
			get_sms_bto.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms remaining shows as 59.
			get_sms_bto.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
