/*
 * Base activity for the password-recovery screens. It replaces the action bar content with the
 * action_bar_find_password layout, hands its left button and title text to subclasses, and adds
 * each instance to app.activityList. Like the other base activities it marks itself as the current
 * activity and sets the foreground flag on resume, clears both on pause, and saves the logged-in
 * user under "User".
 */
package com.dalvedor.fspackage.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Activity基类
 */
public class BaseFindPasswordActivity extends ActionBarActivity {

    /******************************************************
     * 全局变量
     *****************************************************/
    protected ZBApplication app;

    /**
     * Found in the custom action-bar view by R.id.navLeftBtn; subclasses attach its click
     * handling.
     */
    protected ImageButton navNewLeftBto;

    /**
     * Title view found by R.id.mytext in the same custom view.
     */
    protected TextView navNewTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ZBApplication) getApplication();
        app.activityList.add(this);
        // 设置ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Home, up and logo are turned off and only the custom view is shown, so the bar shows
        // just the inflated layout.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_find_password);

        // 初始化控件
        navNewLeftBto = (ImageButton) getSupportActionBar().getCustomView().findViewById(
                R.id.navLeftBtn);
        navNewTitleText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.mytext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the class name of each screen that comes to the front.
        ZBLog.e("CurrentActivity", this.getClass().getName());
        MobclickAgent.onResume(this);
        app.setCurrentActivity(this);
        // Cleared again in onPause, so it holds only while one of these screens is resumed.
        app.isRunningAtForeground = isRunningInForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        app.setCurrentActivity(null);
        app.isRunningAtForeground = false;
    }

    protected boolean isRunningInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (!tasksInfo.isEmpty()) {
            String nameString = tasksInfo.get(0).topActivity.getPackageName();
            if (nameString.equalsIgnoreCase(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /*
     * 保存信息在重启
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (app.getUser_2() != null)
            outState.putParcelable("User", app.getUser_2());

    }
}
