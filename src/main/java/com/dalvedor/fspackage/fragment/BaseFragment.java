/*
 * Base class for fragments hosted by an ActionBarActivity. In onCreate it restores the logged-in
 * User from saved state into the application object, or sends the user to the login screen, and
 * then initializes the shared image loader. Once the activity exists, it looks up the action bar's
 * custom-view controls for subclasses. It also supplies avatar display options and a loading
 * listener that checks cached images against the network copy and refreshes them when their
 * decoded size differs. Analytics page events and saving the User under the key "User" follow the
 * fragment lifecycle.
 */
package com.dalvedor.fspackage.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.utils.ImageCacheUtils;
import com.dalvedor.fspackage.utils.LoadImageUtils;
import com.dalvedor.fspackage.utils.ReadCompleteListener;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BaseFragment extends Fragment {

	/**
	 * 所有Fragment的基类
	 */
	protected ZBApplication app;

	// Fragment的父类Activity的ActionBar控件
	protected ImageButton navLeftBtn;
	/**
	 * These action bar views are null until onActivityCreated runs, so subclasses cannot use them
	 * in onCreate.
	 */
	protected ImageButton navRightBtn;
	protected TextView navTitleText;
	protected ImageView connectingImageView;
	protected Button reconnectBtn;

	protected ImageButton rightTop_bto;

	/**
	 * Shared singleton instance; onCreate configures it with init before any images are displayed.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder drawable covers an empty URI, a failure and loading in progress. Memory and
	 * disk caching are both on, which the listener below relies on to find a cached copy.
	 * resetViewBeforeLoading clears a reused view before the new load.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_default)
			.showImageOnFail(R.drawable.user_default)
			.showImageOnLoading(R.drawable.user_default).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
			.resetViewBeforeLoading(true).build();

	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		// Per-view cache state, set in onLoadingStarted and read in onLoadingComplete.
		final Map<View, Boolean> cacheFoundByView = new WeakHashMap<View, Boolean>();

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// 检查图片缓存是否需要清理
			ImageCacheUtils.isNeedClearCacher(app);

			// 首先查询内存缓存中是否有
			List<String> memoryCacheKeys = MemoryCacheUtil
					.findCacheKeysForImageUri(imageUri, ImageLoader
							.getInstance().getMemoryCache());
			// Memory is checked first; the disk cache is queried only when memory holds no key for
			// this URI.
			boolean cacheFound = !memoryCacheKeys.isEmpty();
			ZBLog.e("ImageLoading cacheFound:", memoryCacheKeys.toString());

			if (!cacheFound) {
				// 没有就查询磁盘缓存是否存在
				ZBLog.e("ImageLoading :", "has");
				File discCacheFile = DiscCacheUtil.findInCache(imageUri,
						ImageLoader.getInstance().getDiscCache());
				if (discCacheFile != null) {
					ZBLog.e("ImageLoading:", discCacheFile.toString());
					// A disk entry counts as a hit only if its file still exists.
					cacheFound = discCacheFile.exists();
				}
			}
			// Stored per view so that onLoadingComplete knows whether this load came from cache.
			// The weak keys let discarded views drop out without explicit cleanup.
			cacheFoundByView.put(view, cacheFound);

		}

		@Override
		public void onLoadingComplete(final String imageUri, final View view,
				Bitmap loadedImage) {

			// remove both reads and clears the flag, so each start and complete pair is consumed
			// once; null means no start was recorded for this view.
			Boolean cacheFound = cacheFoundByView.remove(view);
			if (cacheFound != null && cacheFound) {
				// 先看看缓存是否更新，不更新则不管
				File discCacheFile = DiscCacheUtil.findInCache(imageUri,
						ImageLoader.getInstance().getDiscCache());
				if (discCacheFile != null) {
					// Decodes the cached disk file for comparison. tmp is null if decoding fails,
					// and the check inside the callback then skips the comparison.
					final Bitmap tmp = BitmapFactory.decodeFile(discCacheFile
							.getAbsolutePath());
					// 一般情况下如果图片一样的话，字节数也是一样的
					// 获取网络图片的字节数，和本地的缓存的字节数进行比较
					LoadImageUtils.getInputStreamSize(imageUri,
							new ReadCompleteListener() {
								@Override
								public void readCompleteListener(
										final Bitmap bitmap) {
									if (null != bitmap && null != tmp) {
										ZBLog.e("sizeOf(tmp)", "sizeOf(tmp) = "+sizeOf(tmp));
										
										ZBLog.e(" sizeOf(bitmap)", " sizeOf(bitmap) = " +sizeOf(bitmap) );
										
										// Compares decoded pixel byte counts, not file sizes: a
										// 100x100 ARGB_8888 image is 40000 bytes either way, so
										// images with the same dimensions and pixel config count
										// as unchanged.
										if (sizeOf(tmp) != sizeOf(bitmap)) {
											// 更新缓存
											MemoryCacheUtil.removeFromCache(
													imageUri, ImageLoader
															.getInstance()
															.getMemoryCache());
											DiscCacheUtil.removeFromCache(
													imageUri, ImageLoader
															.getInstance()
															.getDiscCache());
											// 重新设置图片
											final Activity activity = getActivity();
											if (activity != null) activity.runOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															// Both caches were just cleared, so this load
															// fetches from the network. It passes no options or
															// listener, so it does not start another comparison.
															ImageLoader
																	.getInstance()
																	.displayImage(
																			imageUri,
																			(ImageView) view);
														}
													});
										}
									}
								}
							});

				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int sizeOf(Bitmap data) {
		// getByteCount only exists from API 12, so older devices use row stride times height: a
		// 100-pixel-wide ARGB_8888 bitmap has 400 row bytes, and 400 x 100 rows gives 40000.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ZBApplication) getActivity().getApplication();

		// Runs only when the fragment is re-created and the application no longer holds a user;
		// the Parcelable saved in onSaveInstanceState is read back.
		if (savedInstanceState != null && app.getUser_2() == null) {
			User user = (User) savedInstanceState.get("User");
			if (user != null) {
				app.setUser(user);
			} else {
				// 返回登陆页面
				Intent intent = new Intent(getActivity(),
						NewLoginActivity.class);
				startActivity(intent);
				// Finishing the host stops the user from returning to a screen with no user;
				// onCreate still continues past this and initializes the image loader.
				getActivity().finish();
			}
		}

		// Default configuration built from the activity context; init is called on every fragment
		// creation.
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		imageLoader.init(config);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws if the host is not an ActionBarActivity. The action bar must also have a
		// custom view containing these IDs, otherwise getCustomView returns null and the lookups
		// throw.
		ActionBarActivity activity = (ActionBarActivity) getActivity();

		navLeftBtn = (ImageButton) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.navLeftBtn);
		navRightBtn = (ImageButton) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.navRightBtn);
		rightTop_bto = (ImageButton) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.bindingImageButton);
		navTitleText = (TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.mytext);
		connectingImageView = (ImageView) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.loadingImageView);
		reconnectBtn = (Button) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.reconnectBtn);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a user is present; the key must match the one read back in onCreate.
		if (app.getUser_2() != null) {
			outState.putParcelable("User", app.getUser_2());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the concrete subclass's class name, so each fragment is tracked as its own page;
		// onPause ends the page under the same name.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
