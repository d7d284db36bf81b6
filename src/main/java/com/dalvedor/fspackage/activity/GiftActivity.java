/*
 * Lists gift types for the current user. Cached types from the local database are shown at once,
 * then the server list since the stored "lastGiftDate" is fetched and merged into the same list
 * the adapter shows. responseItem opens the detail screen for a chosen gift and passes along the
 * optional recipient this screen received.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.GiftListAdapter;
import com.dalvedor.fspackage.api.manager.GiftManager;
import com.dalvedor.fspackage.dbmanager.GiftPersistence;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.GiftType;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 礼物类型列表
 */
public class GiftActivity extends BaseSunshineActivity implements DataParserComplete {
    private ListView listview;
    private GiftListAdapter adapter;
    private List<GiftType> giftTypes;
    private ReceiveGift receiveGift;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_gift);
        listview = (ListView) findViewById(R.id.gift_list);
        // getExtras() must not be null; receiveGift is null when no recipient was passed, and the
        // detail screen then lets the user pick one.
        receiveGift = getIntent().getExtras().getParcelable("receiveGift");
        giftTypes = new ArrayList<GiftType>();
        // The adapter shares the giftTypes list, so changing it and calling notifyDataSetChanged
        // refreshes the rows.
        adapter = new GiftListAdapter(this, giftTypes, imageLoader);
        listview.setAdapter(adapter);

        loadGiftTypeData();
    }

    private void loadGiftTypeData() {
        // Cached types are shown before the network call so the list is not empty while loading.
        giftTypes.addAll(GiftPersistence.selectAllGiftType(this, app.getUser_2().getUserid()));
        adapter.notifyDataSetChanged();
        LoadDialog.showPressbar(this);
        String lastNWorkDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), "lastGiftDate");
        // When no date is stored for this user, the fixed early date "1900-01-01" is sent instead.
        if (JudgeConstancUtils.isEmpty(lastNWorkDate)) {
            lastNWorkDate = "1900-01-01";
        }
        GiftManager.loadGiftList(app, lastNWorkDate, this);
    }

    private void initActionBar() {
        navTitleText.setText("礼物");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        // The progress bar opened in loadGiftTypeData is dismissed on both success and failure.
        LoadDialog.dissPressbar();
        List<GiftType> tempData = (List<GiftType>) object;
        for (int i = 0; i < tempData.size(); i++) {
            GiftType giftType = tempData.get(i);
            // The merge relies on GiftType.equals. For local [A, B] and server [B', C], B'
            // replaces B in place and C is appended, giving [A, B', C].
            if (giftTypes.contains(giftType)) {
                int index = giftTypes.indexOf(giftType);
                giftTypes.set(index, giftType);
            } else {
                giftTypes.add(giftType);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void parserCompleteFail(int status) {
        LoadDialog.dissPressbar();
    }

    public void responseItem(Gift gift) {
        Intent intent = new Intent(this, GiftDetalisActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("gift", gift);
        // The recipient is forwarded only when this screen received one.
        if (receiveGift != null) {
            bundle.putParcelable("receiveGift", receiveGift);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }


}
