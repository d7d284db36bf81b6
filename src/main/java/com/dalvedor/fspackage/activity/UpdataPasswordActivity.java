/*
 * Changes the signed-in user's password. onClick checks the three fields in a fixed order and
 * shows an alert at the first check that fails. If all pass, it hides the keyboard and calls
 * BasicPareseManager.updatePwd with this activity as the callback. On success the activity shows a
 * confirmation and opens NewLoginActivity after one second; on failure, status 4 means the old
 * password was wrong.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.MD5;
import com.dalvedor.fspackage.utils.ZBLog;

public class UpdataPasswordActivity extends BaseSunshineActivity implements View.OnClickListener,DataParserComplete{

	private Button updatebto;
	private ClearEditText oldpassword;
	private ClearEditText newpassword;
	private ClearEditText newpasswordok;
	private static final String TAG = "UpdataPasswordFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.update_password);
		
		
		oldpassword = (ClearEditText) findViewById(R.id.old_password);
		newpassword = (ClearEditText) findViewById(R.id.new_password);
		// The listener is registered before newpasswordok is assigned. This works because it only
		// runs on later edits, after onCreate has finished.
		newpassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ZBLog.e(TAG, "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				ZBLog.e(TAG, "beforTextChanged");
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ZBLog.e(TAG, "afterTextChanged");
				// Editing the new password while both fields hold text clears the confirmation, so
				// the user has to retype it.
				if(newpasswordok.getText().toString().length() != 0 &&newpassword.getText().toString().length() != 0){
					newpasswordok.setText("");
				}
			}
		});

		newpasswordok = (ClearEditText) findViewById(R.id.new_password_ok);
		updatebto = (Button) findViewById(R.id.updatebto);
		updatebto.setOnClickListener(this);

	}
	private void initActionBar() {
		navTitleText.setText("修改密码");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		String oldpdtString = oldpassword.getText().toString();
		String newpdtString = newpassword.getText().toString();
		String okpdtString = newpasswordok.getText().toString();
		// Because & binds tighter than ||, each pair reads as "has characters but is blank after
		// trim". For example, "   " has length 3 but trims to length 0, so it is rejected like an
		// empty field.
		if (oldpdtString.equals("") || oldpdtString.length() > 0 & oldpdtString.trim().length() == 0
				|| newpdtString.equals("") || newpdtString.length() > 0 & newpdtString.trim().length() == 0
				|| okpdtString.equals("") || okpdtString.length() > 0 & okpdtString.trim().length() == 0) {
			AppMsgUtils.showAlert(this,getString(R.string.please_replenish_content));
		} else {
			if(!newpdtString.equals(okpdtString)){
				AppMsgUtils.showAlert(this, getString(R.string.pwd_different));
			}else{
				// Both the old and new passwords must have at least six characters. For example,
				// "abc12" has five and fails.
				if (newpdtString.length() < 6 || oldpdtString.length() < 6) {
					AppMsgUtils.showAlert(this, getString(R.string.pwd_min_length));
				}else{
					// Only letters, digits and underscore are allowed. The * would also accept an
					// empty string, but empty fields were already rejected above.
					if(!newpdtString.matches("[0-9A-Za-z_]*")){
						
						AppMsgUtils.showAlert(this, getString(R.string.pwd_rule));
					}else{
						
						// This local variable hides the field of the same name. The MD5 of the
						// typed old password is compared with the "password" value stored in the
						// login config file.
						String oldpassword = MD5.getMD5Str(oldpdtString);
						String password = ConfigFileUtils.getConfigInfo(this,app.loginConfigFileName, "password");
						if(!oldpassword.equals(password)){
							
							AppMsgUtils.showAlert(this, "原密码不正确");
						}else{
							InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							input.hideSoftInputFromWindow(newpasswordok.getWindowToken(), 0);
							// The new and old passwords are passed as typed, without hashing.
							BasicPareseManager.updatePwd(app, newpdtString, oldpdtString, this);
						}
					}
				}
			}
		}
	}
	@Override
	public void parserCompleteSuccess(Object object) {
		
		AppMsgUtils.showConfirm(UpdataPasswordActivity.this, "修改成功");
		
		// The one-second delay leaves the confirmation on screen before the login screen opens.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(UpdataPasswordActivity.this, NewLoginActivity.class);
				startActivity(intent);
			}
		}, 1000);
		
		
	}
	@Override
	public void parserCompleteFail(int status) {
			if(status  == 4){
				AppMsgUtils.showAlert(this, "原密码不正确");
			}else{
				AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
			}
			
	}

}
