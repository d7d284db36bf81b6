/*
 * Lists share posts for the current user with pull-to-refresh paging plus like and reply actions
 * from each row. onActivityCreated fills shareEntities from the local share store, sorts it by
 * ShareTimeComparator and requests page 1. The server callback merges results into that same list
 * by equality and resorts it. A broadcast with the share-list-changed action also triggers a
 * page-1 request; the receiver is registered in onActivityCreated and unregistered in onDestroy.
 * The adapter calls back through SocialShareListener: suportShare records a like at most once per
 * user and share, and replyShare opens the detail screen in reply mode.
 */
package com.dalvedor.fspackage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ShareDetalisActivity;
import com.dalvedor.fspackage.adapter.ShareListAdatper;
import com.dalvedor.fspackage.api.manager.ShareManager;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.listener.SocialShareListener;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ShareTimeComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：分享列表
 */

public class ShareFragment extends ChatBaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>,SocialShareListener,DataParserComplete {
	private static final String TAG = "FeatureFragment";

	private View rootView;// 定义view
	private PullToRefreshListView shareListView;
	private TextView emptyText;

	private List<ShareEntity> shareEntities;
	private ShareListAdatper adatper;
	/**
	 * Time of the last accepted tap; taps within 1000 ms of it are dropped.
	 */
	private long lastClick;
	/**
	 * Last page requested; set to 1 by loadShareData and raised by each pull from the end.
	 */
	private int pageIndex;
	/**
	 * Lets only the first PULL_TO_REFRESH event of a gesture start a load; cleared on RESET.
	 */
	private boolean pullLoadFired;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZBLog.e("FE-LifeDDD", "onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_feature, container,
				false);
		return rootView;
	}

	// 加载数据
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy. Each broadcast reloads page 1 through
		// myReceiver.
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE", myReceiver);
		ZBLog.e("FE-LifeDDD", "onActivityCreated");
		 shareListView = (PullToRefreshListView) rootView.findViewById(R.id.boutiqueListView);
		 shareListView.setShowIndicator(false);
		 shareEntities = new ArrayList<ShareEntity>();
		 // The adapter receives this fragment as its SocialShareListener, which is how row buttons
		 // reach suportShare and replyShare.
		 adatper = new ShareListAdatper(app,getActivity(), shareEntities,this, imageLoader, options, animateFirstListener);
		 shareListView.setAdapter(adatper);
		 shareListView.setOnItemClickListener(this);
		 shareListView.setOnPullEventListener(this);
		 // The empty view and its text are looked up in the activity's layout, not in rootView.
		 shareListView.setEmptyView(getActivity().findViewById(  
                 android.R.id.empty));  
		 emptyText = (TextView) getActivity().findViewById( R.id.emyptText);
		// The offline message is set once, at creation; it does not change if the network comes
		// back later.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			emptyText.setText(R.string.not_network_alert);
		}
		loadShareData();
	}
	
	private void loadShareData() {
		pageIndex = 1;
		// The local store is keyed by user id only. Rows are sorted before the first refresh so
		// cached items appear in time order.
		shareEntities.addAll(SharePersistence.selectAllShare(getActivity(), app.getUser_2().getUserid()));
		Collections.sort(shareEntities, new ShareTimeComparator());
		adatper.notifyDataSetChanged();
		loadInternetData(pageIndex);
	}
	private void loadInternetData(int page) {
		// One "lastShareDate" setting per user is sent with every page request.
		String lastShareDate = ConfigFileUtils.getConfigInfo(getActivity(),
				app.getUser_2().getUserid(), "lastShareDate");
		if (JudgeConstancUtils.isEmpty(lastShareDate)) {
			lastShareDate = "1900-01-01";
		}
		ShareManager.loadShareList(app,lastShareDate, page, this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// For example, with an accepted tap at 2000, a tap at 2800 is dropped (800) and a tap at
		// 3100 is accepted (1100).
		if ( System.currentTimeMillis()-lastClick > 1000) {
			lastClick = System.currentTimeMillis();
			Intent intent = new Intent(
					getActivity(),
					ShareDetalisActivity.class);
			Bundle bundle = new Bundle();
			// Positions are one higher than the list index, so position 1 maps to
			// shareEntities.get(0).
			bundle.putParcelable("shareEntity", shareEntities.get(i - 1));
			intent.putExtras(bundle);
			// A plain tap sends false, while replyShare sends true, so the detail screen can tell
			// the two entry paths apart.
			intent.putExtra("reply", false);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		List<ShareEntity> tempData = (List<ShareEntity>) object;
		for (int i = 0; i < tempData.size(); i++) {
			ShareEntity shareEntity = tempData.get(i);
			// Uses ShareEntity.equals. A known entry is replaced in place and a new one is
			// appended, then the whole list is resorted below.
			if (!shareEntities.contains(shareEntity)) {
				shareEntities.add(shareEntity);
			}else {
				int index = shareEntities.indexOf(shareEntity);
				shareEntities.set(index, shareEntity);
			}
		}
		Collections.sort(shareEntities, new ShareTimeComparator());
		adatper.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.RESET)) {
			pullLoadFired = false;
		}
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				// The first pull from the end requests page 2; a pull from the start refetches
				// page 1 without resetting pageIndex.
				pageIndex++;
				loadInternetData(pageIndex);
			}else {
				loadInternetData(1);
			}
		}
	}
	/**
	 * Any broadcast it receives triggers a page-1 request merged into the current list.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到"+intent.getAction()+"广播");
			loadInternetData(1);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}


	@Override
	public void suportShare(ShareEntity shareEntity) {
		support(shareEntity);
	}


	public void support(final ShareEntity shareEntity){

		// A like is sent only when judgeExist finds no stored support record for this user and
		// share; otherwise an info message is shown.
		if (SupportPersistence.judgeExist(getActivity(), app.getUser_2().getUserid(), shareEntity.getId()) == null) {
			ShareManager.shareSupport(app, shareEntity.getId(), new DataParserComplete() {
				@Override
				public void parserCompleteSuccess(Object object) {
					// The count is raised only after the server accepts the like. For example, 4
					// becomes 5, "5" is stored in the new Support record, and 5 is written to the
					// stored share before the rows refresh.
					shareEntity.setSupportCount(shareEntity.getSupportCount()+1);
					SupportPersistence.insertSupport(getActivity(), app.getUser_2().getUserid(), shareEntity.getId(), new Support(shareEntity.getSupportCount() + "", ""));
					SharePersistence.updateOnlyShareSupport(getActivity(), app.getUser_2().getUserid(), shareEntity.getId(), shareEntity.getSupportCount());
					adatper.notifyDataSetChanged();
				}

				@Override
				public void parserCompleteFail(int status) {

				}
			});
		}else {
			AppMsgUtils.showInfo(getActivity(), "你已经赞过了...");
		}
	}

	@Override
	public void replyShare(ShareEntity shareEntity) {
		Intent intent = new Intent(
				getActivity(),
				ShareDetalisActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("shareEntity", shareEntity);
		intent.putExtras(bundle);
		intent.putExtra("reply", true);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}

}
