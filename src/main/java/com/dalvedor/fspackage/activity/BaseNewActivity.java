/*
 * Base activity for screens whose action bar is the action_bar_edit_title layout, giving
 * subclasses its left and right buttons, right image button and title view. It also keeps the
 * logged-in user across recreation, leads to login when the user cannot be recovered, and marks
 * the current activity and foreground flag between onResume and onPause, with Umeng page and
 * session calls. Subclasses get a shared ImageLoader setup: animateFirstListener notes in
 * onLoadingStarted whether each URI was already cached, and in onLoadingComplete re-reads a cached
 * image through LoadImageUtils and, when its byte size differs, removes it from both caches and
 * displays it again.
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
import android.widget.Button;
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

/**
 * Activity基类
 */
public class BaseNewActivity extends ActionBarActivity {

    /******************************************************
     * 全局变量
     *****************************************************/
    protected ZBApplication app;

    /**
     * The four views below come from the custom action-bar view and stay null until onCreate has
     * run.
     */
    protected Button navNewLeftBtn;

    protected Button navNewRightBtn;

    protected ImageButton navNewRightImageBtn;

    protected TextView navNewTitleText;

    /**
     * user_default is shown while loading, for an empty URI and on failure; images are cached in
     * memory and on disc, and RoundedBitmapDisplayer gets a radius of 0.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.user_default)
            .showImageOnFail(R.drawable.user_default)
            .showImageOnLoading(R.drawable.user_default).cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(0)).build();

    /**
     * The cache result for each URI is recorded in onLoadingStarted and read in onLoadingComplete to decide whether to
     * check the cached image against the server.
     */
    protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
        // A URI is in this set exactly when its most recent onLoadingStarted found a cached copy.
        final Set<String> cachedUris = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Called with the application before every cache lookup.
            ImageCacheUtils.isNeedClearCacher(app);
            // The memory cache is checked first; the disc cache only when memory has no key for
            // the URI.
            List<String> key_list = MemoryCacheUtil.findCacheKeysForImageUri(imageUri,
                    ImageLoader.getInstance().getMemoryCache());
            boolean cacheFound = !key_list.isEmpty();
            ZBLog.e("ImageLoading cacheFound:", key_list.toString());

            if (!cacheFound) {
                ZBLog.e("ImageLoading :", "has");
                File discFile = DiscCacheUtil.findInCache(imageUri,
                        ImageLoader.getInstance().getDiscCache());
                if (discFile != null) {
                    ZBLog.e("ImageLoading:", discFile.toString());
                    // A disc entry counts only if its file exists.
                    cacheFound = discFile.exists();
                }
            }
            if (cacheFound) {
                cachedUris.add(imageUri);
            } else {
                cachedUris.remove(imageUri);
            }
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage) {
            // Images that were just downloaded skip the comparison below.
            if (cachedUris.contains(imageUri))// 有缓存时
            {
                File discFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance()
                        .getDiscCache());
                if (discFile != null) {
                    // 获得文件缓存大小
                    final Bitmap tmp = BitmapFactory.decodeFile(discFile.getAbsolutePath());

                    // The listener receives the image fetched for the URI; a null bitmap leaves
                    // the caches untouched.
                    LoadImageUtils.getInputStreamSize(imageUri, new ReadCompleteListener() {
                        @Override
                        public void readCompleteListener(Bitmap bitmap) {
                            if (bitmap != null) {
                                // 判断缓存是否有变化
                                if (tmp == null || sizeOf(tmp) != sizeOf(bitmap)) {
                                    // 清除原来图片的缓存
                                    MemoryCacheUtil.removeFromCache(imageUri, ImageLoader
                                            .getInstance().getMemoryCache());
                                    DiscCacheUtil.removeFromCache(imageUri, ImageLoader
                                            .getInstance().getDiscCache());
                                    // The view is updated only through runOnUiThread, after both
                                    // caches have dropped the old copy.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageLoader.getInstance().displayImage(imageUri,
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

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            // Assumes the listener is used with ImageViews; a null view is skipped.
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.user_default);
            }
        }

    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOf(Bitmap data) {
        // getByteCount exists only from HONEYCOMB_MR1 on, so older versions multiply row bytes by
        // height: 400 bytes per row times 100 rows gives 40000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    /*******************************************************************************
     * 继承重写
     ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ZBApplication) getApplication();
        // The user is restored only for a recreated activity whose application has lost its user;
        // otherwise login is started and this activity closes.
        if (savedInstanceState != null) {
            if (app.getUser_2() == null) {
                User user = (User) savedInstanceState.get("User");
                if (user != null) {
                    app.setUser(user);
                } else {
                    Intent i = new Intent(this, NewLoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }
        app.activityList.add(this);
        // Home, up and logo are turned off and only the custom layout is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_edit_title);
        // Lookups go through getCustomView, so they must follow setCustomView.
        navNewLeftBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.navNewLeftBtn);
        navNewRightBtn = (Button) getSupportActionBar().getCustomView().findViewById(
                R.id.navNewRightBtn);
        navNewRightImageBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(
                R.id.navNewRightImageBtn);
        navNewTitleText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.editTitle);

    }

    /*
     * 保存信息在重启
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user is saved only when one is logged in; a bundle without it leads to login in
        // onCreate.
        if (app.getUser_2() != null)
            outState.putParcelable("User", app.getUser_2());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the class name as the page name, pairing this call with onPageEnd
        // in onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        app.setCurrentActivity(this);
        app.isRunningAtForeground = isRunningInForeground();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        app.setCurrentActivity(null);
        app.isRunningAtForeground = false;
    }

    protected boolean isRunningInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) gives at most the top task; the app is in front when that task's top
        // activity's package matches this one, ignoring case.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (!tasksInfo.isEmpty()) {
            String nameString = tasksInfo.get(0).topActivity.getPackageName();
            if (nameString.equalsIgnoreCase(getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
