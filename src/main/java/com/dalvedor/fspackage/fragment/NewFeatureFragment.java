/*
 * Shows a pull-to-refresh list of features for the current user, first filled from the local
 * database and then merged with pages fetched from the server. onActivityCreated builds the list
 * and adapter over the shared features list, registers a broadcast receiver and calls
 * loadFeatureData. Every later server load goes through loadRecommendContent, whose
 * LoadRecommendResponse merges, sorts and redraws. Pull gestures, the broadcast and the adapter's
 * support and reply callbacks all lead back into these same methods. A support request is sent
 * only when no local Support record exists and none is already pending for that feature.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FeatureDetailActivity;
import com.dalvedor.fspackage.adapter.NewFeatureListAdatper;
import com.dalvedor.fspackage.api.manager.FeatureManager;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.listener.SocialFeatureListener;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.NewFeatureComparator;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 最新
 */
public class NewFeatureFragment extends ChatBaseFragment implements AdapterView.OnItemClickListener,  PullToRefreshBase.OnPullEventListener<ListView>,SocialFeatureListener {
	/**
	 * 日志
	 */
	private final static String TAG = "FeatureFragment";
	
	private View rootView;
	
	private PullToRefreshListView fratureListView;
	/**
	 * Highest page requested by pull-up: starts at 1, grows on each pull from the end, and is
	 * stepped back when that page's load fails.
	 */
	private int pageIndex;
	/**
	 * Set once a pull gesture has triggered a load, so the repeated PULL_TO_REFRESH events of one
	 * gesture start only one request; cleared on RESET.
	 */
	private boolean pullLoadFired;
	/**
	 * The same list instance the adapter renders, so adding, replacing or sorting here and then
	 * calling notifyDataSetChanged updates the screen.
	 */
	private List<Feature> features;
	private NewFeatureListAdatper adatper;
	
	//防止快速点击的变量
	private long lastClick;
	
	/**
	 * Feature ids whose support request is in flight; an id is added before the request and
	 * removed on either outcome, so repeat taps send no second request meanwhile.
	 */
	private final Set<Object> pendingSupports = new HashSet<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ZBLog.e("FE-LifeDDD", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_feature, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//注册广播
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE", myReceiver);
		
		ZBLog.e("FE-LifeDDD", "onActivityCreated");
		
		fratureListView = (PullToRefreshListView) rootView.findViewById(R.id.boutiqueListView);
		fratureListView.setShowIndicator(false);

		pageIndex = 1;
		features = new ArrayList<Feature>();
		// The fragment itself is the adapter's listener, so row buttons call back into
		// suportFeature and replyFeature.
		adatper = new NewFeatureListAdatper(getActivity(), app.getUser_2().getUserid(), features, imageLoader ,this);
		fratureListView.setAdapter(adatper);

		fratureListView.setOnItemClickListener(this);
		fratureListView.setOnPullEventListener(this);

		// Must come after the adapter is set, because loadFeatureData fills the features list and
		// notifies this adapter.
		loadFeatureData();
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadFeatureData(){
		// Cached features are shown at once; the page-1 request below then merges fresh data over
		// them in LoadRecommendResponse.
		features.addAll(NewFeaturePersistence.selectAllFeature(getActivity(), app.getUser_2().getUserid()));
		adatper.notifyDataSetChanged();
		
		//进行第一次数据刷新
		loadRecommendContent(pageIndex);//刷新当前页的数据
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// Ignores clicks less than one second after the last accepted one, so a double tap opens
		// the detail screen only once.
		if((System.currentTimeMillis() - lastClick) > 1000){
			lastClick = System.currentTimeMillis();
			
			Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
            Bundle bundle = new Bundle();
            // The list view's positions run one ahead of the indices of features, so position-1
            // picks the tapped feature.
            bundle.putParcelable("feature", features.get(position-1));
            intent.putExtras(bundle);
            intent.putExtra("reply", false);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private void loadRecommendContent(int page) {
		// The stored date for this user is sent with every page request; when nothing is stored,
		// 1900-01-01 is sent instead.
		String lastDate = ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(), "lastNewFeatureDate");
		if(JudgeConstancUtils.isEmpty(lastDate)){
			lastDate = "1900-01-01";
		}
		
		LoadRecommendResponse response = new LoadRecommendResponse();
		// The page travels with the callback so a failure can tell whether it belongs to the
		// current pageIndex.
		response.page = page;
		FeatureManager.loadNewFeaturn(app, lastDate, page, response);
	}
	
	/**
	 * 点赞
	 * @param feature
	 */
	public void supportClick(Feature feature){
		//首先查看数据库中时候存在点赞信息
		Support support = SupportPersistence.judgeExist(getActivity(), app.getUser_2().getUserid(), feature.getId());
		if(support == null){
			// add returns false when the id is already pending, so a second tap before the first
			// answer returns without a request.
			if(!pendingSupports.add(feature.getId())){
				return;
			}
			//调用点赞接口
			FeatureManager.featureSupport(app, feature.getId(), new DataParserComplete() {
				@Override
				public void parserCompleteSuccess(Object object) {
					pendingSupports.remove(feature.getId());
					//点赞数加一并保存
					feature.setPcount(feature.getPcount()+1);
					// The count is raised locally by one, e.g. 7 becomes 8, then stored both as a
					// Support record and as the feature's saved count, so a later local load shows
					// 8 and the check above finds the record.
					SupportPersistence.insertSupport(getActivity(), app.getUser_2().getUserid(), feature.getId(), 
							new Support(""+feature.getPcount(), ""));
					NewFeaturePersistence.updateOnlyPid(getActivity(), app.getUser_2().getUserid(), feature.getId(), feature.getPcount());
					adatper.notifyDataSetChanged();
				}
				
				@Override
				public void parserCompleteFail(int status) {
					// Removing the id on failure lets the user retry the support.
					pendingSupports.remove(feature.getId());
				}
			});
		}else{
			//提示已经点赞
			AppMsgUtils.showInfo(getActivity(), "你已经点赞了!");
		}
	}

	public class LoadRecommendResponse implements DataParserComplete{
		int page;

		@Override
		public void parserCompleteSuccess(Object object) {
			// Each received feature either replaces an equal one at the same index or is appended;
			// the whole list is then re-sorted, so the shown order does not depend on arrival
			// order.
			List<Feature> tempData = (List<Feature>) object;
			for(int i=0; i<tempData.size(); i++){
				Feature feature = tempData.get(i);
				if(!features.contains(feature)){
					features.add(feature);
				}else{
					int index = features.indexOf(feature);
					features.set(index, feature);
				}
			}
			
			Collections.sort(features, new NewFeatureComparator());
			adatper.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			ZBLog.e(TAG, "status="+status);
			// Only a failed page above 1 that is still the latest requested page is undone: with
			// pageIndex 3 a failed page 3 sets it to 2, and the next pull-up asks for page 3
			// again. A failed page 1 or older page changes nothing.
			if(page > 1 && page == pageIndex){
				pageIndex--;
			}
		}
		
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if(state.equals(PullToRefreshBase.State.RESET)){
			pullLoadFired = false;
		}
		if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired){
			pullLoadFired = true;
			// A pull from the end asks for the next page; any other direction reloads page 1
			// without changing pageIndex.
			if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
				pageIndex++  ;
				loadRecommendContent(pageIndex);
			} else {
				loadRecommendContent(1);
			}
		}
	}
	
	/**
	 * 广播接收器
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到"+intent.getAction()+"广播");
			
			// Any broadcast of the registered action reloads page 1 and merges it into the current
			// list.
			loadRecommendContent(1);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//取消注册广播
		getActivity().unregisterReceiver(myReceiver);
	}

	@Override
	public void suportFeature(Feature feature) {
		supportClick(feature);
	}

	@Override
	public void replyFeature(Feature feature) {
		// Same detail screen as a row click, but with reply set to true and no click throttling.
		Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("feature", feature);
        intent.putExtras(bundle);
        intent.putExtra("reply", true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
