/*
 * Shows one feature article in a WebView that sits as the header row of a ListView, and, when the
 * feature's review flag is 1, lists its replies under it and lets the user post a reply and give
 * one like. onCreate reads the "feature" and "reply" extras, sets up the WebView, calls
 * initWidget, then loads the article URL. Reply lists come back through this activity's own
 * DataParserComplete methods, which append to the shared replies list; posting a reply clears that
 * list and requests it again. A successful like raises the local count, saves it to two local
 * stores and broadcasts FEATURE_LIST_DATA_CHANGE.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ReplyAdapter;
import com.dalvedor.fspackage.api.manager.FeatureManager;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

public class FeatureDetailActivity extends BaseSunshineActivity implements
		View.OnClickListener, DataParserComplete {
	private static final String TAG = "FeatureDetailActivity";
	private ListView listview;
	private List<Reply> replies;
	private ReplyAdapter adapter;
	private View headerView;
	private Feature feature;
	private WebView detailWebView;
	private LinearLayout reply_list_layout;
	private LinearLayout progressLayout;
	private int currParentIndex;
	private int currChildIndex;
	/**
	 * Taken from the "reply" extra; when true, the reply editor opens with the keyboard as soon as
	 * the screen is built.
	 */
	private boolean replyTag;
	private Button reply_bto;
	private Button send_bto;
	private Button cancel_bto;
	private LinearLayout edit_layout;
	private LinearLayout reply_layout;
	private EditText enterEditText;
	private ImageView support_img;
	/**
	 * Set while a like request is in flight so repeated taps send only one request; both callbacks
	 * clear it.
	 */
	private boolean supportPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_feature_detail);
		// The extras must be present and must hold a "feature" Parcelable, since every later step
		// reads fields of feature.
		feature = getIntent().getExtras().getParcelable("feature");
		replyTag = getIntent().getBooleanExtra("reply", false);

		// 得到ListView的头布局
		this.headerView = LayoutInflater.from(FeatureDetailActivity.this)
				.inflate(R.layout.feature_detalis_headview_layout, null, false);
		// The header is inflated with no parent, so its child views are looked up through
		// headerView rather than the activity; initWidget then attaches it to the list.
		this.detailWebView = (WebView) headerView
				.findViewById(R.id.detailWebView);
		this.reply_list_layout = (LinearLayout) headerView
				.findViewById(R.id.reply_list_layout);
		progressLayout = (LinearLayout) this.headerView
				.findViewById(R.id.loadingLayout);
		// Kept hidden until onPageFinished makes it visible, while the header's loading layout
		// shows instead.
		this.detailWebView.setVisibility(View.GONE);
		WebSettings webSettings = detailWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置布局分析器到单个布局
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// 开启 Application Caches 功能
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
		// When offline, cached pages in the private "cache" directory are preferred, so a page
		// opened before can still be shown.
		if (!NetworkUtils.isNetworkAvailable(FeatureDetailActivity.this)) {
			detailWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);

		}

		// Attaches the header to the list and, for reviewable features, starts the reply request
		// before the page itself loads.
		initWidget();
		ZBLog.e(TAG, "webURl = " + URLS.BASE_URL_WEB + feature.getUrl());
		// The same base-plus-relative URL is what the share button sends.
		detailWebView.loadUrl(URLS.BASE_URL_WEB + feature.getUrl());
		detailWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZBLog.e("webView", "11111");
				// 隐藏进度条， 显示WebView
				FeatureDetailActivity.this.detailWebView
						.setVisibility(android.view.View.VISIBLE);
				// The loading layout is removed 500 ms after the page appears, so the two views
				// overlap briefly instead of leaving a blank gap.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						FeatureDetailActivity.this.progressLayout
								.setVisibility(View.GONE);
					}
				}, 500);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ZBLog.e("webView", "222222");
				// The WebView is hidden only when the network is down; with a network, whatever
				// the WebView shows for the error stays visible.
				if (!NetworkUtils.isNetworkAvailable(FeatureDetailActivity.this)) {
					FeatureDetailActivity.this.detailWebView
							.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initWidget() {
		
		// A value of 1 turns on the reply list, editor and like button; any other value shows only
		// the article.
		if (feature.getIsreview() == 1) {
			replies = new ArrayList<Reply>();
			adapter = new ReplyAdapter(app, this, replies, imageLoader);
			listview = (ListView) findViewById(R.id.replyListview);
			// The header is added before setAdapter, which older Android versions require; it is
			// not selectable.
			listview.addHeaderView(headerView, null, false);
			listview.setAdapter(adapter);
			reply_bto = (Button) findViewById(R.id.reply_bto);
			send_bto = (Button) findViewById(R.id.send_bto);
			cancel_bto = (Button) findViewById(R.id.cancel_bto);
			edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
			reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
			enterEditText = (EditText) findViewById(R.id.enterEditText);

			reply_bto.setOnClickListener(this);
			send_bto.setOnClickListener(this);
			cancel_bto.setOnClickListener(this);

			this.support_img = (ImageView) findViewById(R.id.support_img);

			support_img.setOnClickListener(this);

			if (replyTag) {
				reply_layout.setVisibility(View.GONE);
				edit_layout.setVisibility(View.VISIBLE);
				KeyboardUtils.showDelayedSoftInput(this, enterEditText);
			}
			refreshElectTextView();
			// 加载新闻跟帖列表
			loadFeatureReplyDate();
		} else {
			reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
			reply_list_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.GONE);
			// the header holds the article's WebView: without replies it is the list's only row
			listview = (ListView) findViewById(R.id.replyListview);
			listview.addHeaderView(headerView, null, false);
			listview.setAdapter(null);
		}
	}

	// 加载新闻跟帖列表
	private void loadFeatureReplyDate() {
		// Results come back to this activity's parserCompleteSuccess, which appends them to
		// replies.
		FeatureManager.featureReplyList(app, feature.getId(), this);

	}

	private void initActionBar() {
		navTitleText.setText("文章详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		navRightBtn.setVisibility(View.VISIBLE);
		navRightBtn.setImageResource(R.drawable.action_share_button_selector);
		// Shares the feature summary together with the same URL the WebView loaded.
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = feature.getSummary();
				String url = URLS.BASE_URL_WEB + feature.getUrl();
				ShareSDKUtils.showShare(FeatureDetailActivity.this, content,
						url);
			}
		});

	}

	private void refreshElectTextView() {
		if (SupportPersistence.judgeExist(FeatureDetailActivity.this, app
				.getUser_2().getUserid(), feature.getId()) != null) {
		}
	}

	@Override
	public void onClick(View v) {
		// The reply, send, cancel and like views get this listener only in the reviewable branch
		// of initWidget, so these cases only fire there.
		switch (v.getId()) {
		case R.id.reply_bto:// 回复按钮
			reply_layout.setVisibility(View.GONE);
			edit_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.showSoftInput(this, enterEditText);
			break;
		case R.id.cancel_bto:// 取消回复
			edit_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.VISIBLE);
			KeyboardUtils.dissJianPan(this, enterEditText);
			break;
		case R.id.send_bto:// 发送回复
			String content = enterEditText.getText().toString();
			// Empty input only shows an alert; no request is sent.
			if (JudgeConstancUtils.isEmpty(content)) {
				AppMsgUtils.showAlert(FeatureDetailActivity.this, "请输入评论内容");
				return;
			}
			sendRootReply(content);
			break;
		case R.id.support_img:
			// A like is recorded locally per user id and feature id; an existing record means this
			// user already liked the feature, so no request is made.
			Support temp = SupportPersistence.judgeExist(
					FeatureDetailActivity.this, app.getUser_2().getUserid(),
					feature.getId());
			if (temp == null) {
				support();
			} else {
				AppMsgUtils.showInfo(this, "你已经点赞了!");
			}
			break;
		}
	}

	/********************** 点赞 ************************/
	private void support() {
		if (supportPending) {
			return;
		}
		supportPending = true;
		FeatureManager.featureSupport(app, feature.getId(),
				new DataParserComplete() {
					@Override
					public void parserCompleteSuccess(Object object) {
						supportPending = false;
						// The count is raised locally rather than read from the response: with
						// pcount 4 it becomes 5, a Support("5","") record is saved and the feature
						// row is set to 5 before the broadcast tells list screens to refresh.
						feature.setPcount(feature.getPcount() + 1);
						SupportPersistence.insertSupport(FeatureDetailActivity.this, app.getUser_2().getUserid(), feature.getId(),new Support(""+feature.getPcount(),""));
						//同步到feature表中
						NewFeaturePersistence.updateOnlyPid(FeatureDetailActivity.this, app.getUser_2().getUserid(), feature.getId(), feature.getPcount());
						refreshElectTextView();

						// 发送广播
						Intent intent = new Intent(
								"com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE");
						sendBroadcast(intent);
					}

					@Override
					public void parserCompleteFail(int status) {
						// Clearing the flag on failure lets the user tap again to retry.
						supportPending = false;
					}
				});

	}

	/********************** 发送新闻的根评论 ************************/
	private void sendRootReply(String content) {
		// The progress dialog opened here is dismissed in both callbacks.
		LoadDialog.showPressbar(this, "正在提交...");
		FeatureManager.submitFeatureReply(app, feature.getId(), content,
				new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						KeyboardUtils.dissJianPan(FeatureDetailActivity.this,
								enterEditText);
						LoadDialog.dissPressbar();
						edit_layout.setVisibility(View.GONE);
						reply_layout.setVisibility(View.VISIBLE);
						enterEditText.setText("");
						// The list is cleared before reloading because parserCompleteSuccess
						// appends: with 3 rows shown and 4 returned, skipping the clear would show
						// 7.
						replies.clear();
						adapter.notifyDataSetChanged();
						// 发送广播
						Intent intent = new Intent(
								"com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE");
						sendBroadcast(intent);
						loadFeatureReplyDate();
					}

					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(FeatureDetailActivity.this,
								getString(R.string.error_alert_string));
					}
				});
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// Expects featureReplyList to deliver a List of Reply; the rows are appended and never
		// replaced here.
		List<Reply> tempReplies = (List<Reply>) object;
		replies.addAll(tempReplies);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void parserCompleteFail(int status) {

	}
}
