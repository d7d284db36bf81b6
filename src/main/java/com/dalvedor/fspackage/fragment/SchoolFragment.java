/*
 * Hosts the school home page as tabs, one per column fetched from the server. onActivityCreated
 * registers a network-state receiver, sets up the title bar, builds the pager adapter over an
 * empty column list and starts the request. When the request succeeds, the columns list is read;
 * if it is not empty, the adapter is attached and the tab strip is bound to the pager. A broadcast
 * shows or hides the network banner, resuming hides it when a connection exists, and tapping it
 * opens system settings. The top-right button is visible only while the last tab is selected.
 */
package com.dalvedor.fspackage.fragment;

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
import com.dalvedor.fspackage.activity.SendPersidentMailActivity;
import com.dalvedor.fspackage.adapter.SchoolPagerAdapter;
import com.dalvedor.fspackage.api.manager.SchoolNewsManager;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.entity.SchoolColumn;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,DataParserComplete{
	private static final String TAG="SchoolFragment";
	private View rootView;
	private SchoolPagerAdapter infoPagerAdapter;
	private List<SchoolColumn> columns;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Set in onAttach so the receiver can be registered on the host activity and later
	 * unregistered from it.
	 */
	public Activity myActivity;
	private LinearLayout network_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZBLog.e("SC-LifeDDD", "onCreate");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_school, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView, so each view creation pairs one
		// registration with one removal.
		RegisterBroadCastUtils.registerMyReceiver(myActivity, "com.dalvedor.jspackage.NETWORKJUDGEBROADCAST", myReceiver);
		ZBLog.e(TAG,"onActivityCreated");
		initActionbar();
		columns = new ArrayList<SchoolColumn>();
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setTextSize(15);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		network_layout=(LinearLayout) rootView.findViewById(R.id.network_layout);
		network_layout.setOnClickListener(this);
		// The adapter holds the columns list by reference. It is attached to the pager only once
		// columns have arrived.
		infoPagerAdapter = new SchoolPagerAdapter(getChildFragmentManager(),
				columns);
		loadServerData();
	}

	private void initActionbar(){
		rightTop_bto.setVisibility(View.GONE);
		// The school name "家校互动" is replaced by the generic title "学校主页".
		if(app.getUser_2().getSchoolname().equals("家校互动")){
			navTitleText.setText("学校主页");
		}else{
			navTitleText.setText(app.getUser_2().getSchoolname());
		}
	    rightTop_bto.setVisibility(View.GONE);
	    
	    rightTop_bto.setImageResource(R.drawable.edit_button_selector);
	    rightTop_bto.setOnClickListener(this);
	}
	//加载网络数据
	private void loadServerData(){
		// No request is made when there is no user.
		if(app.getUser_2()!=null){
			loadForServerData();
		}
	}
	private void loadForServerData() {
		// Both dates are fixed at the earliest value, so no stored date is consulted.
		String lastDate = "1900-01-01";
		String delDate="1900-01-01";
		SchoolNewsManager.loadSchoolColumn(app, lastDate, delDate, columns,
					SchoolFragment.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ZBLog.e("SC-LifeDDD", "onResume");
		// Only hides the banner. Showing it is left to the network broadcast.
		if(NetworkUtils.isNetworkAvailable(myActivity)){
			network_layout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		myActivity.unregisterReceiver(myReceiver);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bindingImageButton:
			Intent intent1 = new Intent(getActivity(),
					SendPersidentMailActivity.class);
			getActivity().startActivity(intent1);
			getActivity()
					.overridePendingTransition(R.anim.push_up_in, 0);
			break;
		case R.id.network_layout:
			// Opens the system settings screen so the user can restore a connection.
			Intent intent =  new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		ZBLog.e("SchoolFragment", "onPageScrolled"+position);
	}

	@Override
	public void onPageSelected(int position) {
		// The right button shows only on the last tab. For example, with 4 columns it shows when
		// position is 3.
		if(position==columns.size()-1){
			rightTop_bto.setVisibility(View.VISIBLE);
		}else{
			rightTop_bto.setVisibility(View.GONE);
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// The callback argument is not used; the columns list handed to the manager is checked
		// instead. Setting the adapter only here keeps the pager empty until data exists.
		if(columns.size()>0){
			infoPagerAdapter.notifyDataSetChanged();
			pager.setAdapter(infoPagerAdapter);
			tabs.setViewPager(pager);
			tabs.setOnPageChangeListener(this);
		}else{
			AppMsgUtils.showAlert(getActivity(), "暂无学校主页栏目内容");
		}
	}

	@Override
	public void parserCompleteFail(int status) {
		AppMsgUtils.showAlert(getActivity(),
				getString(R.string.error_alert_string));
	}
	/*
	 * 广播
	 */
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST")){
				ZBLog.e(TAG, "接收到网络广播");
			    // A "network" extra of true shows the banner. A missing extra counts as false and
			    // hides it.
			    boolean isoff=intent.getBooleanExtra("network", false);
			    if(isoff){
			    	network_layout.setVisibility(View.VISIBLE);
			    }else{
			    	network_layout.setVisibility(View.GONE);
			    }
			}
		}
	};
}
