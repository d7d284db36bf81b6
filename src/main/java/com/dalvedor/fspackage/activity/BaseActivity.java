/*
 * Base activity that keeps the logged-in user across activity recreation and tracks which activity
 * is in front. The user is written to the saved-state bundle under "User" and read back in
 * onCreate and onRestoreInstanceState; when no user can be recovered, the activity starts
 * NewLoginActivity and finishes. Every instance adds itself to app.activityList and, between
 * onResume and onPause, is the application's current activity, with matching Umeng session calls.
 */
package com.dalvedor.fspackage.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.User;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends ActionBarActivity {

    /**
     * Set in onCreate; subclasses can use it only after calling super.onCreate.
     */
    protected ZBApplication app;


    /*******************************************************************************
     * 继承重写
     ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ZBApplication) getApplication();
        // Only a restored activity is checked, and only when the application has lost its user.
        if (savedInstanceState != null) {
            if (app.getUser_2() == null) {
                User user = (User) savedInstanceState.get("User");
                if (user != null) {
                    app.setUser(user);
                } else {
                    // No user in the bundle either, so the login screen is started and this
                    // activity closes.
                    Intent i = new Intent(this, NewLoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }
        // Runs even when finish() was just called above.
        app.activityList.add(this);

    }

    /*
     * 保存信息在重启
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No user means nothing is saved, so a later restore of this bundle leads to the login
        // screen.
        if (app.getUser_2() != null)
            outState.putParcelable("User", app.getUser_2());

    }

    /*
     * 保存信息在重启
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Unlike onCreate, this sets the user from the bundle even when the application
            // already has one.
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

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        app.setCurrentActivity(this);
        // Recomputed on resume and cleared on pause; the next resumed activity sets it again.
        app.isRunningAtForeground = isRunningInForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        app.setCurrentActivity(null);
        app.isRunningAtForeground = false;
    }

    /*******************************************************************************
     * 方法
     */
    protected boolean isRunningInForeground() {
        // getRunningTasks(1) gives at most the top task; the app counts as in front when that
        // task's top activity's package matches this one, ignoring case.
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

}
