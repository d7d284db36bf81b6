/*
 * Shows the vote list and keeps it in step with the server through MinorModuleManager.voteList,
 * with the fragment itself as the DataParserComplete callback. Each reply is merged into voteData,
 * replacing votes already present and adding new ones, and then sorted with VoteDateComparator.
 * Pulling down reloads page 1 and pulling up asks for the next page. Two broadcast receivers
 * reload page 1, and an EventBus subscriber removes a vote deleted elsewhere.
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
import com.dalvedor.fspackage.database.utils.DBManager;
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

public class VoteFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete {

    private static final String TAG = "VoteActivity";

    private View rootView;

    private TextView emptyText;
    private List<Votes> voteData;
    private PullToRefreshListView votelistview;
    private VoteListviewAdapter adapter;
    /**
     * Last page requested when pulling from the end. It starts at 1 in onActivityCreated and is
     * rolled back by one when that request fails.
     */
    private int pageIndex;
    private Activity context;
    /**
     * State seen by the previous onPullEvent, kept so a load fires only on the RELEASE_TO_REFRESH
     * to RESET transition.
     */
    private PullToRefreshBase.State lastPullState;
    /**
     * True while a next-page request is outstanding; either callback clears it, and a failure uses
     * it to undo the page increment.
     */
    private boolean loadingMore;

    /**
     * Both receivers react only to their own action string and reload page 1, merging the fresh
     * first page into the current list.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalvedor.jspackage.VOTEBROADCAST")) {
                loadDataFromServer("1");
            }
        }
    };

    private BroadcastReceiver voteSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalvedor.jspackage.VOTESUCCESSBROADCAST")) {
                ZBLog.e(TAG, "接收到了发送成功的广播");
                loadDataFromServer("1");
            }
        }
    };

    public VoteFragment() {


    }

    public static VoteFragment newInstance(){
        VoteFragment fragment=new VoteFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_vote,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The EventBus registration lasts until onDestroy, while both receivers are unregistered
        // in onDestroyView.
        EventBus.getDefault().register(this);//一些初始化操作
        // Updates the badge count for the current user and the given key when the vote list opens.
        DBManager.getInstance(getActivity()).updateBadgeCount(app.getUser_2().getUserid(), "40001007@127.0.0.1");

        RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.VOTEBROADCAST", myReceiver);
        context=getActivity();
        RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.VOTESUCCESSBROADCAST",
                voteSuccessReceiver);
        pageIndex=1;
        votelistview=(PullToRefreshListView)rootView.findViewById(R.id.voteListview);
        votelistview.setShowIndicator(false);
        votelistview.setEmptyView(rootView.findViewById(android.R.id.empty));
        emptyText=(TextView)rootView.findViewById(R.id.voteEmptyText);
        // The empty view shows loading_alert or not_network_alert until a reply arrives; a successful
        // reply with no votes switches it to not_vote_alert, a failed one to not_network_alert.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            emptyText.setText(R.string.loading_alert);
        }else{
            emptyText.setText(R.string.not_network_alert);
        }
        voteData=new ArrayList<>();
        adapter=new VoteListviewAdapter(voteData,getActivity());
        votelistview.setAdapter(adapter);
        votelistview.setOnItemClickListener(this);
        votelistview.setOnPullEventListener(this);
        // The first request goes out once the adapter and empty view are in place, so either
        // callback can update them.
        loadDataFromServer(1+"");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getActivity().unregisterReceiver(voteSuccessReceiver);
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadDataFromServer(String page){
        MinorModuleManager.voteList(app,page,VoteFragment.this);
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        PullToRefreshBase.State previousState=lastPullState;
        lastPullState=state;
        // A load fires only when the list returns to RESET straight after RELEASE_TO_REFRESH. For
        // example, PULL_TO_REFRESH, RELEASE_TO_REFRESH, RESET loads; PULL_TO_REFRESH then RESET, a
        // pull let go too early, does not.
        if (state.equals(PullToRefreshBase.State.RESET)
                && PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)){
            //下拉刷新 上拉加载
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
                // For example, with pageIndex at 2 a pull from the end asks for page 3. If that
                // request fails, parserCompleteFail sets pageIndex back to 2.
                pageIndex=pageIndex+1;
                loadingMore=true;
                loadDataFromServer(""+pageIndex);
            }else{
                loadDataFromServer(""+1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is reduced by one before indexing voteData; the whole Votes object is then
        // passed as a Serializable under the key votes.
        Votes votes=voteData.get(position-1);
        Intent intent=new Intent(getActivity(),VotingActivity.class);
        Bundle bundle=new Bundle();
        //序列化对象
        bundle.putSerializable("votes",votes);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void parserCompleteSuccess(Object object) {

        LoadDialog.dissPressbar();
        loadingMore=false;
        // Existing votes are matched by Votes.equals and overwritten at the same index, so a
        // reload refreshes their fields without duplicating rows.
        List<Votes> tempData = (List<Votes>) object;
        for (int i = 0; i <tempData.size() ; i++) {
            Votes votes=tempData.get(i);
            //如果原有集合中没有，则直接加入，否则查找到覆盖
            if (!voteData.contains(votes)){
                voteData.add(votes);
            }else{
                int index=voteData.indexOf(votes);
                voteData.set(index,votes);
            }
        }
        // The no-votes text is set only when the merged list is still empty, so an empty later
        // page leaves the earlier rows and text alone.
        if (voteData.size()==0){
            emptyText.setText(R.string.not_vote_alert);
        }
        //投票排序
        Collections.sort(voteData,new VoteDateComparator());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
        LoadDialog.dissPressbar();
        if (loadingMore){
            pageIndex=pageIndex-1;
            loadingMore=false;
        }
        // The network text shows only through the empty view, so it is seen only when voteData
        // holds nothing.
        emptyText.setText(R.string.not_network_alert);
    }

    @Subscriber(tag = "delete_vote_success")
    public void deleteVoteSuccess(Votes votes){
        // Matches the deleted vote by getVotedID rather than equals. The break after remove is
        // required, since continuing the for-each after changing the list would throw
        // ConcurrentModificationException.
        for (Votes vote:voteData){
            if (vote.getVotedID().equals(votes.getVotedID())){
                voteData.remove(vote);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
