/*
 * Shows one mailbox message taken from the "title", "content" and "time" extras. It then fetches
 * the reply for "emailid" through PrincipalEmailManager and fills the reply views. The progress
 * dialog opened in loadReplyData is dismissed in both the success and the failure callback.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.PrincipalEmailManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.HashMap;

/**
 * 信箱详情页
 *
 */
public class EmailDetailActivity extends BaseSunshineActivity implements DataParserComplete{

	private TextView emailtitle;
	private TextView emailcontent;
	private TextView emailtime;
	private TextView replycontent;
	private TextView authorname;
	private TextView replytime;
	private String emailid;
	private String title;
	private String content;
	private String time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.email_details);
		emailid=this.getIntent().getStringExtra("emailid");
		title=this.getIntent().getStringExtra("title");
		content=this.getIntent().getStringExtra("content");
		time=this.getIntent().getStringExtra("time");
		// initHead looks up views, so it has to run after setContentView.
		initHead();
		replycontent=(TextView) this.findViewById(R.id.replycontent);
		authorname=(TextView) this.findViewById(R.id.authorname);
		replytime=(TextView) this.findViewById(R.id.replytime);
		// The reply views are looked up before the request starts, so the callback can fill them
		// in.
		loadReplyData();
		
	}
	private void initActionBar() {
		navTitleText.setText("信箱详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
	/**
	 * 初始化头部的信息
	 * 
	 */
	private void initHead() {
		emailtitle=(TextView) this.findViewById(R.id.titlecontent);
		emailcontent=(TextView) this.findViewById(R.id.emailcontent);
		emailtime=(TextView) this.findViewById(R.id.emailtime);
		emailtitle.setText(title);
		emailcontent.setText(content);
		emailtime.setText(time);
	}
	private void loadReplyData(){
		LoadDialog.showPressbar(this);
		PrincipalEmailManager.loadEndCommentStudent(app, emailid, this);
		
	}
	
	@Override
	public void parserCompleteSuccess(Object object) {
		 LoadDialog.dissPressbar();
        @SuppressWarnings("unchecked")
        HashMap<String, String> result=(HashMap<String, String>) object;
        replycontent.setText(result.get("content"));
        replytime.setText(result.get("time"));
        authorname.setText(result.get("name"));
       
	}
	@Override
	public void parserCompleteFail(int status) {
		 // On failure only the dialog is hidden, and the reply views keep their layout contents.
		 LoadDialog.dissPressbar();
		 
	}

}
