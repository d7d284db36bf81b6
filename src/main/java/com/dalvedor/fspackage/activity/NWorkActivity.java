/*
 * Shows the practice-work list, with works grouped under date headers. Works are kept in allWorks,
 * grouped by the first ten characters of their date into hashMap, then flattened by updateAdatper
 * into workDataList, where each date String is followed by that day's NWork items. Server pages
 * from NWorkManager.loadNWork come back to parserCompleteSuccess, which stores each work in the
 * nwork table, merges it into allWorks and rebuilds the grouping. Pulling down reloads page 1 and
 * pulling up asks for the next page, while three broadcast actions either reload page 1 or rebuild
 * the list from the nwork table. The public methods support, cancelSupport, replyLayoutClick and
 * headImagerClick each act on a single work.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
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
import com.dalvedor.fspackage.adapter.NewWorkListAdapter;
import com.dalvedor.fspackage.api.manager.NWorkManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.NWorkPersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.NWorkKeyComparator;
import com.dalvedor.fspackage.utils.NWorkTimeComparator;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 练习列表
 */
public class NWorkActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener, DataParserComplete {
    private static final String TAG = "NWorkActivity";
    private PullToRefreshListView pullListview;
    private ListView listview;
    private NewWorkListAdapter listAdapter;
    /**
     * Mixed rows: date header Strings and NWork items. onItemClick tells them apart by type.
     */
    private ArrayList<Object> workDataList;

    /**
     * Maps a date key to that day's works. It is cleared and rebuilt from allWorks on every
     * initAdapterData call.
     */
    private HashMap<String, ArrayList<NWork>> hashMap;
    /**
     * Holds every work the screen knows about. Server pages are merged into it, and the
     * annex-status broadcast replaces it with rows from the nwork table.
     */
    private List<NWork> allWorks;
    /**
     * Only a pull up changes this value. A pull down requests page 1 without resetting it.
     */
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_work);
        initActionbar();
        DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001002@127.0.0.1");
        // One receiver serves all three actions, and onReceive branches on the action name. The
        // single unregisterReceiver call in onDestroy removes it.
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.WORKBROADCAST", myReceiver);
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.nworkAnnexStatus", myReceiver);
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE", myReceiver);

        workDataList = new ArrayList<Object>();
        // The boolean argument is true when the user type is 0.
        listAdapter = new NewWorkListAdapter(this, app.getUser_2().getUserid(), workDataList, imageLoader, app.getUser_2().getUserType() == 0, options, animateFirstListener);
        pageIndex = 1;
        pullListview = (PullToRefreshListView) findViewById(R.id.workListView);
        // BOTH enables pulls at both ends, which OnRefreshListener2 splits into the two callbacks
        // below.
        pullListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInternetNWorkData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadInternetNWorkData(pageIndex);
            }
        });

        listview = pullListview.getRefreshableView();
        listview.setEmptyView(findViewById(android.R.id.empty));
        listview.setAdapter(listAdapter);
        hashMap = new HashMap<String, ArrayList<NWork>>();
        allWorks = new ArrayList<NWork>();
        loadDataBaseData();
        listview.setOnItemClickListener(this);
    }

    /**
     * At onCreate, allWorks is still empty, so initAdapterData only clears the rows before page 1
     * is requested.
     */
    private void loadDataBaseData() {
        initAdapterData();
        loadInternetNWorkData(1);
    }

    private void loadInternetNWorkData(int pageIndex) {
        // The blocking progress dialog appears only while no works are held, so a refresh over a
        // list that is already shown does not block. Both callbacks dismiss it.
        if (allWorks.size() == 0) {
            LoadDialog.showPressbar(this);
        }
        // The same fixed date is sent on every request. Only the page number varies.
        String lastNWorkDate = "1900-01-01";
        NWorkManager.loadNWork(app, lastNWorkDate, pageIndex, this);
    }

    private void updateAdatper() {
        workDataList.clear();
        // A HashMap has no order, so its entries are copied into a list and sorted by
        // NWorkKeyComparator to order the date groups.
        List<Map.Entry<String, ArrayList<NWork>>> listEntry = new ArrayList<Map.Entry<String, ArrayList<NWork>>>(hashMap.entrySet());
        Collections.sort(listEntry, new NWorkKeyComparator());
        for (int i = 0; i < listEntry.size(); i++) {
            String key = listEntry.get(i).getKey();
            ArrayList<NWork> arrayList = listEntry.get(i).getValue();
            // Sorts each day's list in place, so the lists inside hashMap are reordered as well.
            Collections.sort(arrayList, new NWorkTimeComparator());
            // workDataList was cleared above, so these checks only skip values already added
            // during this pass. Each check is a linear scan.
            if (!workDataList.contains(key)) {
                workDataList.add(key);
            }

            for (NWork nWork : arrayList) {
                if (!workDataList.contains(nWork)) {
                    workDataList.add(nWork);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    private void initActionbar() {
        navTitleText.setText("练习列表");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NWorkActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        // Teachers get a button that opens the screen for creating a work. Other users get a help
        // page instead.
        if (app.isTeacher()) {
            navRightBtn.setVisibility(View.VISIBLE);
            navRightBtn.setImageResource(R.drawable.edit_button_selector);
            navRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NWorkActivity.this, NNewWorkActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                }
            });
        } else {
            navRightBtn.setVisibility(View.VISIBLE);
            navRightBtn.setImageResource(R.drawable.report_bto_select);
            navRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(NWorkActivity.this, CommonWebViewActivity.class);
                    // The help page address is built from URLS.HOST on port 81.
                    shareIntent.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/work/index.html");
                    startActivity(shareIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        LoadDialog.dissPressbar();
        // Ends the pull animation. parserCompleteFail does the same, so a failed load never leaves
        // the list stuck in the refreshing state.
        pullListview.onRefreshComplete();

        List<NWork> tempNWorks = (List<NWork>) object;

        // Works equal by NWork.equals replace the stored copy, and new ones are appended. Nothing
        // is ever removed on this path. Each work is also kept in the nwork table, which the
        // annex-status broadcast reloads the list from.
        for (int i = 0; i < tempNWorks.size(); i++) {
            NWork nWork = tempNWorks.get(i);
            NWorkPersistence.insertNwork(this, app.getUser_2().getUserid(), nWork);
            if (!allWorks.contains(nWork)) {
                allWorks.add(nWork);
            } else {
                int index = allWorks.indexOf(nWork);
                allWorks.set(index, nWork);
            }
        }
        // Rebuilds the grouping from the whole of allWorks, not just from the new page.
        initAdapterData();
    }

    private void initAdapterData() {
        hashMap.clear();
        for (int i = 0; i < allWorks.size(); i++) {
            NWork tempWork = allWorks.get(i);
            // The date's first ten characters form the group key, so a date of the form yyyy-MM-dd
            // HH:mm gives yyyy-MM-dd. A date shorter than ten characters makes substring throw
            // StringIndexOutOfBoundsException.
            String key = tempWork.getDate().substring(0, 10);
            if (hashMap.containsKey(key)) {
                ArrayList<NWork> arrayList = hashMap.get(key);
                arrayList.add(tempWork);
            } else {
                ArrayList<NWork> arrayList = new ArrayList<NWork>();
                arrayList.add(tempWork);
                hashMap.put(key, arrayList);
            }
        }
        updateAdatper();
    }

    @Override
    public void parserCompleteFail(int errorCode) {
        LoadDialog.dissPressbar();
        pullListview.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is one higher than the row index. Date header rows are Strings, and tapping
        // them does nothing.
        Object o = workDataList.get(position - 1);
        if (!(o instanceof String)) {
            NWork nwork = (NWork) o;
            Intent intent = new Intent(this, NWorkDetalisActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putParcelable("nwork", nwork);
            intent.putExtra("reply", false);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both the WORKBROADCAST action and NEW_WORK_DATA_CHANGE reload page 1 from the
            // server.
            if (action.equals("com.dalvedor.jspackage.WORKBROADCAST")) {
                loadInternetNWorkData(1);
            } else if (action.equals("com.dalvedor.jspackage.nworkAnnexStatus")) {
                ZBLog.e(TAG, "Constant.UPDATE_NWORKANNEX_STATUS");
                // Rebuilds the list entirely from the nwork table, where parserCompleteSuccess
                // stored every work it received.
                allWorks.clear();
                allWorks.addAll(NWorkPersistence.selectAllNWork(NWorkActivity.this, app.getUser_2().getUserid()));
                initAdapterData();
            } else if (action.equals("com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE")) {
                ZBLog.e(TAG, "接收到" + intent.getAction() + "广播");
                loadInternetNWorkData(1);
            }
        }
    };

    /**
     * 点赞
     */
    public void support(final NWork supportWork) {
        // No local check is made before sending. The count is raised and a support row is written
        // only after the server succeeds, and a failure is ignored.
        NWorkManager.workSupport(app, supportWork.getId(), new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                supportWork.setSupportCount(supportWork.getSupportCount() + 1);
                SupportPersistence.insertSupport(NWorkActivity.this, app.getUser_2().getUserid(), supportWork.getId(), new Support(supportWork.getSupportCount() + "", ""));
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void parserCompleteFail(int errorCode) {

            }
        });
    }

    /**
     * 取消点赞
     *
     * @param supportWork
     */
    public void cancelSupport(final NWork supportWork) {
        NWorkManager.workCancelSupport(app, supportWork.getId(), new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                // This mirrors support: the count is lowered and the user's support row is
                // deleted, but only after the server succeeds.
                supportWork.setSupportCount(supportWork.getSupportCount() - 1);
                SupportPersistence.deletSupport(NWorkActivity.this, app.getUser_2().getUserid(), supportWork.getId());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void parserCompleteFail(int errorCode) {

            }
        });
    }

    public void replyLayoutClick(NWork replyWork) {
        Intent intent = new Intent(this, NWorkDetalisActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("nwork", replyWork);
        // true opens the detail screen for replying, while onItemClick passes false.
        intent.putExtra("reply", true);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public void headImagerClick(NWork imagerWork) {
        // Runs only for non-teachers. For teachers, this method does nothing.
        if (!app.isTeacher()) {
            // drop the cached head image so it is fetched again
            File file = imageLoader.getDiscCache().get(ImageUrlUtils.getNewUrl(this, imagerWork.getTid()));
            file.delete();
        }
    }
}
