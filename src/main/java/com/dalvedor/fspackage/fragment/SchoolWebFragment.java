/*
 * Shows a column's content as a web page in a WebView instead of a list. It first loads the URL of
 * the first locally stored feature for the school code plus column id. It then requests page 1
 * from the server, and its own parserCompleteSuccess loads the first returned feature's URL over
 * it. onCreateView must have run before onActivityCreated, which looks up the WebView in rootView.
 */
package com.dalvedor.fspackage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.SchoolNewsManager;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.SchoolNews;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

public class SchoolWebFragment extends BaseFragment implements
		PullToRefreshBase.OnPullEventListener<WebView>,DataParserComplete{
	private static final String TAG = "FM_SchoolWebFragment";

	public Activity myActivity;// 定义activity变量
	private View rootView;// 定义view
	private ArrayList<SchoolNews> arrayList;
	/**
	 * Column id read from the "id" argument in onCreate and joined to the school code for store
	 * and setting keys.
	 */
	private String columeID;
	private WebView mWebview;

	/**
	 * 初始化fragment
	 */
	public static SchoolWebFragment newInstance(String id) {
		SchoolWebFragment wbFragment = new SchoolWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		wbFragment.setArguments(bundle);
		return wbFragment;
	}

	// 绑定当前activity
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		columeID = getArguments().getString("id");
		arrayList = new ArrayList<SchoolNews>();
	}

	@SuppressLint("SetJavaScriptEnabled")
	// 加载数据
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ZBLog.e(TAG, "onActivityCreated");
		mWebview = (WebView) rootView.findViewById(R.id.scWebview);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setSupportZoom(false);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String appCacheDir = myActivity.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(false);
		// LOAD_DEFAULT follows normal HTTP caching when the network is up.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 有网络时，加载最新网页
		if (!NetworkUtils.isNetworkAvailable(myActivity)) {
			// The network is checked only once, at setup. If it is down, cached pages are used
			// even when expired, and the network only when nothing is cached.
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// The cached URL is loaded first. The server request follows and replaces the page when it
		// returns a feature.
		loadData();
		loadDataFromServer();
	}

	private void loadData() {
		List<Feature> tempData = NewFeaturePersistence.selectAllFeature(getActivity(), app.getUser_2().getSchoolCode()+columeID);
		// With an empty store nothing is loaded, and the WebView stays blank until the server
		// answers.
		if (tempData.size() > 0 ) {
			loadContent(tempData.get(0).getUrl());
		}
	}
	private void loadDataFromServer() {
		String lastDate = ConfigFileUtils.getConfigInfo(getActivity(),
				app.getUser_2().getUserid(), app.getUser_2().getSchoolCode()+columeID);
		if (JudgeConstancUtils.isEmpty(lastDate)) {
			// An empty saved date is replaced so the request always carries a date.
			lastDate = "1900-01-01";
		}
		// Only page 1 is ever requested, and this fragment receives the result.
		SchoolNewsManager.loadNewSchoolNews(app, columeID, lastDate,app.getUser_2().getSchoolCode()+columeID , 1,
                this);
	}

	// 绑定layout
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_school_web, container,
				false);
		return rootView;
	}

	private void loadContent(String url) {
		// The feature URL is appended to the /cms path with no separator, so a value such as
		// /a.html yields .../cms/a.html. The host comes from the fspackage.host system property,
		// or from the built-in default when it is unset.
		mWebview.loadUrl("http://" + System.getProperty("fspackage.host", "203.0.113.1") + ":81/cms" + url);
		ZBLog.e("SchoolWebFr", "URLS.BASE_URL_WEB + url = " + System.getProperty("fspackage.host", "203.0.113.1") + ":81/cms" + url);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<WebView> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {

			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
			} else {
			}
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		List<Feature> tempData = (List<Feature>) object;
		// Only the first returned feature is shown; an empty result leaves the current page in
		// place.
		if (tempData.size() > 0 ) {
			loadContent(tempData.get(0).getUrl());
		}
	}

	@Override
	public void parserCompleteFail(int status) {
		
	}

}
