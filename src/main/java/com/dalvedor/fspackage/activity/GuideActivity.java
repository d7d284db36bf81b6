/*
 * Shows a swipeable guide whose pages are built from the paired title and text arrays, with a
 * start button only on the last page. Page changes drive the button's visibility through
 * onPageSelected. Both the button and the back key end in leaveGuide, which reads and clears
 * app.isEnterGuideFromAbout to decide whether to open NMainActivity before finishing.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

/**
 * 功能：引导页
 * Shown after a user's first login (NewLoginActivity, LoginActivity), which goes on to the main
 * screen, and from the About list (app.isEnterGuideFromAbout set), which only returns there.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Page i shows GUIDE_TITLES[i] with GUIDE_TEXTS[i]. The page count comes from the titles, so
	 * both arrays must have the same length.
	 */
	private static final String[] GUIDE_TITLES = { "校园资讯", "家校沟通", "阳光功能" };
	private static final String[] GUIDE_TEXTS = { "学校新闻、栏目与校长信箱，随时了解学校动态",
			"豆信聊天、通知与作业，老师家长即时沟通", "考勤、成绩、表现、评语、投票，一手掌握" };

	private ViewPager guidePager;
	private Button startBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_user_guide);
		guidePager = (ViewPager) findViewById(R.id.guidePager);
		startBtn = (Button) findViewById(R.id.guideStartBtn);
		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.setOnPageChangeListener(this);
		startBtn.setOnClickListener(this);
		// The button to leave appears on the last page only.
		startBtn.setVisibility(GUIDE_TITLES.length == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guideStartBtn) {
			leaveGuide();
		}
	}

	/**
	 * Back is routed to leaveGuide so it leaves the same way as the button, opening the main
	 * screen after a first login.
	 */
	@Override
	public void onBackPressed() {
		leaveGuide();
	}

	/**
	 * From About the guide just closes; after a first login it opens the main screen.
	 */
	private void leaveGuide() {
		if (app.isEnterGuideFromAbout) {
			// Cleared so that a later guide not opened from About leaves to the main screen.
			app.isEnterGuideFromAbout = false;
		} else {
			Intent intent = new Intent(this, NMainActivity.class);
			startActivity(intent);
		}
		// Finishes in both cases, so the guide is never left on the back stack under the main
		// screen.
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// With three pages the button shows only on position 2; swiping back to 0 or 1 hides it
		// again.
		startBtn.setVisibility(position == GUIDE_TITLES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, added to the container and returned as its own key.
			// That is why isViewFromObject compares identity and destroyItem removes the same
			// view.
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.user_guide_page, container, false);
			((TextView) page.findViewById(R.id.guideTitleText)).setText(GUIDE_TITLES[position]);
			((TextView) page.findViewById(R.id.guideContentText)).setText(GUIDE_TEXTS[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
