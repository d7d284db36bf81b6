/*
 * Pages through a list of image addresses, with one full-size ImageView per page and a position
 * counter. onCreate reads the list and the start index, and attaches the adapter before calling
 * setCurrentItem, because the pager ignores that call while it has no adapter. onCreate sets the
 * counter directly, and afterwards onPageSelected keeps it current. Images load through the shared
 * imageLoader with pictureOptions.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：图片浏览
 * Pages through "image_urls" (server image addresses, or "file://" paths of picked photos),
 * starting at "image_index", with "n/total" over the pages.
 */
public class ImagePagerActivity extends BaseSunshineActivity implements ViewPager.OnPageChangeListener {

	private ViewPager imagePager;
	private TextView indicatorText;
	/**
	 * Never null after onCreate: a missing extra becomes an empty list, so the adapter's count is
	 * 0 instead of failing.
	 */
	private List<String> imageUrls;

	/**
	 * Every state without a bitmap (no address, loading, failure) shows picture_default. Memory
	 * and disc caching keep revisited pages from downloading again.
	 */
	private DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.picture_default)
			.showImageOnFail(R.drawable.picture_default)
			.showImageOnLoading(R.drawable.picture_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_image_browse);
		imageUrls = (List<String>) getIntent().getSerializableExtra("image_urls");
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_index", 0);
		imagePager = (ViewPager) findViewById(R.id.imagePager);
		indicatorText = (TextView) findViewById(R.id.imageIndicatorText);
		imagePager.setAdapter(new ImagePagerAdapter());
		imagePager.setOnPageChangeListener(this);
		imagePager.setCurrentItem(index);
		// Set directly so the counter is filled on opening without relying on the pager to report
		// the first page. With index 2 of 5 images it reads "3/5".
		showIndicator(index);
	}

	private void initActionBar() {
		navTitleText.setText("图片查看");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Positions are zero-based, hence the + 1 for display.
	 */
	private void showIndicator(int position) {
		indicatorText.setText((position + 1) + "/" + imageUrls.size());
	}

	@Override
	public void onPageSelected(int position) {
		showIndicator(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are created in code rather than inflated. FIT_CENTER keeps the whole image
			// visible at its own aspect ratio.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The loader fills the view asynchronously, so the page is returned at once, showing
			// the loading placeholder.
			imageLoader.displayImage(imageUrls.get(position), imageView, pictureOptions);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the pager drop pages it no longer keeps near the current one.
			container.removeView((View) object);
		}
	}
}
