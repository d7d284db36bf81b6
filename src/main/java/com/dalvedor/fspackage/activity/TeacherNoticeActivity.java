/*
 * Shows notices in a ViewPager driven by TeacherNoticePagerAdapter, which is built from the
 * support FragmentManager and the current user, with a PagerSlidingTabStrip bound to the pager for
 * tab navigation. The action bar's left button closes the screen and its right button opens
 * NewNoticeActivity.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.TeacherNoticePagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.utils.ZBLog;

public class TeacherNoticeActivity extends BaseSunshineActivity
{
     private TeacherNoticePagerAdapter pageAdapter;
     private ViewPager pager;
     private PagerSlidingTabStrip tabs;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ZBLog.e("FE-LifeDDD", "onCreate");
        setContentView(R.layout.fragment_douxin);
        initActionbar();
        tabs=(PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setTextSize(15);
        pager=(ViewPager)findViewById(R.id.pager);
        pageAdapter =new TeacherNoticePagerAdapter(getSupportFragmentManager(),app.getUser_2());
        pager.setAdapter(pageAdapter);
        tabs.setViewPager(pager);
    }

    private  void initActionbar()
    {
        navTitleText.setText(getString(R.string.study_zone));
        navTitleText.setText("通知公告");
        navLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TeacherNoticeActivity.this.finish();
                // The activity underneath slides in from the left while this one slides out to the
                // right.
                TeacherNoticeActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
            }
        });
        navRightBtn.setVisibility(View.VISIBLE);
        navRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(TeacherNoticeActivity.this,NewNoticeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that if NewNoticeActivity is already in the task,
                // the activities above it are cleared and that instance is reused instead of a new
                // one being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TeacherNoticeActivity.this.startActivity(intent);
                TeacherNoticeActivity.this.overridePendingTransition(R.anim.push_up_in,R.anim.push_right_out);
            }
        });
    }

}
