/*
 * Links a second account to the logged-in user in two network steps. A button click checks that
 * the login name and password are filled in. It then logs in with them through BasicPareseManager,
 * using the MD5 password and a key derived from the login name, and this activity's
 * parserCompleteSuccess receives the resulting User. If that is a different user, its details are
 * kept in fields and BindUserManager.bindUser is called with RequestBindImp, which stores the
 * binding locally, broadcasts the change and closes the screen. A failure in either step dismisses
 * the progress dialog and shows an error dialog.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.BindUserManager;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.MD5;

public class BindNumberActivity extends BaseSunshineActivity implements View.OnClickListener, DataParserComplete
{

	private static final String TAG = "BindNumberFragment";
	private ClearEditText bindUsernameEditView;
	private ClearEditText bindpwdEditView;
	private Button bindBto;
	
	String bindCode; //要绑定用户的学校代码
	String bindId; //要绑定用户的ID
	String loginName; // 要绑定账号的登录名
	String bindPwd; //要绑定账号的密码
	String bindType; //要绑定用户的类型
	
	/**
	 * Filled from the login response in parserCompleteSuccess and read only after bindUser
	 * succeeds.
	 */
	String bindUserName;
	String bindSchoolName;
	String bindLoginName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_bind_number);
		bindUsernameEditView = (ClearEditText)findViewById(R.id.bindnumber);
		bindpwdEditView = (ClearEditText)findViewById(R.id.bindpwd);
		bindBto = (Button)findViewById(R.id.bindBtn);
		bindBto.setOnClickListener(this);
	}

	private void initActionBar()
	{
		navTitleText.setText("关联账号");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindNumberActivity.this.finish();
				BindNumberActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});
	}
	
	private class RequestBindImp implements DataParserComplete
	{
		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
    		// bindType was built as a string from the int user type, so parseInt recovers it; the
    		// password is stored as its MD5 hash, not as typed.
    		BindUser bindUser = new BindUser(bindLoginName, bindId, bindCode, bindUserName, Integer.parseInt(bindType), bindSchoolName, 1, 1, MD5.getMD5Str(bindPwd));
    		// The binding is stored under the currently logged-in user's id.
    		BindUserPersistence.insertBindUser(BindNumberActivity.this, app.getUser_2().getUserid(), bindUser);
    		AppMsgUtils.showConfirm(BindNumberActivity.this, "绑定用户成功");
    		// The 800 ms delay keeps the success message visible before the broadcast is sent and
    		// the screen closes.
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
		            //发送一条广播，通知更新绑定账号信息
		            Intent intent = new Intent("com.dalvedor.jspackage.BINDUSERSUCCESS");
		            intent.putExtra("remove", false);
		            BindNumberActivity.this.sendBroadcast(intent);
		            BindNumberActivity.this.finish();
		    		BindNumberActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}, 800);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
    		// Bind errors are mapped by getBindErrorStr, while login errors in the outer
    		// parserCompleteFail use getRrrorResult.
    		app.showDialog(BindNumberActivity.this, "绑定失败", GetResponseErrorStr.getBindErrorStr(status), "确定", null, true, new DialogButtonClicked() {
				
				@Override
				public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
					if(buttonIndex == Constant.DIALOG_BUTTON_OK)
					{
						dialog.dismiss();
					}
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// These fields are overwritten on each click and read later by the callbacks, so they
		// always hold the values from the last click.
		loginName = bindUsernameEditView.getText().toString();
		bindPwd = bindpwdEditView.getText().toString();
		
		// An empty name or password stops here, before the keyboard is hidden, the progress dialog
		// is shown or any request is sent.
		if(JudgeConstancUtils.isEmpty(loginName) || JudgeConstancUtils.isEmpty(bindPwd))
		{
			AppMsgUtils.showAlert(this, "请输入完整的内容");
			return;
		}
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bindpwdEditView.getWindowToken(), 0);
        
		LoadDialog.showPressbar(this, "绑定账号....");
		
		String pwdMD5 = MD5.getMD5Str(bindPwd);
		String key = new KeyUtils().getKey(loginName);
		
		// Checks the credentials by logging in as the account to bind; the reply arrives at this
		// activity's parserCompleteSuccess or parserCompleteFail.
		BasicPareseManager.login(this, loginName, pwdMD5, "1", key, this);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		User user = (User) object;
		bindId = user.getUserid();
		// Binding the current account to itself is rejected; the progress dialog is closed here
		// because no second request follows.
		if(bindId.equals(app.getUser_2().getUserid()))
		{
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(this, "不能绑定本账号");
		}
		else
		{
			bindCode = user.getSchoolCode();
			bindType = user.getUserType()+""; // 要绑定用户的类型
			bindUserName = user.getUsername();
			bindSchoolName = user.getSchoolname();
			bindLoginName = user.getLoginName();
		
			// Sends the typed loginName rather than the server's login name, along with an MD5
			// hash computed again from bindPwd.
			BindUserManager.bindUser(app, bindId, bindCode, loginName, MD5.getMD5Str(bindPwd), bindType, new RequestBindImp());
		}

	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		app.showDialog(BindNumberActivity.this, "绑定失败", GetResponseErrorStr.getRrrorResult(status), "确定", null, true, new DialogButtonClicked() {
			
			@Override
			public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
				if(buttonIndex == Constant.DIALOG_BUTTON_OK)
				{
					dialog.dismiss();
				}
				
			}
		});
	}
}
