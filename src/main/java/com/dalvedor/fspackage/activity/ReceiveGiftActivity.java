/*
 * Lists received gifts in swipeable tabs and offers a button that opens the gift-sending screen.
 * On creation it updates a stored badge count for the current user. It then gives the pager a
 * ReceiveGiftPagerAdapter and binds the tab strip to that pager.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ReceiveGiftPagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.database.utils.DBManager;

/**
 * 收到的礼物
 *
 */
public class ReceiveGiftActivity extends BaseSunshineActivity {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    private ReceiveGiftPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_my_file);

        DBManager dbManager = DBManager.getInstance(this);
        // Runs as soon as the screen opens, before any view is looked up, with the current user's
        // id and a fixed second argument.
        dbManager.updateBadgeCount(app.getUser_2().getUserid(), "40001012@127.0.0.1");

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextSize(15);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new ReceiveGiftPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The pager has its adapter before the tab strip is bound, so the strip reads its pages
        // from an already populated pager.
        tabs.setViewPager(pager);
    }

    private void initActionBar() {
        navTitleText.setText("收到的礼物");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        });
        navRightText.setVisibility(View.VISIBLE);
        navRightText.setText("赠送");
        navRightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens GiftActivity with an empty extras bundle. With FLAG_ACTIVITY_CLEAR_TOP, if
                // a GiftActivity is already in the task, the activities above it are finished
                // instead of another copy being stacked on top.
                Intent intent = new Intent(ReceiveGiftActivity.this,
                        GiftActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        });
    }
}
