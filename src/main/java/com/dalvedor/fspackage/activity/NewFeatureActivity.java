/*
 * Shows a pull-to-refresh list of features. On creation it fills the list from local storage, then
 * asks FeatureManager for a page from the server and merges the reply into the same list, which is
 * then sorted with NewFeatureComparator. The adapter holds that list by reference, so each change
 * is followed by notifyDataSetChanged. A pull from the end loads the next page, while a pull from
 * the start or a FEATURE_LIST_DATA_CHANGE broadcast reloads page 1. A support tap checks local
 * records and in-flight requests before calling the server, and a reply or item tap opens
 * FeatureDetailActivity.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.NewFeatureListAdatper;
import com.dalvedor.fspackage.api.manager.FeatureManager;
import com.dalvedor.fspackage.database.utils.DBManager;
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

public class NewFeatureActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>, SocialFeatureListener {
	private static final String TAG = "NewFeatureActivity";
	/**
	 * Time in ms of the last accepted item click; a tap at 5000 followed by one at 5800 opens only
	 * one detail screen.
	 */
	private long lastClick;
	private PullToRefreshListView fratureListView;
	private NewFeatureListAdatper adatper;
	/**
	 * Changed in place and never replaced, because the adapter keeps this same instance.
	 */
	private List<Feature> features;
	/**
	 * Next page for a pull from the end; it starts at 1 and only grows, since a pull from the
	 * start requests page 1 without resetting it.
	 */
	private int pageIndex;
	/**
	 * Kept because a finished pull shows up as the change from RELEASE_TO_REFRESH to RESET, not as
	 * one single state.
	 */
	private PullToRefreshBase.State lastPullState;
	/**
	 * Ids of features whose support request is still in flight; each is removed in both the
	 * success and the failure callback.
	 */
	private final Set<Object> pendingSupports = new HashSet<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_feature);
		DBManager.getInstance(NewFeatureActivity.this).updateBadgeCount(app.getUser_2().getUserid(), "40001011@127.0.0.1");
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE", myReceiver);
		ZBLog.e("FE-LifeDDD", "onActivityCreated");
		fratureListView = (PullToRefreshListView) findViewById(R.id.boutiqueListView);
		fratureListView.setShowIndicator(false);
		pageIndex = 1;
		features = new ArrayList<Feature>();
		adatper = new NewFeatureListAdatper(NewFeatureActivity.this, app.getUser_2().getUserid(), features, imageLoader, this);
		fratureListView.setAdapter(adatper);
		fratureListView.setOnItemClickListener(this);
		fratureListView.setOnPullEventListener(this);
		// Runs after the adapter is attached, because loading notifies it.
		loadFeatureData();
	}
	private void initActionBar() {
		navTitleText.setText("精品推荐");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NewFeatureActivity.this.finish();
				NewFeatureActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
	private void loadFeatureData(){
		// Stored rows appear at once; server results are merged into them later by
		// LoadRecommendResponse.
		features.addAll(NewFeaturePersistence.selectAllFeature(NewFeatureActivity.this, app.getUser_2().getUserid()));
		adatper.notifyDataSetChanged();
		loadRecommendContent(pageIndex);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (System.currentTimeMillis() - lastClick > 1000) {
			lastClick = System.currentTimeMillis();
			Intent intent = new Intent(this, FeatureDetailActivity.class);
			Bundle bundle = new Bundle();
			// the pull-to-refresh header takes position 0
			bundle.putParcelable("feature", features.get(position - 1));
			intent.putExtras(bundle);
			intent.putExtra("reply", false);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	/**
	 * The parameter shadows the field: callers pass either the field or 1.
	 */
	private void loadRecommendContent(int pageIndex) {
		// Per-user date of the last new feature; when it is absent or empty, a fixed early date is
		// sent instead.
		String lastDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "lastNewFeatureDate");
		if (JudgeConstancUtils.isEmpty(lastDate)) {
			lastDate = "1900-01-01";
		}
		FeatureManager.loadNewFeaturn(app, lastDate, pageIndex, new LoadRecommendResponse());
	}
	public class LoadRecommendResponse implements DataParserComplete {
		@Override
		public void parserCompleteSuccess(Object object) {
			// Merges by Feature equality: with [A, B] and a reply of [B', C], B' replaces B at its
			// index and C is appended, giving [A, B', C] before the sort.
			List<Feature> tempData = (List<Feature>) object;
			for (int i = 0; i < tempData.size(); i++) {
				Feature feature = tempData.get(i);
				if (!features.contains(feature)) {
					features.add(feature);
				}else {
					int index = features.indexOf(feature);
					features.set(index, feature);
				}
			}
			// Sorting after the merge puts appended items in order regardless of which page they
			// came from.
			Collections.sort(features, new NewFeatureComparator());
			adatper.notifyDataSetChanged();
		}
		@Override
		public void parserCompleteFail(int status) {
			ZBLog.e(TAG, "status=" + status);
		}
	}
	@Override
	public void suportFeature(Feature feature) {
		supportClick(feature);
	}
	@Override
	public void replyFeature(Feature feature) {
		Intent intent = new Intent(this, FeatureDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("feature", feature);
		intent.putExtras(bundle);
		intent.putExtra("reply", true);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	public void supportClick(final Feature feature) {
		// An existing local support record means this user already supported the feature, so no
		// request is made.
		Support support = SupportPersistence.judgeExist(NewFeatureActivity.this, app.getUser_2().getUserid(), feature.getId());
		if (support == null) {
			// Set.add returns false when the id is already pending, so a second tap during a
			// request does nothing.
			if (!pendingSupports.add(feature.getId())) {
				return;
			}
			FeatureManager.featureSupport(app, feature.getId(), new DataParserComplete() {
				@Override
				public void parserCompleteSuccess(Object object) {
					pendingSupports.remove(feature.getId());
					// The count is raised locally, not fetched again, and then written to both the
					// support record and the feature row so a reload from storage shows it.
					feature.setPcount(feature.getPcount() + 1);
					SupportPersistence.insertSupport(NewFeatureActivity.this, app.getUser_2().getUserid(),
							feature.getId(), new Support("" + feature.getPcount(), ""));
					NewFeaturePersistence.updateOnlyPid(NewFeatureActivity.this, app.getUser_2()
							.getUserid(), feature.getId(), feature.getPcount());
					adatper.notifyDataSetChanged();
				}
				@Override
				public void parserCompleteFail(int status) {
					pendingSupports.remove(feature.getId());
					ZBLog.e(TAG, "status=" + status);
					AppMsgUtils.showInfo(NewFeatureActivity.this, "点赞失败,请稍后重试");
				}
			});
		} else {
			AppMsgUtils.showInfo(this, "你已经点赞了!");
		}
	}
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到" + intent.getAction() + "广播");
			// Always reloads page 1 and leaves pageIndex unchanged.
			loadRecommendContent(1);
		}
	};
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// Fires once per completed pull: the state must be RESET now and have been
		// RELEASE_TO_REFRESH just before.
		if (state.equals(PullToRefreshBase.State.RESET) && PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(lastPullState)) {
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				pageIndex++;
				loadRecommendContent(pageIndex);
			} else {
				loadRecommendContent(1);
			}
		}
		lastPullState = state;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(myReceiver);
	}
}
