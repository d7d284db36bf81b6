/*
 * Shows a pull-to-refresh list of features for the current user, first from the local store and
 * then merged with pages fetched from the server. Server results go through LoadRecommendResponse,
 * which updates entries that are already in the list, appends new ones and re-sorts. Pulling from
 * the end requests the next page and pulling from the start requests page 1; a broadcast telling
 * it the feature list changed also requests page 1. A like goes to the server only when no local
 * support record exists and no like for that feature is already in flight; on success the count is
 * raised and saved locally.
 */
package com.dalvedor.fspackage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FeatureDetailActivity;
import com.dalvedor.fspackage.adapter.NewFeatureListAdatpers;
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

public class MYFeatureFragment extends BaseFragment implements PullToRefreshBase.OnPullEventListener<ListView>, SocialFeatureListener {
    private static final String TAG = "FeatureFragment";
    private PullToRefreshListView fratureListView;
    private List<Feature> features;
    private NewFeatureListAdatpers adatper;
    private View rootView;// 缓存Fragment view
    /**
     * Highest page requested by pulls from the end; starts at 1 in onActivityCreated.
     */
    private int pageIndex;
    /**
     * Set once a pull gesture has started a load, and cleared when the list returns to RESET, so
     * each gesture loads only once.
     */
    private boolean pullLoadFired;
    /**
     * Ids of features whose like request is still running; used to drop repeated taps before the
     * server answers.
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
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE", featureReceiver);
        ZBLog.e("FE-LifeDDD", "onActivityCreated");
        fratureListView = (PullToRefreshListView) rootView.findViewById(R.id.boutiqueListView);
        fratureListView.setMode(PullToRefreshBase.Mode.BOTH);
        fratureListView.setShowIndicator(false);
        pageIndex = 1;
        features = new ArrayList<Feature>();
        adatper = new NewFeatureListAdatpers(getActivity(), app.getUser_2().getUserid(), features, imageLoader, this);
        fratureListView.setAdapter(adatper);
        fratureListView.setOnPullEventListener(this);
        loadFeatureData();
    }

    private void initActionbar() {
        rightTop_bto.setVisibility(View.GONE);
        navTitleText.setText("精品推荐");
    }

    private void loadFeatureData() {
        // Cached features are shown at once; the server request that follows merges into the same
        // list.
        features.addAll(NewFeaturePersistence.selectAllFeature(getActivity(), app.getUser_2().getUserid()));
        adatper.notifyDataSetChanged();
        loadRecommendContent(pageIndex);
    }

    private void loadRecommendContent(int page) {

        // The stored last-update date for this user is sent with every page request; when none is
        // stored a fixed early date is used instead.
        String lastDate = ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(), "lastNewFeatureDate");
        if (JudgeConstancUtils.isEmpty(lastDate)) {
            lastDate = "1900-01-01";
        }
        FeatureManager.loadNewFeaturn(app, lastDate, page, new LoadRecommendResponse());

    }

    public void supportClick(final Feature feature) {

        // A stored support record means this user already liked the feature, so only a message is
        // shown.
        if (SupportPersistence.judgeExist(getActivity(), app.getUser_2().getUserid(), feature.getId()) == null) {// 没有点赞
            // Set.add returns false when the id is already pending, so a second tap during the
            // request returns without sending.
            if (!pendingSupports.add(feature.getId())) {
                return;
            }

            FeatureManager.featureSupport(app, feature.getId(), new DataParserComplete() {

                @Override
                public void parserCompleteSuccess(Object object) {
                    // The id is released on both success and failure, so a failed like can be
                    // tried again.
                    pendingSupports.remove(feature.getId());

                    // The count is raised locally by one, then stored both as the support record
                    // and in the feature row, so the local check above blocks later likes.
                    feature.setPcount(feature.getPcount() + 1);
                    SupportPersistence.insertSupport(getActivity(), app.getUser_2().getUserid(), feature.getId(), new Support("" + feature.getPcount(), ""));
                    NewFeaturePersistence.updateOnlyPid(getActivity(), app.getUser_2().getUserid(), feature.getId(), feature.getPcount());
                    adatper.notifyDataSetChanged();
                }

                @Override
                public void parserCompleteFail(int status) {
                    pendingSupports.remove(feature.getId());
                }
            });

        } else {

            AppMsgUtils.showInfo(getActivity(), "你已经点赞了!");
        }

    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // A load starts when the gesture first enters the PULL_TO_REFRESH state, once per
        // gesture, not when it is released.
        if (state.equals(PullToRefreshBase.State.RESET)) {
            pullLoadFired = false;
        }
        // For example, a pull from the end with pageIndex 1 raises it to 2 and requests page 2; a
        // pull from the start requests page 1 and leaves pageIndex unchanged.
        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
            pullLoadFired = true;
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
                pageIndex++;
                loadRecommendContent(pageIndex);
            } else {
                loadRecommendContent(1);
            }
        }
    }

    /**
     * Merges one fetched page into features and refreshes the list.
     */
    public class LoadRecommendResponse implements DataParserComplete {

        @SuppressWarnings("unchecked")
        @Override
        public void parserCompleteSuccess(Object object) {
            List<Feature> tempData = (List<Feature>) object;
            for (int i = 0; i < tempData.size(); i++) {
                Feature feature = tempData.get(i);
                // Matching relies on Feature.equals: a match replaces the stored entry at the same
                // index with the fresh object, otherwise the feature is appended.
                if (!features.contains(feature)) {
                    features.add(feature);
                } else {
                    int index = features.indexOf(feature);
                    features.set(index, feature);
                }
            }
            // Sorting after the merge keeps cached and fetched features in one order whatever page
            // they came from.
            Collections.sort(features, new NewFeatureComparator());
            adatper.notifyDataSetChanged();
        }

        @Override
        public void parserCompleteFail(int status) {
            ZBLog.e(TAG, "status=" + status);
        }

    }

    BroadcastReceiver featureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZBLog.e(TAG, "接收到" + intent.getAction() + "广播");
            // A change broadcast reloads only the first page and merges it into the current list.
            loadRecommendContent(1);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(featureReceiver);
    }

    @Override
    public void suportFeature(Feature feature) {
        supportClick(feature);

    }

    /**
     * Opens the feature detail screen with the feature as a Parcelable and a reply flag set to
     * true.
     */
    @Override
    public void replyFeature(Feature feature) {
        Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("feature", feature);
        intent.putExtras(bundle);
        intent.putExtra("reply", true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

    }
}
