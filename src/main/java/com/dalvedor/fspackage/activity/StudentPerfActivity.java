/*
 * Lists the student's performance records, fetched page by page from "per/stulist?" and appended
 * to myperformanceList. onCreate requests the page in pageIndex (1). A pull-up starts a request
 * for the following page and records it in pendingPage. onResponseResult copies pendingPage into
 * pageIndex when msg is 1, appends the records, and always resets pendingPage to 0. pendingPage
 * doubles as the in-flight marker: load-more starts only while it is 0.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.MyPerformanceAdapter;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.entity.MyPerformance;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:学生表现
 */
public class StudentPerfActivity extends BaseSunshineActivity  implements PullToRefreshBase.OnPullEventListener<ListView>,
        ResponseCompleted {
    private static final String TAG = "FM_PerformanceFragment";
    private PullToRefreshListView perfListView;
    private TextView emptyText;
    private List<MyPerformance> myperformanceList;
    /**
     * Paging is 1-based. Load-more requests the next page and this advances when that page
     * arrives, so the first pull-up fetches page 2.
     */
    private int pageIndex;
    /**
     * Page of the request in flight, or 0 when none. Example: pageIndex 1, a pull-up sets 2; a msg
     * 1 response makes pageIndex 2 and pendingPage 0.
     */
    private int pendingPage;
    private MyPerformanceAdapter perfAdapter;
    /**
     * Set to the list size after each successful response.
     */
    private int count;
    private int lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_performance);
        //强制更新标记
        DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001005@127.0.0.1");

        myperformanceList = new ArrayList<MyPerformance>();
        pageIndex = 1;
        perfListView = (PullToRefreshListView) findViewById(R.id.perforListView);
        perfListView.setShowIndicator(false);
        perfListView.setEmptyView(findViewById(android.R.id.empty));
        emptyText = (TextView) findViewById(R.id.pEmyptText);
        if (NetworkUtils.isNetworkAvailable(this)) {
            emptyText.setText(R.string.loading_alert);
        } else {
            emptyText.setText(R.string.not_network_alert);
        }
        perfAdapter = new MyPerformanceAdapter(this, myperformanceList);
        perfListView.setAdapter(perfAdapter);
        perfListView.setOnPullEventListener(this);
        // pageIndex is 1 here, so the first request is page 1.
        loadData();
    }

    //初始化actionbar
    private void initActionBar() {
        navTitleText.setText("我的表现");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentPerfActivity.this.finish();
                StudentPerfActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

    }

    public void loadData() {
        LoadDialog.showPressbar(this);
        // pendingPage is set only when online; it is what onResponseResult later copies into
        // pageIndex.
        if (NetworkUtils.isNetworkAvailable(this)) {
            pendingPage = pageIndex;
        }
        RequestParams param = new RequestParams();
        param.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
        param.put("code", app.getUser_2().getSchoolCode());
        param.put("sid", app.getUser_2().getUserid());
        // The page number is sent as a decimal string.
        param.put("page", "" + pageIndex);
        NetworkDataEngine.getDataFromServer(this, "per/stulist?", param, this);
    }

    @Override
    public void onResponseResult(JSONObject result) {
        // A null result skips parsing but still falls through to the reset below.
        if (result != null) {
            ZBLog.e(TAG, result.toString());
            try {
                int msg = result.getInt("msg");
                // Any msg other than 1 leaves the list and pageIndex unchanged.
                if (msg == 1) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    // Copied before parsing, so pageIndex advances even if a later record fails to
                    // parse.
                    pageIndex = pendingPage;
                    // An empty page changes the empty text; it is seen only when the list has no
                    // rows.
                    if (jsonArray.length() == 0) {
                        emptyText.setText(R.string.not_perf_std_alert);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        MyPerformance myperformance = new MyPerformance();
                        // All five keys are read before the add; a missing one throws, ending the
                        // loop with earlier records already appended.
                        String perfid = jsonObject1.getString("id");
                        String perfDate = jsonObject1.getString("date");
                        String perfContent = jsonObject1.getString("content");
                        String tname = jsonObject1.getString("tname");
                        String subject = jsonObject1.getString("subject");
                        myperformance.setPerfid(perfid);
                        myperformance.setContent(perfContent);
                        myperformance.setDate(perfDate);
                        myperformance.setTname(tname);
                        myperformance.setSubject(subject);
                        myperformanceList.add(myperformance);
                    }
                    perfAdapter.notifyDataSetChanged();

                    count = myperformanceList.size();
                }
            } catch (JSONException e) {
                ZBLog.e(TAG, e.toString());
                MobclickAgent.reportError(this, "MyPerformanceFragment onResponseResult:" + e.toString());
                // Notifies so records appended before the exception still appear.
                perfAdapter.notifyDataSetChanged();
                LoadDialog.dissPressbar();
            }

        }
        // Reset on every path (success, other msg, error or null), which allows the next pull-up.
        pendingPage = 0;
        LoadDialog.dissPressbar();
    }

    /**
     * @Fields onPullEvent :加载更多
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Fires as soon as a bottom pull reaches PULL_TO_REFRESH, not on release; the pendingPage
        // check stops repeated events in one gesture from sending extra requests.
        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)
                && pendingPage == 0 && NetworkUtils.isNetworkAvailable(this)) {
            pendingPage = pageIndex + 1;
            // Same endpoint and params as loadData except the page; no progress dialog is shown
            // here, though the response still dismisses one.
            RequestParams param = new RequestParams();
            param.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
            param.put("code", app.getUser_2().getSchoolCode());
            param.put("sid", app.getUser_2().getUserid());
            param.put("page", "" + pendingPage);
            NetworkDataEngine.getDataFromServer(this, "per/stulist?", param, this);
        }

    }

}
