/*
 * Builds the study zone screen: a tab strip bound to a ViewPager of child fragments, a header
 * button whose icon and action follow the selected page, and a banner shown while the network is
 * off. onActivityCreated wires everything together and registers a broadcast receiver, which
 * onDestroy unregisters. Page selection sets isShowRankInfo, and onClick reads it to choose
 * between the rank web page and the share screen. Tapping the banner opens the system settings.
 */
package com.dalvedor.fspackage.fragment;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.CommonWebViewActivity;
import com.dalvedor.fspackage.activity.ShareActivity;
import com.dalvedor.fspackage.adapter.StudyZenoPagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

/**
 * 学习空间
 */
public class StudyZoneFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "StudyZoneFragment";//log tag

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private StudyZenoPagerAdapter pageAdapter;
	private LinearLayout network_layout;
	private View rootView;

	/**
	 * Set by onPageSelected: false on page 1 and true on page 2. Page 0 hides the button and
	 * leaves the flag as it was.
	 */
	private boolean isShowRankInfo = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZBLog.e("FE-LifeDDD", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false so the fragment manager, not the inflater, adds the
		// view to the container.
		rootView = inflater.inflate(R.layout.fragment_douxin, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//初始化标题
		initActionbar();
		//注冊廣播
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.NETWORKJUDGEBROADCAST",myReceiver);

		tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
		tabs.setTextSize(15);

		pager = (ViewPager)rootView.findViewById(R.id.pager);
		network_layout= (LinearLayout)rootView.findViewById(R.id.network_layout);
		network_layout.setOnClickListener(this);

		// The banner is hidden only when the network is available at startup; otherwise it keeps
		// the visibility set in the layout until a broadcast arrives.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			network_layout.setVisibility(View.GONE);
		}

		// A child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		pageAdapter = new StudyZenoPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pageAdapter);
		tabs.setViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				ZBLog.e("学习空间", "position = " + position);
				// Page 0 has no header action. Pages 1 and 2 show the button with the share icon
				// or the report icon.
				if(position == 0) {
					rightTop_bto.setVisibility(View.GONE);
				}else if(position == 1) {
					isShowRankInfo = false;
					rightTop_bto.setVisibility(View.VISIBLE);
					rightTop_bto.setImageResource(R.drawable.share_bto_select);
				}else if(position == 2) {
					isShowRankInfo = true;
					rightTop_bto.setVisibility(View.VISIBLE);
					rightTop_bto.setImageResource(R.drawable.report_bto_select);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	//使用广播，动态监听网络状态
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST")){
				// The extra "network" is true when the network is off, so true shows the banner
				// and a missing extra counts as false and hides it.
				boolean isoff=intent.getBooleanExtra("network", false);
				if(isoff){
					network_layout.setVisibility(View.VISIBLE);
				}else{
					network_layout.setVisibility(View.GONE);
				}
			}
		}
	};

	//初始化标题
	private void initActionbar() {
		navTitleText.setText(getString(R.string.study_zone));
		// The button starts hidden to match page 0, the first page shown.
		rightTop_bto.setVisibility(View.GONE);
		rightTop_bto.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ZBLog.e(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		ZBLog.e(TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindingImageButton:{
			// True only after page 2 was selected: this opens the rank help page on URLS.HOST at
			// port 81 in a web view, and otherwise the share screen opens with a slide-up
			// animation.
			if(isShowRankInfo) {
				Intent shareIntent = new Intent(getActivity(),CommonWebViewActivity.class);
				shareIntent.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/rank/index.html");
				startActivity(shareIntent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				Intent shareIntent = new Intent(getActivity(),ShareActivity.class);
				startActivity(shareIntent);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
			break;
		}
		case R.id.network_layout:{//启动设置
			// Opens the general system settings screen, not a network-specific page, so the user
			// can turn the connection back on.
			Intent intent= new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated so the receiver does not outlive the
		// fragment.
		getActivity().unregisterReceiver(myReceiver);
	}
}
