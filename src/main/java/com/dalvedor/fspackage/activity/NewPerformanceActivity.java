/*
 * Lets a teacher write a performance note for chosen students. AddPerformanceStudentsActivity
 * returns a class id and a HelpBind list of Party entries, which become a comma-joined id string
 * and a name label. The text watcher keeps the content within 140 characters and shows the
 * remaining count. Sending checks the selection and content, asks for confirmation, then posts
 * form params to "per/exe?" through NetworkDataEngine. onResponseResult treats msg == 1 as
 * success, broadcasts and closes after one second.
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

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.entity.Party;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.HelpBind;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPerformanceActivity extends BaseNewActivity implements TextWatcher,View.OnClickListener,ResponseCompleted{
	private final static String TAG = "NewPerformanceActivity";
	private TextView workCountText;
	private TextView studentText;
	private EditText contentEditText;
	private ImageButton addStudentBtn;
	
	/**
	 * Selection bounds captured in afterTextChanged to decide which characters to remove when over
	 * the limit.
	 */
	private int editStart;
	private int editEnd;
	private List<Party> selData;
	
	/**
	 * listid holds the comma-separated ids of the selected students; classid is the class id from
	 * the picker result and is sent as teachid.
	 */
	private String listid = "";
	private String classid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_performance);
		initActionBar();
		
		workCountText = (TextView) findViewById(R.id.performanceCountText);
		studentText = (TextView) findViewById(R.id.perfStudentName);
		contentEditText = (EditText) findViewById(R.id.newPerfContentEdit);
		addStudentBtn = (ImageButton) findViewById(R.id.addStudentBtn);
		
		selData = new ArrayList<Party>();
		addStudentBtn.setOnClickListener(this);
		contentEditText.addTextChangedListener(this);
	}
	
	private void initActionBar()
	{
		navNewTitleText.setText("编写表现");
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
				sendPerformanceMethod();
			}
		});
	}
	
	
	private void sendPerformanceMethod()
	{
		String sid = listid;
		final String content = contentEditText.getText().toString();
		
		// The student check comes before the content check, so only one alert appears.
		if (JudgeConstancUtils.isEmpty(sid)) {
			AppMsgUtils.showAlert(NewPerformanceActivity.this, "请选择学生！");
		}
		else if (JudgeConstancUtils.isEmpty(content)) {
			AppMsgUtils.showAlert(NewPerformanceActivity.this, "请输入表现内容哦！");
		}
		else {
			app.showDialog(NewPerformanceActivity.this, getString(R.string.system_hint), getString(R.string.are_you_sure_send), getString(R.string.send), getString(R.string.cancel), true, new DialogButtonClicked() {
			@Override
			public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
				if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
			    navNewRightBtn.setEnabled(false);
				RequestParams params = new RequestParams();
				// The key is derived from the user id by KeyUtils and sent along with the school
				// code and user id.
				params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
				params.put("code", app.getUser_2().getSchoolCode());
				params.put("userid", app.getUser_2().getUserid());
				params.put("teachid", classid);
				params.put("sid", listid);
				params.put("content",content);
				// The reply arrives in onResponseResult, which re-enables the button on failure.
				NetworkDataEngine.postDataToServer(NewPerformanceActivity.this, "per/exe?",params,NewPerformanceActivity.this);
				dialog.dismiss();	
				}
				else{
					dialog.dismiss();
				}
			}
		 });	
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == addStudentBtn) {
			Intent i = new Intent(NewPerformanceActivity.this, AddPerformanceStudentsActivity.class);
			startActivityForResult(i, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both values are reset before the result is checked, so a cancelled pick (result code
		// other than 20) clears the earlier selection and the label.
		listid = "";
		String studentNames = "";
		if (requestCode == 100 && resultCode == 20)
		{
	        classid = data.getStringExtra("classid");
	        System.out.println("classid == ="+classid);
		    HelpBind help = (HelpBind)data.getExtras().get("listdata");
			selData = help.getData();
			ZBLog.e("data", selData.toString());
			if (selData != null && selData.size() != 0) {
				for (int i = 0; i < selData.size(); i++) {
					// Ids 3 and 7 build "3,7,", and trimming the last character gives "3,7"; the
					// names become " A B".
					listid +=selData.get(i).getId()+",";
					studentNames += " " + selData.get(i).getName();
				}
				listid = listid.substring(0, listid.length() - 1);
			}
		} 
		
		studentText.setText(studentNames);
	}
	
	
	
	@Override
	public void onResponseResult(JSONObject jsonObject) {
		// A null object means no usable reply, so the button is restored and a generic error is
		// shown.
		if (jsonObject == null) {
			navNewRightBtn.setEnabled(true);
			AppMsgUtils.showAlert(NewPerformanceActivity.this, getString(R.string.error_alert_string));
		}
		else {
			try {
				// A missing or non-integer msg lands in the catch block, where it is only reported
				// to analytics and no alert is shown.
				int msg = jsonObject.getInt("msg");
				if (msg == 1) {
					AnalysisUtils.onEvent(NewPerformanceActivity.this, "sendPerformance");
					
					AppMsgUtils.showConfirm(this, "表现发送成功");
					Intent broadcastIntent = new Intent("com.dalvedor.jspackage.PERFORMANCEBROADCAST");
					sendBroadcast(broadcastIntent);
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
						}
					}, 1000);
					
				}
				else {
					navNewRightBtn.setEnabled(true);
					AppMsgUtils.showAlert(NewPerformanceActivity.this, getResources().getString(R.string.error_alert_string));
				}
			} catch (JSONException e) {
				MobclickAgent.reportError(NewPerformanceActivity.this,
						"NewPerformanceActivity onResponseResult:" + e.toString());
			}
			
			ZBLog.e("NewPerformanceActivity", jsonObject.toString());
		}
	}
	
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		editStart = contentEditText.getSelectionStart();
		editEnd = contentEditText.getSelectionEnd();
		
		// The count is computed before any trimming, so at 141 characters it briefly shows -1.
		workCountText.setText("还可以输入" + (140 - s.length()) + "个字");
		
		if (s.length() > 140) {
			AppMsgUtils.showAlert(NewPerformanceActivity.this, "只能输入140个字哦...");
			// Removes from one character before the cursor to the selection end; for example,
			// typing the 141st character at the end deletes index 140. The delete re-enters this
			// watcher, so text pasted over the limit is trimmed one character per pass, with an
			// alert each time.
			s.delete(editStart - 1, editEnd);
			contentEditText.setTextColor(Color.RED);
		}
		else {
			ZBLog.e(TAG, contentEditText.length() + " workContentEdit.length()");
			contentEditText.setTextColor(Color.BLACK);
		}
	}
}
