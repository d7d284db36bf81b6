/*
 * Shows one school article in a WebView, loading URLS.BASE_URL_WEB followed by the relative url
 * passed to newInstance. It enables JavaScript, DOM storage and an app cache in a private
 * directory, and prefers cached copies when offline. It takes over the shared title bar with a
 * back button that pops the fragment back stack. Both that button and onDestroyView restore the
 * school title and hide the nav buttons, and update() re-applies the title bar whenever an
 * observed object notifies.
 */
package com.dalvedor.fspackage.fragment;

import com.dalvedor.fspackage.app.URLS;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Observable;
import java.util.Observer;

public class SchoolNewContentFragment extends BaseFragment implements Observer{

	private View rootView;
	private WebView contentWebView;
	private String articleUrl;
	private TextView emptyText;
	
	/**
	 * The url is appended to the base web address and read back in onCreate. The fragment must be
	 * created here for getArguments() to be non-null.
	 */
	public static SchoolNewContentFragment newInstance(String url){
		SchoolNewContentFragment sncFragment=new SchoolNewContentFragment();
		Bundle bundle=new Bundle();
		bundle.putString("url", url);
		sncFragment.setArguments(bundle);
		return sncFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_schoolnew_content, container, false);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleUrl=getArguments().getString("url");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		contentWebView=(WebView) rootView.findViewById(R.id.webView);
		emptyText=(TextView) rootView.findViewById(R.id.emyptText);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(false);
		WebSettings webSettings = contentWebView.getSettings();  
		webSettings.setDomStorageEnabled(true);  
        webSettings.setAppCacheEnabled(true);  
        // getDir creates the app-private "cache" directory if it is absent, and the WebView cache
        // is kept there.
        String appCacheDir = getActivity().getApplicationContext().getDir("cache",Context.MODE_PRIVATE ).getPath();  
        webSettings.setAppCachePath(appCacheDir);  
        webSettings.setAllowFileAccess(true);  
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
        // Network state is checked once, at setup. When offline, cached pages are used when
        // available and the network only as a fallback; when online, default caching applies.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {  
            contentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
        }  
		contentWebView.loadUrl(URLS.BASE_URL_WEB+articleUrl);
		contentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZBLog.e("webView", "1111111111");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ZBLog.e("webView", "222222");
				// The WebView is hidden and the offline message shown only when there is no
				// network. Other load errors leave the page as it is.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					contentWebView.setVisibility(View.GONE);
					emptyText.setText(R.string.not_network_alert);
				}
			}
		});
	}
	
	private void initActionBar(){
		navTitleText.setText("内容详情");
		navLeftBtn.setVisibility(View.VISIBLE);
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops only when back stack entries exist. It then resets the shared title bar,
				// because this fragment no longer owns it.
				if(getFragmentManager().getBackStackEntryCount()>0){
				    getFragmentManager().popBackStack();
				}
				navLeftBtn.setVisibility(View.GONE);
				navRightBtn.setVisibility(View.GONE);
				if(app.getUser_2().getSchoolname().equals("家校互动")){
					navTitleText.setText("学校主页");
				}else{
					navTitleText.setText(app.getUser_2().getSchoolname());
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		navLeftBtn.setVisibility(View.GONE);
		navRightBtn.setVisibility(View.GONE);
		// Same reset as the back button, so leaving this screen by any other route also restores
		// the shared title bar.
		if(app.getUser_2().getSchoolname().equals("家校互动")){
			navTitleText.setText("学校主页");
		}else{
			navTitleText.setText(app.getUser_2().getSchoolname());
		}
		ZBLog.e("Back", "onDestroyView");
	}

	@Override
	public void update(Observable observable, Object data) {
		ZBLog.e("Update", getClass().getName());
		// Each notification rebuilds the back button listener and sets the "内容详情" title again.
		initActionBar();
	}

}
