/*
 * Base activity that restores the logged-in user after the activity is recreated, installs a
 * shared custom action bar, and reports page lifecycle to analytics. In onCreate it reads a saved
 * User from the bundle when the application no longer holds one, and sends the user to the login
 * screen if none was saved. It then registers itself in the application's activity list and looks
 * up the nav bar views that subclasses configure. onResume and onPause keep the application's
 * current-activity reference and foreground flag matched to this screen. It also offers shared
 * image options and a listener that, when an image was served from cache, downloads it again and
 * redisplays it if the decoded bitmap's byte size differs.
 */
package com.dalvedor.fspackage.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.utils.ImageCacheUtils;
import com.dalvedor.fspackage.utils.LoadImageUtils;
import com.dalvedor.fspackage.utils.ReadCompleteListener;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseSunshineActivity extends ActionBarActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Assigned in onCreate and null before then, so anything that uses it, including the image
	 * listener, must run after onCreate.
	 */
	protected ZBApplication app;
	
	/**
	 * Views from the custom action bar layout, found at the end of onCreate; subclasses must call
	 * super.onCreate before using them.
	 */
	protected ImageButton navLeftBtn;
	protected ImageButton navRightBtn;
	protected TextView navTitleText;
	protected TextView navRightText;
	protected TextView downArrowTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZBApplication) getApplication();
		// A non-null bundle means the activity is being recreated; the user is restored only if
		// the application instance no longer holds one.
		if(savedInstanceState != null)
		{
			if(app.getUser_2() == null)
			{
				// Reads the same "User" key that onSaveInstanceState writes.
				User user = (User) savedInstanceState.get("User");
				if (user != null) {
					app.setUser(user);
				} else {
					// No saved user either, so go to login and finish; execution still continues
					// below, so this instance is added to the list and its action bar is set up
					// anyway.
					Intent intent = new Intent(this, NewLoginActivity.class);
					startActivity(intent);
					finish();
				}			
			}
		}
		app.activityList.add(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Passing DISPLAY_SHOW_CUSTOM alone clears the title, home and logo flags, so only the
		// custom view from action_bar_sunshine is shown.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_sunshine);
		
		navLeftBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.navLeftBtn);
		navRightBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.navRightBtn);
		navTitleText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.mytext);
		navRightText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.navRightText);
		downArrowTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.downArrowTitle);
	}
	
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_default)//设定在URL为空时使用的图片
			.showImageOnFail(R.drawable.user_default)//设定从URL加载失败时使用的图片
			.showImageOnLoading(R.drawable.user_default)//加载显示的图片，在异步加载过程中显示图片
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0)).build();//圆角半径为0
	
	// 图像加载的监听器，显示当前加载的情况
	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		// URIs whose most recent load started with a cached copy, shared by all loads that use
		// this listener.
		final Set<String> cachedUris = Collections.synchronizedSet(new HashSet<String>());
		@Override
		public void onLoadingStarted(final String imageUri, View view) {
			// Lets ImageCacheUtils decide before each load whether caches need clearing.
			ImageCacheUtils.isNeedClearCacher(app);
			List<String> keys = MemoryCacheUtil.findCacheKeysForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
			// The memory cache is checked first; the disk cache is consulted only when no memory
			// key matches the URI.
			boolean cacheFound = !keys.isEmpty();
			ZBLog.e("ImageLoading cacheFound:", keys.toString());
			if(!cacheFound)
			{
				ZBLog.e("ImageLoading :", "has");
				File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
				if (imageFile != null) {
					ZBLog.e("ImageLoading:", imageFile.toString());
					cacheFound = imageFile.exists();
				}
			}
			// Records whether this URI was served from cache, which onLoadingComplete reads; a
			// load with no cached copy removes any earlier entry.
			if (cacheFound) {
				cachedUris.add(imageUri);
			} else {
				cachedUris.remove(imageUri);
			}
		}
		
		public void onLoadingComplete(final String imageUri, final View view,
				Bitmap loadedImage) {
			// 图片来自缓存时，与网络上的图片比较大小，不一致则清除缓存并重新加载
			if (cachedUris.contains(imageUri)) {
				File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
				
				if (imageFile != null) {
					// Decodes the disk copy so it can be compared with a fresh download; if
					// decoding returns null, the later check treats it as a mismatch.
					final Bitmap tmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					LoadImageUtils.getInputStreamSize(imageUri, new ReadCompleteListener() {
						
						@Override
						public void readCompleteListener(Bitmap bitmap) {
							// A null download leaves the caches untouched. Sizes are byte counts,
							// not pixels: two 100x100 ARGB_8888 bitmaps both give 40000, so a
							// changed image with the same dimensions and config is not detected.
							if(bitmap != null && (tmp == null || sizeOf(tmp) != sizeOf(bitmap)))
							{
								// Both caches are cleared so the displayImage call below cannot be
								// served from either and must fetch the image again.
								MemoryCacheUtil.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
								DiscCacheUtil.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
								
								// displayImage is posted to the UI thread because it updates the
								// view.
								BaseSunshineActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Uses the loader's default options rather than this
										// activity's options, and passes no listener.
										ImageLoader.getInstance().displayImage(imageUri, (ImageView)view);
										
									}
								});
							}
							
						}
					});
				}
				
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// The view is cast without a type check, so this listener must only be attached to
			// loads into an ImageView.
			ImageView image = (ImageView)view;
			if(image != null)
			{
				image.setImageResource(R.drawable.user_default);
			}
		}
	};  
	
	/**
	 * Bitmap memory size in bytes: rowBytes times height before API 12, where getByteCount is not
	 * available. For example, 100x100 ARGB_8888 gives 400*100 = 40000.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		app.setCurrentActivity(this);
		// The foreground flag is computed from the top task rather than set to true outright.
		app.isRunningAtForeground = this.isRunningInForeground();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		// Cleared on every pause; the next activity to resume sets itself again.
		app.setCurrentActivity(null);
		app.isRunningAtForeground = false;
	}
	
	protected boolean isRunningInForeground() 
	{		
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);    
		// Only the most recent task is requested; the result is true when that task's top activity
		// belongs to this app's package, compared case-insensitively.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);    
		  
		if (!tasksInfo.isEmpty()) {
			String topActivityName = tasksInfo.get(0).topActivity.getPackageName();
			return topActivityName.equalsIgnoreCase(getPackageName());
		}
		return false;
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null user is written; on recreation, onCreate treats its absence as a reason
		// to go to login.
		if (app.getUser_2() != null)
		{
			outState.putParcelable("User", app.getUser_2());
		}
	}
	
}
