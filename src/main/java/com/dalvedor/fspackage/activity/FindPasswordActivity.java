/*
 * First step of password recovery: the user types a mobile number, which the TextWatcher caps at
 * 11 characters and onClick checks against a pattern before BindPhoneManager.verifyMobileFindPwd
 * is called with this activity as the callback. On success the returned User is stored on app and
 * FindPasswordDeepActivity starts with the number as its "mobile" extra. On failure the status is
 * turned into a message in a dialog. The next button is disabled while a request is pending and
 * enabled again in both callbacks, which also dismiss the progress dialog.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BindPhoneManager;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseFindPasswordActivity implements
		TextWatcher, View.OnClickListener, DataParserComplete {

	private static final String TAG = "FindPasswordActivity";
	private EditText phoneEidttext;
	private Button nextBto;
	/**
	 * Cursor bounds captured in afterTextChanged and used to delete the character that pushed the
	 * text past 11.
	 */
	private int editStart;
	private int editEnd;
	/**
	 * The number read at click time, kept so the success callback can pass it to the next screen.
	 */
	private String mobileStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		nextBto = (Button) findViewById(R.id.nextBto);
		phoneEidttext = (EditText) findViewById(R.id.phoneEidttext);
		phoneEidttext.addTextChangedListener(this);
		nextBto.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The back button listener is bound on each resume instead of once in onCreate.
		initActionBar();

	}

	private void initActionBar() {
		navNewTitleText.setText("找回密码");
		navNewLeftBto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		editStart = phoneEidttext.getSelectionStart();
		editEnd = phoneEidttext.getSelectionEnd();

		// 手机号码最多11位
		if (s.length() > 11) {
			AppMsgUtils.showInfo(this, "手机号码长度达到上限！");
			s.delete(editStart - 1, editEnd);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		mobileStr = phoneEidttext.getText().toString();
		if (JudgeConstancUtils.isEmpty(mobileStr)) {
			AppMsgUtils.showAlert(FindPasswordActivity.this, "请填写电话号码！");
		} else if (!JudgePhoneStr(mobileStr)) {
			AppMsgUtils.showAlert(FindPasswordActivity.this, "电话格式不对请重新输入！");
		} else {
			KeyboardUtils.showSoftInput(FindPasswordActivity.this,
					phoneEidttext);
			// Disabled so repeat taps cannot send a second request while one is pending.
			nextBto.setEnabled(false);
			loadDataFromServer();
		}
	}

	private boolean JudgePhoneStr(String phone) {
		// Optional prefix 0, 86 or 17951, then a three-digit block from the listed ranges, then 8
		// digits: "13812345678" matches as 138 plus 12345678, while "14612345678" fails because 14
		// must be followed by 5 or 7.
		String str = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$";
		Pattern pattern = Pattern.compile(str);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private void loadDataFromServer() {
		LoadDialog.showPressbar(this);
		BindPhoneManager.verifyMobileFindPwd(app, mobileStr, this);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		User user = (User) object;
		// The user goes on app; only the mobile number is passed to the next screen in the Intent.
		app.setUser(user);
		Intent secondStep = new Intent(this, FindPasswordDeepActivity.class);
		secondStep.putExtra("mobile", mobileStr);
		startActivity(secondStep);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		nextBto.setEnabled(true);
		LoadDialog.dissPressbar();
	}

	@Override
	public void parserCompleteFail(int status) {
		// The status is mapped to a message; the OK button only dismisses the dialog and leaves
		// the number in place.
		app.showDialog(FindPasswordActivity.this, "系统提示",
				GetResponseErrorStr.getFindWordRrrorResult(status),
				"确定", null, true,
				new DialogButtonClicked() {
					@Override
					public void DialogButtonClicked(Dialog dialog,
							int buttonIndex) {
						if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
							dialog.dismiss();
						}
					}
				});
		// Enabled again so the user can correct the number and retry.
		nextBto.setEnabled(true);
		LoadDialog.dissPressbar();
	}

}
