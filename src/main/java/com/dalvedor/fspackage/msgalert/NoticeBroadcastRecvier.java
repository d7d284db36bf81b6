/*
 * Handles JPush broadcasts for received and opened notifications, and sets the launcher badge on
 * every call. On arrival, the extras JSON becomes a NoticeMsg. While the app runs, that message is
 * shown in-app when in the foreground and rebroadcast under its own action; otherwise it is
 * appended to a message cache file. On opening, the extras become a PushBundle, built either from
 * a type code with fixed chat targets or from explicit uid, type, name and att fields, and
 * SplashActivity is started with it. verifyJsonVolume picks between those two extras shapes.
 */
package com.dalvedor.fspackage.msgalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dalvedor.fspackage.activity.SplashActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.NoticeMsg;
import com.dalvedor.fspackage.entity.PushBundle;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送信息通知栏广播接收器
 */
public class NoticeBroadcastRecvier extends BroadcastReceiver {

    private static String TAG = "PUSH_MSG_Recvier";

    @Override
    public void onReceive(Context context, Intent intent) {

        //显示角标
        ShortcutBadger.applyCount(context, 1);

        String action = intent.getAction();
        // Assumes the application object is a ZBApplication; its running and foreground flags
        // steer the branches below.
        ZBApplication app = (ZBApplication) context.getApplicationContext();
        if (action.equalsIgnoreCase(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {

            /**
             * 此代码块用于处理push推送过来的通知消息
             */
            Bundle bundle = intent.getExtras();
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

            try {

                ZBLog.e("extra:", extras);

                // Malformed extras, or a missing type or userid field, throw JSONException and
                // land in the catch at the end, so the message is neither shown, broadcast nor
                // cached.
                JSONObject jsonObj = new JSONObject(extras);

                // Extras without an "extra" key are skipped entirely on arrival; only the badge
                // above is applied.
                if (verifyJsonVolume(jsonObj, "extra")) {

                    String type = jsonObj.getString("type");
                    String attribute = jsonObj.getString("extra");
                    String userid = jsonObj.getString("userid");

                    NoticeMsg msg = new NoticeMsg();
                    msg.setTitle(title);
                    msg.setContent(content);
                    msg.setType(type);
                    msg.setExtra(attribute);
                    msg.setUserid(userid);

                    // 应用程序运行时收到信息的情况下，进行操作
                    if (app.isAppRunning()) {

                        ZBLog.e(TAG, "title" + title);
                        ZBLog.e(TAG, "content" + content);
                        ZBLog.e(TAG, "extras" + extras);
                        ZBLog.e(TAG, "userid" + userid);
                        ZBLog.e(TAG, "notificationId" + notificationId);


                        // Foreground arrivals are shown inside the app as an alert, and the system
                        // notification for them is then removed.
                        if (app.isRunningAtForeground) {

                            // With no current activity the alert cannot be shown, so the case is
                            // reported to analytics instead; the notification is still cleared.
                            if (app.getCurrentActivity() != null) {
                                AppMsgUtils.showInfo(app.getCurrentActivity(), content);
                            } else {

                                //此处进行错误API上报
                                MobclickAgent.reportError(context, "App get CurrentActivity is null");
                            }
                            //清除该条通知
                            JPushInterface.clearNotificationById(context, notificationId);

                        }

                        // 发送广播,将推送的消息传递给相关需要信息的频道对象
                        Intent notiIntent = new Intent("com.dalvedor.fspackage.ACTION_REVICER_MSG_FEATURE");
                        Bundle msgBundle = new Bundle();
                        msgBundle.putParcelable("Msg", msg);
                        notiIntent.putExtras(msgBundle);
                        context.sendBroadcast(notiIntent);

                    } else {
                        // 程序未运行时，将消息缓存到文件

                        ArrayList<NoticeMsg> arrayList = ConfigFileUtils.readArrayFromFile(context, "notice_alert_cache_file.bat");

                        if (arrayList == null) {

                            arrayList = new ArrayList<NoticeMsg>();
                            arrayList.add(msg);
                            ConfigFileUtils.savedArrayToFile(context, "notice_alert_cache_file.bat", arrayList);
                        } else {

                            arrayList.add(msg);
                            ConfigFileUtils.savedArrayToFile(context, "notice_alert_cache_file.bat", arrayList);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equalsIgnoreCase(JPushInterface.ACTION_NOTIFICATION_OPENED)) {


            // 清除所有的通知栏信息
            JPushInterface.clearAllNotifications(context);

            // 通知被用户点击时进行的操作
            Bundle bundle = intent.getExtras();

            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

            ZBLog.e(TAG, "content = " + content);
            ZBLog.e(TAG, "title = " + content);
            ZBLog.e(TAG, "extras = " + extras);

            try {
                JSONObject jsonObject = new JSONObject(extras);
                // Two extras shapes: with an "extra" key the target chat is chosen from the type
                // code, otherwise uid, type, name and att are read as given.
                if (verifyJsonVolume(jsonObject, "extra")) {

                    String type = jsonObject.getString("type");
                    String id = jsonObject.getString("extra");

                    // These defaults stand for type codes not listed below, such as "4": the
                    // bundle then gets empty uid, name and att with chart type "chat".
                    String name = "";

                    String att = "";

                    String chartType = "chat";

                    String uid = "";

                    // For type "0" the att string wraps the id, so id "42" gives {"id":"42"}, with
                    // a trailing comma; type "10" is the only other code that builds att this way.
                    if (type.equals("0")) {

                        // 通知公告
                        name = "通知公告";
                        // Each known type code maps to a fixed uid and a display name.
                        uid = "40001001@127.0.0.1";

                        att += "{";
                        att += "\"id\":\"" + id + "\"";
                        att += "},";

                    } else if (type.equals("1")) {

                        // 能力提升
                        name = "能力提升";
                        uid = "40001002@127.0.0.1";

                    } else if (type.equals("2")) {

                        // 学生成绩
                        name = "学生成绩";
                        uid = "40001003@127.0.0.1";
                    } else if (type.equals("3")) {
                        // 工资查询
                        name = "工资查询";
                        uid = "40001010@127.0.0.1";

                    } else if (type.equals("5")) {

                        // 学生表现
                        name = "学生表现";
                        uid = "40001005@127.0.0.1";

                    } else if (type.equals("6")) {
                        // 课堂考勤
                        name = "课堂考勤";
                        uid = "40001004@127.0.0.1";
                    } else if (type.equals("8")) {
                        // 系统消息
                        name = "系统消息";
                        uid = "40004040@127.0.0.1";
                    } else if (type.equals("10")) {

                        name = "精品推荐";
                        uid = "40001011@127.0.0.1";

                        att += "{";
                        att += "\"id\":\"" + id + "\"";
                        att += "},";
                    }

                    PushBundle pushBundle = new PushBundle(uid, chartType, name, att);

                    Intent intentActivity = new Intent(context, SplashActivity.class);
                    // Starting an activity from a receiver's non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundleMsg = new Bundle();
                    bundleMsg.putParcelable("pushBundle", pushBundle);
                    intentActivity.putExtras(bundleMsg);
                    context.startActivity(intentActivity);

                } else {

                    // If any of these four keys is missing, JSONException is thrown and no
                    // activity starts.
                    String uid = jsonObject.getString("uid");
                    String type = jsonObject.getString("type");
                    String name = jsonObject.getString("name");
                    String att = jsonObject.getString("att");

                    ZBLog.e("TAG", "att = " + att);

                    // Here the pushed type field fills the chart type slot that the other branch
                    // fixes to "chat".
                    PushBundle pushBundle = new PushBundle(uid, type, name, att);

                    Intent intentActivity = new Intent(context, SplashActivity.class);
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundleMsg = new Bundle();
                    bundleMsg.putParcelable("pushBundle", pushBundle);
                    intentActivity.putExtras(bundleMsg);
                    context.startActivity(intentActivity);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 检验json中是否含有key
     *
     * @param jsonValues
     * @param key
     * @return
     */
    private boolean verifyJsonVolume(JSONObject jsonValues, String key) {
        // JSONObject.get throws when the key is absent, which the catch turns into false; a key
        // mapped to JSON null still counts as present.
        boolean flag = false;
        try {
            jsonValues.get(key);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
}
