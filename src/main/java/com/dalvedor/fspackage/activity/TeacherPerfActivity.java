/*
 * Lists student performance records. loadData first fills the list from the local performance
 * table for the current user, merging rows that share a perfid into one entry that lists every
 * student. It then asks the server for page 1 through BasicModuleParseManager.perfList, handing
 * over the same list and receiving results through parserCompleteSuccess or parserCompleteFail.
 * Pull gestures request page 1 from the start of the list or the next page from its end. The flag
 * field controls whether onResume reloads: it starts true, is cleared by onPause, and is set again
 * by the PERFORMANCEBROADCAST receiver, so returning to the screen reloads only after that
 * broadcast arrives.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PerformanceAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.entity.Performance;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

public class TeacherPerfActivity extends BaseSunshineActivity implements PullToRefreshBase.OnPullEventListener<ListView>,DataParserComplete
{
    private List<Performance> performanceList;
    private  PerformanceAdapter perfAdapter;
    private PullToRefreshListView perfListView;
    private static final String TAG = "TeacherPerfActivity";
    /**
     * True at creation so the first onResume loads data. onPause clears it and myReceiver sets it
     * again.
     */
    private boolean flag=true;
    private TextView emptyText;
    /**
     * The last page requested from the server. loadData resets it to 1, and a pull from the end
     * increments it.
     */
    private int pageIndex;
    private boolean pullLoadFired;
    private int lastItem,count;

    /**
     * Receives the broadcast even while another activity is in front, because it stays registered
     * until onDestroy. The reload it arms happens on the next onResume.
     */
    private BroadcastReceiver myReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalvedor.jspackage.PERFORMANCEBROADCAST")){
                flag=true;
                ZBLog.e(TAG,"接收到广播 flag= "+flag);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_performance);
        // Paired with the unregisterReceiver call in onDestroy.
        RegisterBroadCastUtils.registerMyReceiver(TeacherPerfActivity.this,
                "com.dalvedor.jspackage.PERFORMANCEBROADCAST",myReceiver);
        performanceList=new ArrayList<>();
        pageIndex=1;

        perfListView=(PullToRefreshListView)findViewById(R.id.perforListView);
        perfListView.setShowIndicator(false);
        perfListView.setEmptyView(findViewById(android.R.id.empty));
        emptyText=(TextView)findViewById(R.id.pEmyptText);
        // This placeholder shows until a successful response arrives. parserCompleteSuccess then
        // replaces it with a no-records message if the list is still empty.
        if (NetworkUtils.isNetworkAvailable(this))
        {
            emptyText.setText(R.string.loading_alert);
        }
        else
        {
            emptyText.setText(R.string.not_network_alert);
        }

        perfAdapter=new PerformanceAdapter(this,performanceList);
        perfListView.setAdapter(perfAdapter);
        perfListView.setOnPullEventListener(this);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        flag=false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (flag)
        {
            // The progress dialog is dismissed in both parser callbacks, whether the request
            // succeeds or fails.
            LoadDialog.showPressbar(TeacherPerfActivity.this);
            loadData();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    private void initActionBar()
    {
        navTitleText.setText("学生表现");
        navLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TeacherPerfActivity.this.finish();
                TeacherPerfActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
            }
        });
        // Only teachers get the button for creating a new record.
        if (app.isTeacher()){
            navRightBtn.setVisibility(View.VISIBLE);
            navRightBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(TeacherPerfActivity.this,NewPerformanceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    TeacherPerfActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                }
            });
        }
    }

    private void loadDataFromServer(String page)
    {
            // The shared performanceList is passed by reference, and parserCompleteSuccess
            // refreshes the adapter and count from it.
            BasicModuleParseManager.perfList(app, page, performanceList, this);
    }

    public void loadData()
    {
        // Clearing first makes the cached rows replace whatever the list held before.
        performanceList.clear();
        Cursor cursor= app.helper.rawQueryquery("select * from performance where userid=?",
                new String[]{app.getUser_2().getUserid()});
        // An empty cursor skips both the loop and the adapter refresh, but the server request
        // below still runs.
        if (cursor.getCount()!=0){

            cursor.moveToFirst();
            // The loop is driven by the row count with explicit moveToNext calls, so every path,
            // including the continue for merged rows, must advance the cursor. Otherwise the same
            // row would be read again.
            for (int i=0;i<cursor.getCount();i++){
                Performance performance=new Performance();
                String perfid=cursor.getString(cursor.getColumnIndex("perfid"));
                String className=cursor.getString(cursor.getColumnIndex("classname"));
               String teacherName=cursor.getString(cursor.getColumnIndex("teachername"));
                String perfDate=cursor.getString(cursor.getColumnIndex("date"));
                String perfContent=cursor.getString(cursor.getColumnIndex("content"));
                // The column name must match the table's schema exactly as spelled.
                String studnentname=cursor.getString(cursor.getColumnIndex("stndentname"));
                performance.setClassName(className);
                performance.setPerfoContent(perfContent);
                performance.setPerforDate(perfDate);
                performance.setPerforId(perfid);
                performance.setTeacherName(teacherName);
                // rows with the same perfid are merged into one entry holding all students
                if (performanceList.size()>0){
                    // Example: rows (p1,A), (p1,B), (p2,C) give two entries, p1 with students
                    // [A,B] and p2 with [C].
                    boolean isExist=false;
                    for (Performance per : performanceList)
                    {
                        if (per.getPerforId().equals(perfid)){
                            per.getStudentLists().add(studnentname);
                            isExist=true;
                            break;
                        }
                    }
                    // A new perfid gets its first student here and is appended below.
                    if (!isExist)
                    {
                        performance.getStudentLists().add(studnentname);
                    }
                    else
                    {
                        // This row was merged into an existing entry, so the Performance built for
                        // it is dropped.
                        cursor.moveToNext();
                        continue;
                    }
                }
                else
                {
                    // For the very first row there is nothing to merge into.
                    performance.getStudentLists().add(studnentname);
                }
                performanceList.add(performance);
                cursor.moveToNext();
            }

            count=performanceList.size();
            perfAdapter.notifyDataSetChanged();
        }
        // The cursor is closed whether or not it held rows.
        cursor.close();
        // Page 1 is requested even when the cache was empty. pageIndex restarts at 1.
        pageIndex=1;
        loadDataFromServer("1");
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
    {
        // Only the first PULL_TO_REFRESH of a gesture triggers a request; RESET ends the gesture.
        if (state.equals(PullToRefreshBase.State.RESET)){
            pullLoadFired=false;
        }
        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired){
            pullLoadFired=true;
            // The page number is incremented before the request. For example, after a load
            // pageIndex is 1, so the first pull from the end asks for "2".
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
                pageIndex++;
                loadDataFromServer(""+pageIndex);
            } else {
                // A pull from the start asks for page 1 without changing pageIndex.
                loadDataFromServer("1");
            }}
    }


    @Override
    public void parserCompleteSuccess(Object object)
    {
        LoadDialog.dissPressbar();
        // The role-specific no-records text is shown only if neither the cache nor the server
        // produced entries.
        if (performanceList.size()==0){
            if (app.isTeacher())
            {
                emptyText.setText(R.string.not_perf_tea_alert);
            }
            else
            {
                emptyText.setText(R.string.not_perf_std_alert);
            }
        }
        perfAdapter.notifyDataSetChanged();
        count=performanceList.size();
    }

    @Override
    public void parserCompleteFail(int status)
    {
        // On failure only the dialog is dismissed, and the list and placeholder text are left as
        // they were.
        LoadDialog.dissPressbar();
    }
}
