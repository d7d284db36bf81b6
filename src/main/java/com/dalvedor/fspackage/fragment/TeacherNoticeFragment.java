/*
 * Lists notices in one of three modes chosen by the type argument: 0 received, 1 sent, 2 all. Each
 * mode first shows rows from NoticePersistence sorted by NoticDateComparator, then asks
 * ModuleParseManager for page 1 with date bounds read from per-user config keys. Server replies
 * reach GetNoticDataRespnseImp or GetSendNoticDataRespnseImp, which merge new notices into the
 * shared noticeLists, re-sort it and refresh the adapter through mHandler. Pulling the list
 * reloads page 1 or fetches the next page. In sent mode, a broadcast also reloads page 1.
 */
package com.dalvedor.fspackage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NoticeDetailsActivity;
import com.dalvedor.fspackage.adapter.NoticeAdatper;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.dbmanager.NoticePersistence;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.NoticDateComparator;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 三个教师端的通知列表都调用这个fragment，通过传不同的标志值区分所加载的数据
 */

public class TeacherNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>{

    private View rootView;
    private NoticeAdatper noticeAdatper;
    private List<Notices> noticeLists;
    private PullToRefreshListView mListView;
    /**
     * Page number for pull-up loading. It starts at 1, the page loaded first, and is raised by one
     * before each request from the list end.
     */
    private int pageIndex = 1;
    private int noticeType;//通知类型：0接收，1发送，2全部

    /**
     * Time of the last accepted item click in milliseconds; it starts at 0, so the first click
     * always passes the 500 ms check.
     */
    private long lastClick;

    /**
     * The no-argument Handler is bound to the Looper of the thread that built the fragment, so the
     * callbacks refresh the adapter there rather than on whatever thread delivers the reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            noticeAdatper.notifyDataSetChanged();
        }
    };

    /**
     * Stores the mode under the key type; onCreate reads it back with getArguments, so the
     * fragment must be made here and not with the bare constructor.
     */
    public static TeacherNoticeFragment newInstance(int type) {
        TeacherNoticeFragment fragment = new TeacherNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public TeacherNoticeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        rootView=inflater.inflate(R.layout.fragment_notice,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView=(PullToRefreshListView) rootView.findViewById(R.id.noticListView);
        mListView.setShowIndicator(false);
        noticeLists=new ArrayList<Notices>();
        noticeAdatper = new NoticeAdatper(getActivity(),noticeLists,imageLoader);
        mListView.setOnItemClickListener(this);
        mListView.setOnPullEventListener(this);
        mListView.setAdapter(noticeAdatper);
        // Only one mode is loaded per instance. Sent mode alone registers noticReceiver, which
        // onDestroyView unregisters under the same check.
        if (noticeType==0){
            loadData();//初始进入页面时加载数据
        }else if (noticeType==1){
            RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.NOTICBROADCAST", noticReceiver);
            loadSendData();
        }else if (noticeType==2){
            loadTotalData();
        }

    }

    /**
     * 加载接收的通知数据
     * 先显示数据库中的历史数据，再从服务器获取最新的数据
     */
    public void loadData(){
        // The dialog is dismissed by either callback of GetNoticDataRespnseImp, on success or
        // failure.
        LoadDialog.showPressbar(getActivity());
        noticeLists.clear();
        noticeLists.addAll(NoticePersistence.selectAllNotice(getActivity(),app.getUser_2().getUserid(),app.getUser_2().getSchoolCode()));
        //按日期从大到小排序
        Collections.sort(noticeLists,new NoticDateComparator());
        noticeAdatper.notifyDataSetChanged();
        // Cached rows are already on screen when the server request for page 1 goes out.
        loadDataFromServer("1");
    }

    /**
     * 从服务器加载接收的通知
     * @param page 页码
     */
    private void loadDataFromServer(String page){
        String newestDate= ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(),"noticNewestDate");
        String delDate=ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(), "noticDelDate");
        // An empty received-notice delDate defaults to 1900-01-01.
        if (JudgeConstancUtils.isEmpty(newestDate)){
            newestDate="";
        }
        if (JudgeConstancUtils.isEmpty(delDate)){
            delDate="1900-01-01";
        }
        ModuleParseManager.loadNotic(app,newestDate,delDate,page,new GetNoticDataRespnseImp());

    }

    /**
     * Same two-step load as loadData, for all notices: database rows first, then page 1 from the
     * server.
     */
    public void loadTotalData(){
        LoadDialog.showPressbar(getActivity());
        noticeLists.clear();
        noticeLists.addAll(NoticePersistence.queryTotalNotice(getActivity(), app.getUser_2().getUserid(), app.getUser_2().getSchoolCode()));
        Collections.sort(noticeLists, new NoticDateComparator());
        noticeAdatper.notifyDataSetChanged();
        loadTotalNotice("1");
    }

    /**
     * Only a newest-date bound is sent for all notices, defaulting to 1900-01-01 when nothing is
     * stored.
     */
    private void loadTotalNotice(String page){
        String newestDate = ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(), "tnoticNewestDate");
        if (JudgeConstancUtils.isEmpty(newestDate)) {
            newestDate = "1900-01-01";
        }
        ModuleParseManager.loadTotalNotic(app,newestDate,page,new GetNoticDataRespnseImp());
    }

    /**
     * 加载发送的通知，更新网络数据
     */
    public void loadSendData(){
        // Unlike the other two modes, sent mode shows no progress dialog before its request.
        noticeLists.clear();
        noticeLists.addAll(NoticePersistence.selectAllSendNotice(getActivity(),app.getUser_2().getUserid(),app.getUser_2().getSchoolCode()));
        Collections.sort(noticeLists,new NoticDateComparator());
        noticeAdatper.notifyDataSetChanged();

        loadSendNoticDataFromServer("1");
    }

    private void loadSendNoticDataFromServer(String page){
        String newestDate=ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(),"sendNoticNewestDate");
        String delDate= ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(), "sendNoticDelDate");
        if (newestDate.length()==0){
            newestDate="";
        }
        if (delDate.length()==0){
            delDate="1900-01-01";
        }
        // Sent notices use their own callback class; its merge logic matches
        // GetNoticDataRespnseImp.
        ModuleParseManager.loadSendNotic(app,newestDate,delDate,page,new GetSendNoticDataRespnseImp());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Drops clicks within 500 ms of the last accepted one. For example, a click at 1000 is
        // accepted, one at 1300 is ignored (300 ms later) and one at 1600 is accepted (600 ms
        // later).
        if (System.currentTimeMillis()-lastClick>500){
            lastClick=System.currentTimeMillis();
            // The position is reduced by one before indexing noticeLists; the other click handlers
            // index their lists the same way for this list type.
            Notices notices=noticeLists.get(position-1);
            Intent intent = new Intent(getActivity(),NoticeDetailsActivity.class);
            intent.putExtra("noticeid", notices.getNoticeid());
            intent.putExtra("readStatu", notices.getRead_status()); //将已读取状态传入详情列表
            intent.putExtra("editorid", notices.getEditorid());
            // 已发通知：详情显示回复总数，进入回复管理
            intent.putExtra("isSend", noticeType == 1);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a NoticeDetailsActivity already in the task and
            // clears the activities above it instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            //点击后将对应的item已读属性置成1
            notices.setRead_status(1);
            noticeAdatper.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Reacts as soon as the list enters PULL_TO_REFRESH, not on release. Pulling from the end
        // requests the next page; any other direction starts over at page 1.
        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
            //下拉刷新 上拉加载
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
                // For example, with pageIndex at 1 a pull from the end raises it to 2 and requests
                // page 2 for the current mode.
                pageIndex=pageIndex+1;
                if (noticeType==0){
                    loadDataFromServer(""+pageIndex);
                }else if (noticeType==1){
                    loadSendNoticDataFromServer(""+pageIndex);
                }else if (noticeType==2){
                    loadTotalNotice(""+pageIndex);
                }
            }else{
                // A refresh from the top resets paging, so the next pull from the end asks for
                // page 2 again.
                pageIndex=1;
                if (noticeType==0){
                    loadDataFromServer(""+1);
                }else if (noticeType==1){
                    loadSendNoticDataFromServer(""+1);
                }else if (noticeType==2){
                    loadTotalNotice(""+1);
                }

            }
        }
    }

    // NewNoticeActivity 发出通知后发送此广播：已发通知页重新加载第一页
    private BroadcastReceiver noticReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests only the first page from the server; merging keeps the rows already shown.
            loadSendNoticDataFromServer("1");
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onActivityCreated, which happens only for mode 1.
        if (noticeType == 1) {
            getActivity().unregisterReceiver(noticReceiver);
        }
    }

    //处理获得的通知数据回调
    public class GetNoticDataRespnseImp implements DataParserComplete {
        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            // The callback expects the parsed object to be a List of Notices; the cast is
            // unchecked.
            List<Notices> arrays=(List<Notices>)object;
            for (Notices notices : arrays) {
                // New notices are appended only when no equal one is present, so overlapping pages
                // or a page-1 reload add no duplicates. Existing entries are kept as they are, not
                // replaced.
                if (!noticeLists.contains(notices)){
                    noticeLists.add(notices);
                }
            }
            Collections.sort(noticeLists,new NoticDateComparator());
            // The empty message only triggers notifyDataSetChanged in mHandler; the message value
            // is not read.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void parserCompleteFail(int status) {
            // A failed load only closes the dialog; the list keeps what it already showed.
            LoadDialog.dissPressbar();
        }
    }

    //处理获得的发送的通知数据回调
    public class GetSendNoticDataRespnseImp implements DataParserComplete{
        @Override
        public void parserCompleteSuccess(Object object) {
            LoadDialog.dissPressbar();
            List<Notices> arrays=(List<Notices>)object;
            for (Notices notices:arrays){
                if (!noticeLists.contains(notices)){
                    noticeLists.add(notices);
                }
            }
            Collections.sort(noticeLists,new NoticDateComparator());
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void parserCompleteFail(int status) {
            LoadDialog.dissPressbar();
        }
    }
}
