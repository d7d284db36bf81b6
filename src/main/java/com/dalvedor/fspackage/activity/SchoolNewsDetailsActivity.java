/*
 * Shows one article in a WebView that sits in the header of a reply ListView. When the feature's
 * isreview value is 1, the screen also loads replies, offers a reply editor and a like button.
 * Otherwise the reply sections are hidden and the article is the list's only row. The WebView
 * stays hidden until its page finishes loading. Reply results arrive in this activity's
 * parserCompleteSuccess, which appends them to the shared replies list. A like is sent only when
 * no local like record exists and no like request is already running. A successful like raises the
 * count, stores it, and broadcasts FEATURE_LIST_DATA_CHANGE so other screens can refresh. Sending
 * a reply clears the list and reloads it from the server.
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
import android.widget.TextView;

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

public class SchoolNewsDetailsActivity extends BaseSunshineActivity implements View.OnClickListener,
        DataParserComplete{
    private View headerView;
    private LinearLayout reply_list_layout;
    private LinearLayout progressLayout;
    private Feature feature;
    private WebView detailWebView;
    private ListView listview;
    private ReplyAdapter adapter;
    private List<Reply> replies;
    private Button cancel_bto,send_bto;
    private LinearLayout edit_layout;
    private LinearLayout reply_layout;
    private  Button reply_bto;
    private EditText enterEditText;
    private TextView support_text;
    private ImageView support_img;
    /**
     * Taken from the "reply" extra; when it is true and replies are enabled, the editor opens with
     * the keyboard as soon as the screen appears.
     */
    private boolean replyTag = false;
    /**
     * True from the moment a like request is sent until either of its callbacks runs, so repeated
     * taps send only one request.
     */
    private boolean supportPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_school_news_detail);
        Bundle bundle =getIntent().getExtras();
        // The Parcelable feature supplies the id, URL, summary, like count and isreview flag used
        // throughout the screen.
        feature = bundle.getParcelable("feature");
        replyTag = getIntent().getBooleanExtra("reply",false);
        headerView = LayoutInflater.from(this).inflate(R.layout.feature_detalis_headview_layout, null, false);
        detailWebView = (WebView) headerView.findViewById(R.id.detailWebView);
        reply_list_layout = (LinearLayout) headerView.findViewById(R.id.reply_list_layout);
        progressLayout = (LinearLayout) headerView.findViewById(R.id.loadingLayout);
        // Hidden until onPageFinished, so the loading layout is shown first.
        detailWebView.setVisibility(View.GONE);
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //将图片调整到webView大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
        webSettings.setSupportZoom(true);

        webSettings.setLoadWithOverviewMode(true);

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webSettings.setAppCachePath(appCachePath);
        //设置不可访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // When offline, cached content is used even if it has expired, and the network is tried
        // only when no cached copy exists.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            detailWebView.getSettings().setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Must run after headerView is inflated, because initWidget adds it as the list header
        // (and hides its reply section when replies are off).
        initWidget();
        // The page address is BASE_URL_WEB followed directly by the feature's relative URL.
        detailWebView.loadUrl(URLS.BASE_URL_WEB+feature.getUrl());
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ZBLog.e("webView", "11111");
                detailWebView.setVisibility(View.VISIBLE);
                // The progress layout stays visible for 500 ms after the page appears, then it is
                // hidden.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ZBLog.e("webView", "222222");
                // The WebView is hidden only when there is no network; other load errors leave it
                // visible.
                if (!NetworkUtils.isNetworkAvailable(SchoolNewsDetailsActivity.this)) {
                    detailWebView.setVisibility(View.GONE);
                }
            }


        });
    }

    private void initWidget() {
        // Only the value 1 enables replies; any other value takes the else branch.
        if (feature.getIsreview()==1){
        replies = new ArrayList<Reply>();
        adapter = new ReplyAdapter(app, this, replies, imageLoader);
        listview = (ListView) findViewById(R.id.replyListview);
        // The false argument makes the article header a non-selectable row.
        listview.addHeaderView(headerView, null, false);
        listview.setAdapter(adapter);
        reply_bto = (Button)findViewById(R.id.reply_bto);
        send_bto = (Button)findViewById(R.id.send_bto);
        cancel_bto = (Button)findViewById(R.id.cancel_bto);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
        enterEditText = (EditText) findViewById(R.id.enterEditText);
        reply_bto.setOnClickListener(this);
        send_bto.setOnClickListener(this);
        cancel_bto.setOnClickListener(this);
        support_text = (TextView)findViewById(R.id.support_text);
        support_img = (ImageView)findViewById(R.id.support_img);
        support_img.setOnClickListener(this);
        if (replyTag){
            reply_layout.setVisibility(View.GONE);
            edit_layout.setVisibility(View.VISIBLE);
            KeyboardUtils.showDelayedSoftInput(this,enterEditText);
        }
        // The like label is set before replies are requested; replies must already exist here,
        // because the reply callback appends to it.
        refreshElectTextView();
        loadFeatureReplyDate();
        }else{
            reply_list_layout.setVisibility(View.GONE);
            reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
            reply_layout.setVisibility(View.GONE);
            // the header holds the article's WebView: without replies it is the list's only row
            listview = (ListView) findViewById(R.id.replyListview);
            listview.addHeaderView(headerView, null, false);
            listview.setAdapter(null);
        }

    }

    private void loadFeatureReplyDate(){
        // The result is delivered to this activity's parserCompleteSuccess and parserCompleteFail.
        FeatureManager.featureReplyList(app,feature.getId(),this);
    }

    private void refreshElectTextView(){
        // A non-null result means this user has a stored like for this feature, and the label is
        // then tinted cyan.
        if (SupportPersistence.judgeExist(this,app.getUser_2().getUserid(),feature.getId())!=null){
            support_text.setTextColor(getResources().getColor(R.color.cyan_text_color));
        }
        // The count comes from the feature object; for example, a pcount of 12 makes the label end
        // in "(12)".
        support_text.setText("赞("+feature.getPcount()+")");

    }
    @Override
    public void parserCompleteSuccess(Object object) {
        // Results are appended, not replaced, so any reload must clear the list first, as
        // sendRootReply does.
        List<Reply> tempReplies = (List<Reply>) object;
        replies.addAll(tempReplies);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
    }

    private void initActionBar() {
        navTitleText.setText("内容详情");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        navRightBtn.setVisibility(View.VISIBLE);
        navRightBtn.setImageResource(R.drawable.action_share_button_selector);
        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share call receives the article summary as its text and the article's page
                // URL as its image URL argument.
                String content = feature.getSummary();
                String imgUrl = URLS.BASE_URL_WEB+feature.getUrl();
                ShareSDKUtils.showShare(SchoolNewsDetailsActivity.this,content,imgUrl);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reply_bto:
                reply_layout.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                KeyboardUtils.showSoftInput(this,enterEditText);
                break;
            case R.id.cancel_bto:
                edit_layout.setVisibility(View.GONE);
                reply_layout.setVisibility(View.VISIBLE);
                KeyboardUtils.dissJianPan(this,enterEditText);
                break;
            case R.id.send_bto:
                String content = enterEditText.getText().toString();
                // Empty input shows an alert and returns before any request is made.
                if (JudgeConstancUtils.isEmpty(content)) {
                    AppMsgUtils.showAlert(this, "请输入评论内容");
                    return;
                }
                sendRootReply(content);
                break;
            case R.id.support_img:
                // Repeat support is blocked by the local record (and by supportPending while a
                // request runs), so the check applies to this device's database.
                if (SupportPersistence.judgeExist(this,app.getUser_2().getUserid(),feature.getId())==null){
                    support();
                }else{
                    AppMsgUtils.showInfo(this,"你已经点赞了!");
                }
                break;
        }
    }

    private void support(){
        // Drops the tap while a previous like request has not yet returned.
        if (supportPending){
            return;
        }
        supportPending = true;
        FeatureManager.featureSupport(app, feature.getId(), new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                supportPending = false;
                // The local count goes up by one, for example from 12 to 13. That count is saved
                // both as the support record and in the feature table, so the list and later
                // visits show the same value.
                feature.setPcount(feature.getPcount()+1);
                SupportPersistence.insertSupport(SchoolNewsDetailsActivity.this,app.getUser_2().getUserid(),feature.getId(),new Support(""+feature.getPcount(),""));
                NewFeaturePersistence.updateOnlyPid(SchoolNewsDetailsActivity.this,app.getUser_2().getUserid(),feature.getId(),feature.getPcount());
                refreshElectTextView();
                //发送广播通知列表数据变化
                Intent intent = new Intent("com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE");
                sendBroadcast(intent);
            }

            @Override
            public void parserCompleteFail(int status) {
                // On failure the flag is cleared so a later tap can retry; the count and the
                // stored records stay unchanged.
                supportPending = false;
            }
        });
    }
    private void sendRootReply(String content) {
        LoadDialog.showPressbar(this, "正在提交...");
        FeatureManager.submitFeatureReply(app, feature.getId(), content, new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                KeyboardUtils.dissJianPan(SchoolNewsDetailsActivity.this, enterEditText);
                LoadDialog.dissPressbar();
                edit_layout.setVisibility(View.GONE);
                reply_layout.setVisibility(View.VISIBLE);
                enterEditText.setText("");
                // The list is cleared before the reload, so the fetched list, including the new
                // reply, replaces the old rows instead of being appended to them.
                replies.clear();
                adapter.notifyDataSetChanged();
                Intent intent = new Intent("com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE");
                sendBroadcast(intent);
                loadFeatureReplyDate();
            }
            @Override
            public void parserCompleteFail(int status) {
                // On failure the editor stays open with its text, so the user can send again.
                LoadDialog.dissPressbar();
                AppMsgUtils.showAlert(SchoolNewsDetailsActivity.this, getString(R.string.error_alert_string));
            }
        });
    }
}
