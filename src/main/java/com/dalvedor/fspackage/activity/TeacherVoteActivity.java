/*
 * Hosts the teacher's vote pages as tabs. A TeacherVotePagerAdapter built from the current user
 * feeds a ViewPager, and a PagerSlidingTabStrip bound to that pager switches between them. The
 * title bar's left button closes the screen, and its right button, made visible here, opens
 * SendVoteActivity.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.TeacherVotePagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;

public class TeacherVoteActivity extends BaseSunshineActivity {

	private ViewPager pager;
	private TeacherVotePagerAdapter pageAdapter;
	private PagerSlidingTabStrip tabs;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_vote);
		initActionbar();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(15);
		pager = (ViewPager) this.findViewById(R.id.pager);  
		pageAdapter = new TeacherVotePagerAdapter(getSupportFragmentManager(), app.getUser_2());
        pager.setAdapter(pageAdapter);
        tabs.setViewPager(pager);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionbar(){
		navTitleText.setText("调查投票");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				TeacherVoteActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});
		navRightBtn.setVisibility(View.VISIBLE);
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发起投票界面
				Intent intent = new Intent(TeacherVoteActivity.this,SendVoteActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP: if SendVoteActivity already runs in the task, the
				// activities above it are closed and that instance comes to the front instead of a
				// new one stacking.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				TeacherVoteActivity.this.overridePendingTransition(R.anim.push_up_in,R.anim.push_right_out);
			}
		});
	}
}
