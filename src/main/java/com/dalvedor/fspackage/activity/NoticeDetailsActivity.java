/*
 * Displays one notice and its replies: the notice body is loaded into a WebView from a URL built
 * from URLS.HOST, the user's school code and the notice id, and an unread notice is marked read on
 * the server and then in local storage. The isSend extra chooses the mode. In sender mode the
 * reply total comes from one count request answered by this activity's own parserCompleteSuccess.
 * Otherwise the total is summed over paged reply-list requests, and the user can toggle an input
 * bar to post a reply, after which the total is fetched again. Reply counters are reset in each
 * onResume, so returning from a reply screen refetches the count rather than adding to it.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.dbmanager.NoticePersistence;
import com.dalvedor.fspackage.entity.NoticReply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.List;

public class NoticeDetailsActivity extends BaseNewActivity  implements TextWatcher,View.OnClickListener,DataParserComplete{
	
	private WebView webView;
	public int type;
	public int readStatuInt;
	private TextView emptyText;
	private String noticeID;
	private String editorid;
	/**
	 * Selects sender mode: when true, the pub reply layout replaces reply_layout and the
	 * single-count request is used instead of paging.
	 */
	private boolean isSend;
	
	private EditText enterEditText;		//回复内容输入
	private LinearLayout reply_layout;	//回复列表布局
	private LinearLayout edit_layout;	//输入回复布局
	private LinearLayout pubReplyLayout;//发布回复布局
	
	private Button reply_count_bto;			//回复总数
	private Button editor_reply_count_bto;	//发布回复总数
	private Button send_bto;				//发送按钮
	private Button cancel_bto;				//取消按钮
	private Button demo_bto;				//回复按钮

	/**
	 * 1-based page requested by initReplyData; it advances only while full pages keep arriving.
	 */
	private int pageIndex = 1;
	/**
	 * Running total summed across pages, so it must be zeroed before every fresh fetch.
	 */
	private int replyCount;					//记录回复条数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_notic_details);
		noticeID = getIntent().getStringExtra("noticeid");
		editorid = getIntent().getStringExtra("editorid");
		readStatuInt = getIntent().getIntExtra("readStatu", 0);
		isSend = getIntent().getBooleanExtra("isSend", false);
		webView = (WebView) findViewById(R.id.details_webview);
		emptyText = (TextView) findViewById(R.id.emyptText);
		enterEditText = (EditText) findViewById(R.id.enterEditText);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		pubReplyLayout = (LinearLayout) findViewById(R.id.reply_layout_pub);
		reply_count_bto = (Button) findViewById(R.id.reply_count_bto);
		editor_reply_count_bto = (Button) findViewById(R.id.editor_reply_count_bto);
		send_bto = (Button) findViewById(R.id.send_bto);
		cancel_bto = (Button) findViewById(R.id.cancel_bto);
		demo_bto = (Button) findViewById(R.id.demo_bto);
		reply_count_bto.setOnClickListener(this);
		send_bto.setOnClickListener(this);
		cancel_bto.setOnClickListener(this);
		demo_bto.setOnClickListener(this);
		editor_reply_count_bto.setOnClickListener(this);
		
		initWebView();
		enterEditText.addTextChangedListener(this);
	}

	
	/**
	 * Requests one page and, if that page holds exactly 10 replies, calls itself for the next
	 * page. With 23 replies the pages return 10, 10 and 3, so replyCount becomes 23 after three
	 * calls. The button text is rewritten after each page, so it briefly shows partial totals. A
	 * failed page stops the chain silently and leaves the last total on screen.
	 */
	private void initReplyData(){
		BasicModuleParseManager.noticReplyList(app, noticeID, pageIndex+"",new DataParserComplete() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void parserCompleteSuccess(Object object) {
				List<NoticReply> list = (List<NoticReply>)object;
				replyCount += list.size();
				// 一页满10条时继续加载下一页
				if(list.size() == 10){
					pageIndex++;
					initReplyData();
				}
				reply_count_bto.setText(replyCount+"条回复");
			}
			
			@Override
			public void parserCompleteFail(int status) {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset here because this runs on first show and again on return from the reply screens;
		// without it the paged total would be added on top of the old one.
		replyCount = 0;
		pageIndex = 1;
		
		if (isSend){
			reply_layout.setVisibility(View.GONE);
			pubReplyLayout.setVisibility(View.VISIBLE);
			initReplyCount();
		}else{
			initReplyData();
		}
		
	}
	
	private void initReplyCount(){
		BasicModuleParseManager.noticReplyCount(app, noticeID, this);
	}

	/**
	 * Receives only the sender-mode count request, because initReplyCount is the only call that
	 * passes this activity as the callback; the result is cast to Integer.
	 */
	@Override
	public void parserCompleteSuccess(Object object) {
		int count = (Integer)(object);
		editor_reply_count_bto.setText(count+"条回复");
	}

	@Override
	public void parserCompleteFail(int status) {
		
	}
	
	/**
	 * Called once from onCreate. It needs app's user to build the URL and may fire the read-status
	 * post.
	 */
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String appCacheDir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// When offline, cached copies are preferred so a previously opened notice can still
		// render.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The page is hidden only when the error coincides with no network; other load
				// errors leave the WebView visible.
				if (!NetworkUtils.isNetworkAvailable(NoticeDetailsActivity.this)) {
					webView.setVisibility(View.GONE);
					emptyText.setText(R.string.not_network_alert);
				}
			}
		});
		
		
		String url = "http://" + URLS.HOST + ":81/message/content?code="+app.getUser_2().getSchoolCode()+"&id="+noticeID;
		webView.loadUrl(url);
		// A readStatu extra of 0, which is also the default when the extra is absent, triggers the
		// read post; any other value skips it.
		if(readStatuInt == 0) {
			submitReadStatus();
		}
	}

	private void initActionBar() {
		navNewLeftBtn.setText("返回");
		navNewTitleText.setText("通知详情");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		navNewRightBtn.setVisibility(View.INVISIBLE);
	}
	
	public void submitReadStatus() {
		PostModultDataManager.postNoticReadStatus(app, noticeID, new ReadStatusImp());
	}
	
	/**
	 * Updates the local notice row only after the server accepts the read status, so a failed post
	 * leaves the local row unchanged.
	 */
	public class ReadStatusImp implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			ContentValues values = new ContentValues();
			values.put("read_status", 1);
			NoticePersistence.updateOnlyNotice(NoticeDetailsActivity.this, app.getUser_2().getUserid(), noticeID, values);
		}
 
		@Override
		public void parserCompleteFail(int status) {
			
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_count_bto:

			Intent intent = new Intent(this, NoticReplyActivity.class);
			intent.putExtra("noticId", noticeID);
			intent.putExtra("editorid", editorid);
			// CLEAR_TOP lets an existing instance of the reply screen above this one be reused
			// instead of stacking a duplicate.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			
			break;

		case R.id.send_bto:		// 发布按钮
			
			String content  = enterEditText.getText().toString();
			// Empty input is rejected before the progress dialog opens, so no dialog is left to
			// dismiss on this path.
			if(JudgeConstancUtils.isEmpty(content)){
				AppMsgUtils.showAlert(this, "请输入回复内容");
				break;
			}
			
			LoadDialog.showPressbar(this, "正在提交..");
			PostModultDataManager.postNoticReply(app, noticeID, app.getUser_2().getUserid(),
					editorid, content, new DataParserComplete() {
						
						@Override
						public void parserCompleteSuccess(Object object) {
							
							LoadDialog.dissPressbar();
							// Counters are cleared before the refetch so the new total includes
							// the posted reply without double-counting the earlier pages.
							replyCount = 0;
							pageIndex = 1;
							initReplyData();
							
							AppMsgUtils.showConfirm(NoticeDetailsActivity.this, "回复成功");
							enterEditText.setText("");
							reply_layout.setVisibility(View.VISIBLE);
							edit_layout.setVisibility(View.GONE);
							KeyboardUtils.dissJianPan(NoticeDetailsActivity.this, enterEditText);
						}
						
						@Override
						public void parserCompleteFail(int status) {
							
							LoadDialog.dissPressbar();
							AppMsgUtils.showAlert(NoticeDetailsActivity.this, getString(R.string.error_alert_string));
						}
					});
			
			
			
			break;
		// Cancel keeps the typed text and only swaps the bars back and hides the keyboard.
		case R.id.cancel_bto:
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(NoticeDetailsActivity.this, enterEditText);
			break;
		// Opens the input bar in place of the count bar and raises the keyboard for enterEditText.
		case R.id.demo_bto:
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(NoticeDetailsActivity.this, enterEditText);
			break;
			
		case R.id.editor_reply_count_bto:
			Intent i_intent = new Intent(this, EditorNoticReplyActivity.class);
			i_intent.putExtra("noticId", noticeID);
			i_intent.putExtra("editorid", editorid);
			i_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i_intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			
			break;

		default:
			break;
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
	public void afterTextChanged(Editable s) {
		// Setting truncated text fires this watcher again, but the second pass sees exactly 150
		// characters and does not truncate, so there is no loop. For example, pasting 160
		// characters keeps the first 150.
		String editContent = enterEditText.getText().toString();
        //限制输入框的字数，如果输入超过150个，则截断为150个
        if (editContent.length() > 150) {
        	enterEditText.setText(editContent.substring(0, 150));
        }
	}
}
