/*
 * Sets up process-wide services when the app starts and then holds shared state that activities
 * and managers read through this object. onCreate starts the push service, the database helper,
 * the XMPP packet parsers, the image loader and the media folders, in that order. Afterwards the
 * object holds several kinds of state. It keeps the signed-in user, which getUser_2 reloads from
 * local storage when the field is null. It also keeps the current foreground activity, the cached
 * notice list, and flags used by the chat connection and room creation. isTeacher depends on
 * getUser_2 and, when reading the user fails, on a current activity having been set. The static
 * members (badge type, bitmap, context) are reachable without an instance, and getGlobalContext
 * returns null until onCreate has run.
 */
package com.dalvedor.fspackage.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.dalvedor.chat.asmack.extensions.CreateRoomIQProvider;
import com.dalvedor.chat.asmack.extensions.CustomCreateRoomIQProvider;
import com.dalvedor.chat.asmack.extensions.LeaveRoomIQProvider;
import com.dalvedor.chat.asmack.extensions.LoadBindUserMessageIQProvider;
import com.dalvedor.chat.asmack.extensions.LoadRoomMemberIQProvider;
import com.dalvedor.chat.asmack.extensions.MUCPacketExtensionProvider;
import com.dalvedor.chat.asmack.extensions.MessageExtensionProvider;
import com.dalvedor.chat.asmack.extensions.ReplyMessageExtensionProvider;
import com.dalvedor.chat.asmack.extensions.RoomDestoryOrDeletedIQProvider;
import com.dalvedor.chat.asmack.extensions.RoomMemberManagerIQProvider;
import com.dalvedor.chat.asmack.extensions.SubPresenceRecProvider;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.customui.BadgeView;
import com.dalvedor.fspackage.customui.CustomDailog;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.NoticeMsg;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.sdkmanager.QuPaiSDKManager;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.ZBImageDecoder;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 全局的一些管理
 */
public class ZBApplication extends MultiDexApplication {
    /**
     * 用于判断小红点是显示在“教学空间”还是“设置”
     *
     */
    public static void setShowBadge(int type) {
        // The value goes into a static field, so it is shared process-wide and outlives any single
        // activity.
        showType = type;
    }

    public static int getShowBadge() {
        return showType;
    }

    /**
     * Starts at 0 and keeps the last value passed to setShowBadge for as long as the process
     * lives.
     */
    private static int showType = 0;

    public boolean isLoadBindUserTag() {
        return loadBindUserTag;
    }

    public void setLoadBindUserTag(boolean loadBindUserTag) {
        this.loadBindUserTag = loadBindUserTag;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    private boolean loadBindUserTag = false;
    private boolean isOffline = false;

    public boolean isLoadFace() {
        return isLoadFace;
    }

    public void setLoadFace(boolean isLoadFace) {
        this.isLoadFace = isLoadFace;
    }

    public boolean isLoadFace = false;

    public BadgeView getFlagBadgeView() {
        return flagBadgeView;
    }

    public void setFlagBadgeView(BadgeView flagBadgeView) {
        this.flagBadgeView = flagBadgeView;
    }

    public BadgeView flagBadgeView;
    /**
     * These connection flags are read and written directly by callers; this class only gives them
     * their starting values.
     */
    public boolean isNeedToReconnectOF = true;
    public boolean isConnectingOf = false;
    /**
     * Created empty in onCreate, so it is null if read before the application has been created.
     */
    public List<Activity> activityList;
    public boolean isEnterGuideFromAbout;
    public boolean isRunningAtForeground;

    /**
     * Obtained in onCreate through DataBaseHelper.getInstance and closed in onTerminate when not
     * null.
     */
    public DataBaseHelper helper;
    /**
     * Built in onCreate and passed to the image loader configuration, so this same object decodes
     * every image loaded through ImageLoader.
     */
    public ZBImageDecoder decoder;
    // The signed-in user, stored by setUser: some managers read the field directly, everything
    // else goes through getUser_2().
    public User Gloab_User;
    private boolean isNeedToCreateRoom;
    /**
     * 登录信息配置的文件名称
     */
    public String loginConfigFileName = "UserInfoConfig";
    /**
     * Reset to false in every onCreate, so a new process always starts as not logged in until a
     * caller sets it.
     */
    public boolean islogin;
    /**
     * 不利用shared本地来判断是否已经退出登录
     */
    public boolean isNeedToLogin = false;

    /**
     * Set through setCurrentActivity. isTeacher uses it to open the login screen and finish the
     * current screen when the user can't be read.
     */
    private Activity mCurrentActivity = null;

    /**
     * Each getMsgArrayList call replaces this list with the copy read from the cache file. Only
     * savedNoticeStatusArray writes it back, and setMsgArrayList changes memory only.
     */
    public ArrayList<NoticeMsg> msgArrayList;

    /**
     * A static holder, so a bitmap set from one screen can be read from another without passing it
     * through an Intent.
     */
    private static Bitmap bitmap;
    /**
     * Assigned at the start of onCreate; getGlobalContext returns it.
     */
    private static Context context;
    private XMPPAPIManager xaManager;
    /**
     * Filled lazily by getOfLogoutDate when empty, or set explicitly by setOfLogoutDate.
     */
    private String ofLogoutDate;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Debug logging is switched off before init so the push library starts quietly.
        JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this); // 初始化 JPush
        activityList = new ArrayList<Activity>();
        islogin = false;
        isEnterGuideFromAbout = false;
        helper = DataBaseHelper.getInstance(this);
        isNeedToCreateRoom = false;

        // 添加室友命令的解析
        ProviderManager.getInstance().addIQProvider("query", "jxb:muc:info", new MUCPacketExtensionProvider(this));
        // 添加创建房间的解析
        ProviderManager.getInstance().addIQProvider("manager", "muc:manager:process",
                new CreateRoomIQProvider(this));
        // 添加室友信息房间加载用户列表
        ProviderManager.getInstance().addIQProvider("load", "com:douwong:load:room:member",
                new LoadRoomMemberIQProvider(this));
        // 添加修改自定义房间的名称用的
        ProviderManager.getInstance().addIQProvider("status", "custom:create:proccess",
                new CustomCreateRoomIQProvider(this));
        // 添加修改自定义房间人员的数据
        ProviderManager.getInstance().addIQProvider("manager", "room:member:manager",
                new RoomMemberManagerIQProvider(this));
        // 添加离开房间
        ProviderManager.getInstance().addIQProvider("manager", "custom:room:manager",
                new LeaveRoomIQProvider(this));
        // 对自定义房间删除并且退出
        ProviderManager.getInstance().addIQProvider("notice", "delete:room:info",
                new RoomDestoryOrDeletedIQProvider(this));
        // 添加绑定账号请求的离线时间戳
        ProviderManager.getInstance().addIQProvider("offline", "offline:message:handler",
                new LoadBindUserMessageIQProvider(this));
        // 添加昵称名称
        ProviderManager.getInstance().addExtensionProvider("name", "user:nickname:name",
                new SubPresenceRecProvider());
        // 时间戳
        ProviderManager.getInstance().addExtensionProvider("time", "chat:server:time", new MessageExtensionProvider());

        // 添加回复
        ProviderManager.getInstance().addExtensionProvider("reply", "douwong:xmpp:reply",
                new ReplyMessageExtensionProvider());

        // Smack keys each parser by element name plus namespace, so the three providers registered
        // for "manager" don't replace one another, because their namespaces differ. XMPPAPIManager
        // is then fetched with this application and kept for xmppapiManager().
        xaManager = XMPPAPIManager.getInstance(this);
        // These defaults cache each image both in memory and on disk for every display call that
        // supplies no options of its own.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .build();
        decoder = new ZBImageDecoder(false);

        // Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), so they yield to the UI thread.
        // LIFO order loads the most recently requested images first. Disk cache file names are MD5
        // hashes of the image URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDecoder(decoder)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        L.disableLogging();
        // ImageLoader must be initialised once with this configuration before any image is
        // displayed through it.
        ImageLoader.getInstance().init(config);

        // The media folders are created at startup, so later code that saves audio, images, video,
        // files or cache can write into them directly.
        FileExploer.createPath(Constant.Audio_Path);
        FileExploer.createPath(Constant.Image_Path);
        FileExploer.createPath(Constant.Video_Path);
        FileExploer.createPath(Constant.File_Path);
        FileExploer.createPath(Constant.Cache_Path);
        // 初始化趣拍云SDK
        QuPaiSDKManager.INSTANCE.initQuPaiSDK(getApplicationContext());

    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this close of the database helper is not guaranteed to run.
        super.onTerminate();
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * 设置用户全局信息的时候用的
     */
    public void setUser(User user) {
        this.Gloab_User = user;
    }

    // 内存回收之后有空值的
    public User getUser_2() {
        // When the field is null, for example after the process was recreated, the user is re-read
        // with FileUtils.readUserInfo and cached. If that also yields null, null is returned.
        if (Gloab_User == null) {
            ZBLog.e("ZBApplication", "还是空指针");
            Gloab_User = FileUtils.readUserInfo(this);
        }
        return Gloab_User;
    }

    public boolean isTeacher() {

        // A user type of 0 counts as teacher. Any exception, including one from a null user, is
        // logged and reported to analytics, and then the current activity opens NewLoginActivity
        // and finishes. In that case the method returns false.
        boolean result = false;
        try {
            if (getUser_2().getUserType() == 0) {
                result = true;
            }

        } catch (Exception e) {
            ZBLog.e("错误信息为:", e.toString());
            MobclickAgent.reportError(getApplicationContext(), "ZBApplication isTeacher:" + e.toString());
            Intent intent = new Intent(mCurrentActivity, NewLoginActivity.class);
            mCurrentActivity.startActivity(intent);
            mCurrentActivity.finish();
        }
        return result;
    }

    public void showDialog(Context context, String title, String message,
                           String posButtonText, String negButtonText, boolean isCancelable,
                           final DialogButtonClicked buttonClicked) {
        // A null context shows nothing and never calls back. Otherwise the negative button reports
        // Constant.DIALOG_BUTTON_CANCEL and the positive one reports Constant.DIALOG_BUTTON_OK,
        // each passing along the dialog that was clicked.
        if (context != null)
            new CustomDailog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setIsCancelable(isCancelable)
                    .setNegiveButton(negButtonText,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int which) {

                                    buttonClicked.DialogButtonClicked(
                                            (Dialog) dialogInterface, Constant.DIALOG_BUTTON_CANCEL);
                                }
                            })
                    .setPositiveButton(posButtonText,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buttonClicked.DialogButtonClicked((Dialog) dialog,
                                            Constant.DIALOG_BUTTON_OK);
                                }
                            }).create().show();
    }

    /**
     * 获取通知消息数组的缓存记录
     *
     */
    public ArrayList<NoticeMsg> getMsgArrayList() {
        // Reads the cache file on every call, so changes made only through setMsgArrayList and not
        // yet saved are discarded. A missing or unreadable file gives an empty list rather than
        // null.
        msgArrayList = ConfigFileUtils.readArrayFromFile(this,
                "notice_status_cache_file.bat");
        if (msgArrayList == null) {
            msgArrayList = new ArrayList<NoticeMsg>();
        }

        return msgArrayList;
    }

    /**
     * 用在修改或者取消通知的阅读情况的时候
     *
     */
    public void setMsgArrayList(ArrayList<NoticeMsg> msgArrayList) {
        this.msgArrayList = msgArrayList;
    }

    /**
     * 保存通知消息
     */
    public void savedNoticeStatusArray() {
        // Writes whatever list is currently in memory to the same file name that getMsgArrayList
        // reads.
        ConfigFileUtils.savedArrayToFile(this, "notice_status_cache_file.bat",
                msgArrayList);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * 应用程序是否存活
     *
     */
    public boolean isAppRunning() {
        // Scans up to 100 running tasks. The app counts as running if either the top or the base
        // activity of any task belongs to its own package, so a task sitting in the background
        // still counts.
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.dalvedor.fspackage")
                    || info.baseActivity.getPackageName().equals(
                    "com.dalvedor.fspackage")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        ZBApplication.bitmap = bitmap;
    }

    public boolean isNeedToCreateRoom() {
        return isNeedToCreateRoom;
    }

    /**
     * 在创建房间的时候 用的
     *
     */
    public void setNeedToCreateRoom(boolean isNeedToCreateRoom) {
        this.isNeedToCreateRoom = isNeedToCreateRoom;
    }

    public XMPPAPIManager xmppapiManager() {
        return this.xaManager;
    }

    public String getOfLogoutDate() {
        // A null or empty value is replaced by the current time from DateUtils.detaildateToLong
        // and cached. Later calls then return that same stamp until setOfLogoutDate changes it.
        if (ofLogoutDate == null || ofLogoutDate.length() == 0) {
            ofLogoutDate = DateUtils.detaildateToLong(new Date());
        }
        return ofLogoutDate;
    }

    public void setOfLogoutDate(String ofLogout) {
        this.ofLogoutDate = ofLogout;
    }

    /**
     * Static, so code without a Context can reach the application; it is null until onCreate
     * assigns it.
     */
    public static Context getGlobalContext() {
        return ZBApplication.context;
    }
}
