/*
 * Shows the "我的文件" screen: a ViewPager filled by MyFilePagerAdapter, which is built from the
 * "type" string in the intent extras, with a tab strip bound to that pager. The back button
 * finishes the screen with a slide animation.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.MyFilePagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;

public class MyFileActivity extends BaseSunshineActivity {
	private ViewPager pager;
	private MyFilePagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabs;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() returns null when the intent carries no extras, so callers must always put
		// "type".
		type = getIntent().getExtras().getString("type");
		initActionBar();
		setContentView(R.layout.activity_my_file);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(15);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyFilePagerAdapter(getSupportFragmentManager(), type);
		pager.setAdapter(pagerAdapter);
		// The strip is bound after the pager already has its adapter.
		tabs.setViewPager(pager);
	}

	// 初始化导航栏
	private void initActionBar() {
		navTitleText.setText("我的文件");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			MyFileActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});

	}

}
