/*
 * Shows one contact's avatar, name, department or role and phone number, with buttons to text,
 * call or open a chat. The intent carries either a Contacts_Teacher object or, when it does not, a
 * studentId and studentName. In the second case the phone number is fetched from the server
 * through loadStudentContacts and onResponseResult. contacts_Teacher is the shared state: it
 * starts null in student mode, onClick refuses SMS and call while it is null, and a successful
 * response fills it with the student's data.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetalisActivity extends BaseSunshineActivity implements View.OnClickListener, ResponseCompleted{

	private CircleImageView head_img;
	private ImageView sms_img,phone_img,msg_img;
	private TextView name_text,depar_text,phone_text;
	
	/**
	 * Set only in student mode, from the intent extras, and reused for the avatar, the server
	 * request and the chat target.
	 */
	private String studentId;
	private String studentName;
	
	//联系方式布局
	private LinearLayout phoneLayout;
	
	private Contacts_Teacher contacts_Teacher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.class_teacher_detalis);
		phoneLayout = (LinearLayout)findViewById(R.id.phoneLayout);
		name_text = (TextView)findViewById(R.id.name_text);
		depar_text = (TextView)findViewById(R.id.depar_text);
		phone_text = (TextView)findViewById(R.id.phone_text);
		head_img = (CircleImageView)findViewById(R.id.head_img);
		sms_img = (ImageView)findViewById(R.id.sms_img);
		phone_img = (ImageView)findViewById(R.id.phone_img);
		msg_img = (ImageView)findViewById(R.id.msg_img);
		
		// An absent extra gives null and selects student mode; getExtras must not be null in
		// either mode.
		contacts_Teacher = (Contacts_Teacher)getIntent().getExtras().get("contacts_Teacher");
		if(contacts_Teacher == null){// 没有传入老师信息
			studentId = getIntent().getExtras().getString("studentId");
			studentName = getIntent().getExtras().getString("studentName");
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(this, studentId), head_img, options,
					animateFirstListener);
			name_text.setText(studentName);
			phone_text.setText("无法获取联系号码");
			
			sms_img.setVisibility(View.GONE);
			phone_img.setVisibility(View.GONE);
			// Contact actions other than chat stay hidden until the server returns a non-empty
			// phone number.
			phoneLayout.setVisibility(View.GONE);
			//根据学生ID查询联系方式
			loadStudentContacts();
		}else{
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(this, contacts_Teacher.getId()), head_img, options,
					animateFirstListener);
			name_text.setText(contacts_Teacher.getName());
			// Teacher users see the contact's department; other users see the role.
			if(app.isTeacher()){// app user is teacher
				depar_text.setText(contacts_Teacher.getDepartment());
			}else{// app user is not a teacher
				depar_text.setText(contacts_Teacher.getRole());
			}
			
			
			// A null or empty phone hides the SMS button, the call button and the phone row, and
			// shows a placeholder text instead.
			if(contacts_Teacher.getPhone()!=null && contacts_Teacher.getPhone().length()>0){
				phone_text.setText(contacts_Teacher.getPhone());
				sms_img.setVisibility(View.VISIBLE);
				phone_img.setVisibility(View.VISIBLE);
				phoneLayout.setVisibility(View.VISIBLE);
			}else{
				phone_text.setText("无法获取联系号码");
				sms_img.setVisibility(View.GONE);
				phone_img.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
			}
		}
		sms_img.setOnClickListener(this);
		phone_img.setOnClickListener(this);
		msg_img.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar(){
		navTitleText.setText("通讯录详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Without contact data only the chat button proceeds; SMS and call show an alert instead.
		if(contacts_Teacher == null && view.getId() != R.id.msg_img){
			AppMsgUtils.showAlert(ContactDetalisActivity.this,"获取不到教师信息，请稍后再试");
			return;
		}
		switch (view.getId()) {
		case R.id.sms_img:
			Common.sendSMS(ContactDetalisActivity.this, contacts_Teacher.getPhone());
			break;
			
		case R.id.phone_img:
			Common.dail(ContactDetalisActivity.this, contacts_Teacher.getPhone());
			break;
			
		case R.id.msg_img:
			if(contacts_Teacher == null){//没有老师信息时使用学生信息
				Intent intent = new Intent(ContactDetalisActivity.this,ChatWindowActivity.class);
				intent.putExtra("User", studentId + "@127.0.0.1");
				intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
				intent.putExtra("Username", studentName);
				startActivity(intent);
			}else{
				Intent intent = new Intent(ContactDetalisActivity.this,ChatWindowActivity.class);
				intent.putExtra("User", contacts_Teacher.getId() + "@127.0.0.1");
				intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
				intent.putExtra("Username", contacts_Teacher.getName());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据学生ID查询联系方式
	 */
	private void loadStudentContacts(){
		// Shows a progress dialog that onResponseResult dismisses. The request key is derived from
		// the student id, and the result comes back through this activity's ResponseCompleted
		// callback.
		LoadDialog.showPressbar(this);
		RequestParams params = new RequestParams();
		params.put("key",new KeyUtils().getKey(studentId));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("sid", studentId);
		NetworkDataEngine.getDataFromServer(ContactDetalisActivity.this, "contact/sdetail?", params, ContactDetalisActivity.this);
	}

	@Override
	public void onResponseResult(JSONObject responseResult) {
		LoadDialog.dissPressbar();
		// A null response only dismisses the dialog, and a "msg" value other than 1 also leaves
		// the screen unchanged.
		if (responseResult != null) {
			try {
				int status = responseResult.getInt("msg");
				if (status == 1) {
					String phone = responseResult.getJSONObject("data").getString("phone");
					// Wraps the student's id, name and phone so that later SMS and call taps pass
					// the null check in onClick.
					contacts_Teacher = new Contacts_Teacher(null, studentId, studentName, null, phone, null);// 学生的联系方式，供短信、电话、发消息使用
					
					// An empty phone hides the phone row and leaves the SMS and call buttons
					// hidden, as onCreate set them.
					if(phone!=null && phone.length()>0){
						phone_text.setText(phone);
						sms_img.setVisibility(View.VISIBLE);
						phone_img.setVisibility(View.VISIBLE);
						phoneLayout.setVisibility(View.VISIBLE);
					}else{
						phoneLayout.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				// Parse failures are reported as errors and the dialog is dismissed again; the
				// screen keeps its placeholder state.
				MobclickAgent.reportError(ContactDetalisActivity.this, "ContactsTeachStudentFragment onResponseResult:"+e.toString());
				LoadDialog.dissPressbar();
				e.printStackTrace();
			}			
		}
	}

}
