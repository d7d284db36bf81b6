/*
 * Shows the page named by the "url" extra in a WebView with JavaScript, DOM storage and an app
 * cache kept in a private "cache" directory, plus a back button that finishes the screen. The
 * cache mode follows network state when the activity is created, so pages opened earlier can still
 * load offline.
 */
package com.dalvedor.fspackage.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.network.utils.NetworkUtils;

public class CommonWebViewActivity extends BaseSunshineActivity{
	
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_view);
		
		initActionBar();
		String url = getIntent().getStringExtra("url");
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		
		WebSettings webSettings = webview.getSettings();  
		webSettings.setDomStorageEnabled(true);  
		webSettings.setAppCacheEnabled(true);  
		String appCacheDir =this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  
		webSettings.setAppCachePath(appCacheDir);  
		webSettings.setAllowFileAccess(true);  
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
		// Offline, LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale; online,
		// LOAD_DEFAULT keeps the normal cache rules set just above.
		if (!NetworkUtils.isNetworkAvailable(this)) {  
		        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		}
		webview.loadUrl(url);
	}
	
	private void initActionBar(){
		navTitleText.setText("详情");
		navLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebViewActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}
}
