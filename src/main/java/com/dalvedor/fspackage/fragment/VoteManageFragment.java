/*
 * Shows a pull-to-refresh list of votes fetched page by page from the server and keeps it current.
 * Each load goes through MinorModuleManager.userVoteList with this fragment as the callback, so
 * results land in parserCompleteSuccess. That method merges them into the shared voteData list,
 * sorts it and refreshes the adapter. Loads start from the setup in onActivityCreated, from
 * released pulls, and from two broadcasts that both reload page 1, while an EventBus event removes
 * a deleted vote locally. Tapping a row opens VotingActivity with that vote.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.VotingActivity;
import com.dalvedor.fspackage.adapter.VoteListviewAdapter;
import com.dalvedor.fspackage.api.manager.MinorModuleManager;
import com.dalvedor.fspackage.entity.Votes;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.VoteDateComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 调查问卷的发送管理界面
 */
public class VoteManageFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView> , DataParserComplete{

    private static final String TAG = "VoteActivity";

    private View rootView;
    private PullToRefreshListView votelistview;
    private VoteListviewAdapter adapter;
    /**
     * Backing list shared with the adapter, which is built on this same instance, so every change
     * here shows once notifyDataSetChanged runs.
     */
    private List<Votes> voteData;
    private Activity context;
    /**
     * Page number of the latest pull-from-end load; onActivityCreated sets it to 1 and only such
     * pulls raise it.
     */
    private int pageIndex;
    /**
     * State passed to the previous onPullEvent call, kept so the next call can tell which state
     * the list is leaving.
     */
    private PullToRefreshBase.State lastPullState;
    private TextView emptyText;


    /**
     * Reloads page 1 on the vote broadcast; registered in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.dalvedor.jspackage.VOTEBROADCAST")) {

                loadDataFromServer("1");
            }
        }
    };

    public static VoteManageFragment newInstance() {
        return new VoteManageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager adds the view itself; the
        // reference is kept because onActivityCreated finds every child view through it.
        rootView = inflater.inflate(R.layout.fragment_vote, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each registration made here has a matching unregister: EventBus in onDestroy, both
        // receivers in onDestroyView.
        EventBus.getDefault().register(this);
        RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.VOTEBROADCAST", myReceiver);
        context = getActivity();

        RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.VOTESUCCESSBROADCAST", voteSuccessReceiver);
        pageIndex = 1;
        votelistview = (PullToRefreshListView) rootView.findViewById(R.id.voteListview);
        votelistview.setShowIndicator(false);

        // The library shows this view whenever the adapter is empty, so emptyText below is what an
        // empty list displays.
        votelistview.setEmptyView(rootView.findViewById(android.R.id.empty));


        emptyText = (TextView) rootView.findViewById(R.id.voteEmptyText);


        // This text reflects connectivity only at setup; parserCompleteSuccess switches it once a
        // load leaves no votes.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            emptyText.setText("暂无数据");
        } else {

            emptyText.setText(R.string.not_network_alert);
        }
        // 初始化对象
        voteData = new ArrayList<Votes>();
        adapter = new VoteListviewAdapter(voteData, getActivity());
        votelistview.setAdapter(adapter);

        votelistview.setOnItemClickListener(this);
        votelistview.setOnPullEventListener(this);

        loadDataFromServer("1");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(voteSuccessReceiver);
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadDataFromServer(String page) {

        // The request runs with this fragment as callback; its answer arrives later in
        // parserCompleteSuccess or parserCompleteFail.
        MinorModuleManager.userVoteList(app, page, this);
    }


    /**
     * 下拉刷新回调函数，通过判断向上向下刷新来加载相应的数据
     *
     * @param refreshView
     * @param state
     * @param direction
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Only a pull released past the threshold triggers a load. A pull from the end increments pageIndex
        // first, so the first such pull requests page 2.
        PullToRefreshBase.State previousState = lastPullState;
        lastPullState = state;
        if (state.equals(PullToRefreshBase.State.RESET)
                && PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)) {
            // Both branches merge into the existing list rather than replacing it, so a page 1
            // refresh updates matching rows and keeps rows from later pages.
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
                // 向上刷新
                pageIndex++;
                loadDataFromServer(pageIndex + "");
            } else {

                // 向下刷新，加载第一页
                loadDataFromServer("1");
            }
        }

    }

    /**
     * 列表点击事件，查看问卷详情
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position counts one leading row ahead of the data, so position 1 is voteData index 0.
        Votes votes = voteData.get(position - 1);

        Intent intent = new Intent(getActivity(), VotingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("votes", votes);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void parserCompleteSuccess(Object object) {

        LoadDialog.dissPressbar();
        // The callback hands back an untyped object, assumed here to be a list of Votes.
        List<Votes> tempData = (List<Votes>) object;
        for (int i = 0; i < tempData.size(); i++) {
            Votes votes = tempData.get(i);
            // Matching uses Votes.equals: with voteData [A, B] and a page [B2, C] where B2 equals
            // B, the result is [A, B2, C], B2 taking B's slot.
            if (!voteData.contains(votes)) {
                voteData.add(votes);
            } else {
                int index = voteData.indexOf(votes);
                voteData.set(index, votes);
            }
        }
        if (voteData.size() == 0) {
            emptyText.setText(R.string.not_vote_alert);
        }

        // Sorting after the merge orders rows from different pages together by the comparator
        // rather than by arrival.
        Collections.sort(voteData, new VoteDateComparator());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
        // A failure only hides the dialog, ends the refresh and leaves the current list untouched.
        LoadDialog.dissPressbar();
    }

    private BroadcastReceiver voteSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Same reload as myReceiver, triggered by the broadcast for a successful vote send.
            if (intent.getAction().equals("com.dalvedor.jspackage.VOTESUCCESSBROADCAST")) {

                ZBLog.e(TAG, "接收到了发送成功的广播");

                loadDataFromServer("1");
            }
        }
    };

    /**
     * Runs when an EventBus post with this tag carries a Votes; only the local list changes and no
     * reload happens.
     */
    @Subscriber(tag = "delete_vote_success")
    public void deleteVoteSuccess(Votes votes) {

        for (Votes vote :voteData){
            if(vote.getVotedID().equals(votes.getVotedID())){
                // Stopping right after the removal is required, since continuing a for-each over
                // an ArrayList changed mid-iteration throws ConcurrentModificationException.
                voteData.remove(vote);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
