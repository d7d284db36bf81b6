/*
 * Shows the current user's shares in a pull-to-refresh list, filled first from the local share
 * table and then merged with pages fetched from the server. Every server page passes through
 * parserCompleteSuccess, which merges it into the shareEntities list that the adapter also reads,
 * re-sorts it with ShareTimeComparator and refreshes the view. A pull from the end requests the
 * next page, while other pulls and the list-change broadcast reload page 1. A tap opens the detail
 * screen, a long press confirms and then deletes the share on the server before removing it
 * locally, and a like is sent only when the support table has no row for it yet.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.MyShareListAdatper;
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
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ShareTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 我的分享列表
 */
public class MyShareActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnPullEventListener<ListView>, SocialShareListener, DataParserComplete {

    /**
     * Positions passed to this list's item listeners are one higher than the index in
     * shareEntities, which is why both click handlers look up position - 1.
     */
    private PullToRefreshListView shareListView;

    /**
     * The adapter reads shareEntities directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private MyShareListAdatper adatper;

    /**
     * Created once in onCreate and only changed in place afterwards, because the adapter keeps a
     * reference to this same list.
     */
    private List<ShareEntity> shareEntities;

    /**
     * Time in milliseconds of the last accepted item tap, used for the one-second debounce in
     * onItemClick.
     */
    private long lastClick;

    /**
     * Last server page requested. loadMyShareData sets it to 1, a pull from the end raises it, and
     * a failed page lowers it again.
     */
    private int pageIndex;

    /**
     * Set on the first PULL_TO_REFRESH event and cleared on RESET, so one pull gesture starts at
     * most one request even when the state is reported again before the reset.
     */
    private boolean pullLoadFired;

    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_feature);

        // A broadcast on this action reloads page 1. The receiver must stay registered until
        // onDestroy, which unregisters it.
        RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE", myReceiver);

        shareListView = (PullToRefreshListView) findViewById(R.id.boutiqueListView);
        shareListView.setShowIndicator(false);

        // The list must exist before the adapter is built, because the adapter is given this list
        // and reads it from then on.
        shareEntities = new ArrayList<ShareEntity>();
        adatper = new MyShareListAdatper(app, this, shareEntities, this);
        shareListView.setAdapter(adatper);

        shareListView.setOnItemClickListener(this);
        shareListView.setOnPullEventListener(this);
        shareListView.getRefreshableView().setOnItemLongClickListener(this);
        shareListView.setEmptyView(findViewById(android.R.id.empty));
        emptyText = (TextView) findViewById(R.id.emyptText);
        // Only the empty-view text changes when offline. loadMyShareData still runs, so local rows
        // are still shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            emptyText.setText(R.string.not_network_alert);
        }
        loadMyShareData();
    }

    private void initActionBar() {
        navTitleText.setText("我的分享");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * 加载我的分享数据
     */
    private void loadMyShareData() {
        pageIndex = 1;
        //首先加载数据库中的数据
        shareEntities.addAll(SharePersistence.selectAllUserShare(this, app.getUser_2().getUserid(), app.getUser_2().getUserid()));
        Collections.sort(shareEntities, new ShareTimeComparator());
        adatper.notifyDataSetChanged();

        //然后加载服务器的数据
        loadInternetData(pageIndex);
    }

    /**
     * 加载网络数据
     *
     * @param pageIndex
     */
    private void loadInternetData(int pageIndex) {
        loadInternetData(pageIndex, this);
    }

    private void loadInternetData(int pageIndex, DataParserComplete callback) {
        // The last share date is stored per user under the user id followed by
        // "userShareLastDate". When it is missing or empty, the fixed date "1900-01-01" is sent
        // instead.
        String lastShareDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), app.getUser_2().getUserid() + "userShareLastDate");
        if (JudgeConstancUtils.isEmpty(lastShareDate)) {
            lastShareDate = "1900-01-01";
        }
        ShareManager.loadUserShareList(app, app.getUser_2().getUserid(), lastShareDate, pageIndex, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: taps at 5000 ms and 5600 ms. The second tap is dropped because 600 is not above
        // 1000, and lastClick stays at 5000.
        if (System.currentTimeMillis() - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
        } else {
            return;
        }
        Intent intent = new Intent(this, ShareDetalisActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareEntity", shareEntities.get(position - 1));
        intent.putExtras(bundle);
        intent.putExtra("reply", false);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 服务器数据回调处理
     *
     * @param object
     */
    @Override
    public void parserCompleteSuccess(Object object) {
        // Assumes the loader hands back a List of ShareEntity; any other type fails this cast.
        List<ShareEntity> tempData = (List<ShareEntity>) object;

        for (int i = 0; i < tempData.size(); i++) {
            ShareEntity shareEntity = tempData.get(i);
            // contains and indexOf use ShareEntity.equals. A received entry equal to a stored one
            // replaces it in place, so updated counts win and no duplicate is added. Each check is
            // a linear scan.
            if (!shareEntities.contains(shareEntity)) {
                shareEntities.add(shareEntity);
            } else {
                int index = shareEntities.indexOf(shareEntity);
                shareEntities.set(index, shareEntity);
            }
        }
        // New entries were appended at the end, so the list is sorted again before the adapter is
        // told about the change.
        Collections.sort(shareEntities, new ShareTimeComparator());
        adatper.notifyDataSetChanged();
    }

    /**
     * A failed page changes nothing, and the list keeps what it already shows.
     */
    @Override
    public void parserCompleteFail(int errorCode) {
    }

    /**
     * 加载网络数据
     *
     * @param refreshView
     * @param state
     * @param direction
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        if (state.equals(PullToRefreshBase.State.RESET)) {
            pullLoadFired = false;
        }
        if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
            pullLoadFired = true;
            // Example: with pageIndex at 1, page 2 is requested. If it fails, pageIndex becomes
            // min(2, 1) = 1, so the next pull asks for page 2 again.
            if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
                pageIndex += 1;
                // Captured so the failure callback knows which page failed, even if later pulls
                // have raised pageIndex in the meantime.
                final int requestedPage = pageIndex;
                loadInternetData(pageIndex, new DataParserComplete() {
                    @Override
                    public void parserCompleteSuccess(Object object) {
                        MyShareActivity.this.parserCompleteSuccess(object);
                    }

                    @Override
                    public void parserCompleteFail(int errorCode) {
                        pageIndex = Math.min(pageIndex, requestedPage - 1);
                    }
                });
            } else {
                // A pull from the start reloads page 1 and leaves pageIndex as it is. The results
                // are merged into the list, not swapped in for it.
                loadInternetData(1);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * A field initializer runs before onCreate, so the receiver already exists when onCreate
     * registers it.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadInternetData(1);
        }
    };

    /**
     * 点赞
     *
     * @param shareEntity
     */
    @Override
    public void suportShare(ShareEntity shareEntity) {
        support(shareEntity);
    }

    public void support(final ShareEntity shareEntity) {
        // A row in the support table means this user already liked the share, so no request is
        // sent. The row is written only after the server confirms the like.
        if (SupportPersistence.judgeExist(MyShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId()) == null) {
            ShareManager.shareSupport(app, shareEntity.getId(), new DataParserComplete() {
                @Override
                public void parserCompleteSuccess(Object object) {
                    // The count is raised locally instead of being fetched again. It is then
                    // written to both the support and the share tables, so the next local load
                    // shows it.
                    shareEntity.setSupportCount(shareEntity.getSupportCount() + 1);
                    SupportPersistence.insertSupport(MyShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId(), new Support(shareEntity.getSupportCount() + "", ""));
                    SharePersistence.updateOnlyShareSupport(MyShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId(), shareEntity.getSupportCount());
                    adatper.notifyDataSetChanged();
                }

                @Override
                public void parserCompleteFail(int errorCode) {

                }
            });
        } else {
            AppMsgUtils.showInfo(MyShareActivity.this, "你已经点赞了!");
        }
    }

    /**
     * 回复分享
     *
     * @param shareEntity
     */
    @Override
    public void replyShare(ShareEntity shareEntity) {
        Intent intent = new Intent(this, ShareDetalisActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareEntity", shareEntity);
        intent.putExtras(bundle);
        // true opens the detail screen for replying, while onItemClick passes false.
        intent.putExtra("reply", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 长按删除分享
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The entity is looked up before the dialog opens and captured for the callback. Dialog
        // index 0 is the delete button.
        final ShareEntity shareEntity = shareEntities.get(position - 1);
        DialogManager.showDialog(this, "确定删除该分享?", new String[]{"删除", "取消"}, new DialogItemOnClicked() {
            @Override
            public void itemOnClicked(int index) {
                if (0 == index) {
                    deleteShare(shareEntity);

                }
            }
        });
        // Returning true marks the long press as handled.
        return true;
    }

    private void deleteShare(final ShareEntity shareEntity) {
        // The progress dialog is dismissed in both callbacks below.
        LoadDialog.showPressbar(this, "正在删除...");
        HashMap<String, Object> jsonHash = new HashMap<String, Object>();
        jsonHash.put("code", app.getUser_2().getSchoolCode());
        jsonHash.put("id", shareEntity.getId());
        // The request carries the user's school code, the share id and a key that KeyUtils derives
        // from that id.
        jsonHash.put("key", new KeyUtils().getKey(shareEntity.getId()));
        ShareManager.deleteMyShare(this, jsonHash, new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                LoadDialog.dissPressbar();
                // The share is removed from memory and the local table only after the server
                // confirms, so a failure leaves both untouched and only shows an alert.
                shareEntities.remove(shareEntity);
                SharePersistence.deletShare(MyShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId());
                adatper.notifyDataSetChanged();
            }

            @Override
            public void parserCompleteFail(int errorCode) {
                LoadDialog.dissPressbar();
                AppMsgUtils.showAlert(MyShareActivity.this, getString(R.string.error_alert_string));
            }
        });
    }
}
