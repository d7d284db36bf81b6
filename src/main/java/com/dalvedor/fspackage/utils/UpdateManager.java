/*
 * Drives an in-app APK update from prompt to install. The constructor builds a local file path
 * from the last segment of the download URL. checkUpdateInfo creates the folder and picks a prompt
 * from the network type and the entity's update type, and accepting the prompt leads to
 * showDownloadDialog. That method either reuses an existing file whose size matches or starts a
 * background thread that streams the URL into the file. The thread reports only through mHandler
 * messages, and the handler moves the progress bar, dismisses the dialog and launches the
 * installer; progress and interceptFlag are the state shared between the two.
 */
package com.dalvedor.fspackage.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.ui.utils.DialogViewOnClicked;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.AppMsg;
import com.dalvedor.fspackage.entity.ApkEntity;
import com.dalvedor.fspackage.network.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APK更新管理类
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /* 下载出错 */
    private static final int DOWN_EXCEPTION = -1;
    /* 下载保存路径 */
    private static final String saveRootPath = "/sdcard/DALVEDOR/apk/";
    /**
     * Static, so each new instance overwrites the path seen by every instance; a URL ending in
     * "/app-2.apk" gives "/sdcard/DALVEDOR/apk/app-2.apk".
     */
    private static String savePath = "";
    /**
     * Percent value written by the download thread just before each DOWN_UPDATE message and read
     * by the handler.
     */
    private int progress;
    /**
     * Checked by the download loop after each written chunk; when true the loop ends without
     * sending DOWN_OVER.
     */
    private boolean interceptFlag = false;
    private Activity mContext;
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    private Dialog updataDialog;
    private Thread downLoadThread;
    private ApkEntity apkEntity;
    /**
     * When true, the path for a non-WiFi network with an update type other than 0 stays silent
     * instead of showing the WiFi hint.
     */
    private boolean isAuto;

    public UpdateManager(Context context, ApkEntity apkEntity, boolean isAuto) {
        this.apkEntity = apkEntity;
        // The cast requires an Activity, because getLayoutInflater, finish and startActivity are
        // later called on it.
        this.mContext = (Activity) context;
        this.isAuto = isAuto;
        String []urlStr = apkEntity.getUrl().split("/");
        savePath = saveRootPath + urlStr[urlStr.length - 1];
        ZBLog.e("saveFileName", "savePath = " + savePath);
    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo() {
        // Creates the save folder before any prompt so the download thread can open its output
        // file there.
        FileExploer.createPath(saveRootPath);
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        // Update type 1 gets the must-update dialog and any other type the optional one on WiFi;
        // off WiFi only type 0 is offered, and any other type gets just a hint.
        if(NetworkUtils.networkType(mContext).equals("WIFI")) {
            if(this.apkEntity.getUpdateType() == 1) {
                showMustDialog();
            } else {
                showSelectDialog();
            }
        } else {
            if(apkEntity.getUpdateType() == 0) {
                showSelectDialog();
            } else {
                if(!isAuto) {
                    AppMsg.makeText(mContext, "温馨提示：连接wifi再来尝试", AppMsg.STYLE_INFO).show();
                }
            }
        }
    }

    /*
    * 强制必须下载的更新
    * */
    private void showMustDialog() {
        // Html.fromHtml turns the server's HTML text into styled text, which is flattened into the
        // plain dialog message by the concatenation.
        String updateContent = "软件大小：" + apkEntity.getContentlength() + "\n更新内容：\n" + Html.fromHtml(apkEntity.getContent());
        DialogManager.showMustAppDialog(mContext, updateContent, new DialogViewOnClicked() {
            @Override
            public void viewOnClicked() {
                showDownloadDialog();
            }
        });
    }

    /*
    * 非强制必须下载的更新
    * */
    private void showSelectDialog() {
        // Same message as the mandatory dialog; only the DialogManager method and its dialog
        // differ.
        String updateContent = "软件大小：" + apkEntity.getContentlength() + "\n更新内容：\n" + Html.fromHtml(apkEntity.getContent());
        DialogManager.showAppUpdateDialog(mContext, updateContent, new DialogViewOnClicked() {
            @Override
            public void viewOnClicked() {
                showDownloadDialog();
            }
        });
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        /*
        * 应该先检测是否有同名文件存在，存在的话判断大小
        * 若相同，直接安装，不同，删除文件，重新下载
        * */
        File ApkFile = new File(savePath);
        if(ApkFile.exists()) {
            ZBLog.e(TAG, "APK返回的大小 = " + apkEntity.getContentlength());
            ZBLog.e(TAG, "得到的大小 = " + FileExploer.getAutoFileOrFilesSize(savePath));
            // Compares two size strings, so reuse needs both to be formatted the same way; a match
            // sends DOWN_OVER at once and shows no progress dialog.
            if(apkEntity.getContentlength().equals(FileExploer.getAutoFileOrFilesSize(savePath)) ) {
                mHandler.sendEmptyMessage(DOWN_OVER);
                return;
            }
            // A size mismatch means a stale or partial file, so it is removed before downloading
            // again.
            ApkFile.delete();
        }
        // 构造软件下载对话框
        downloadDialog = new Dialog(mContext, R.style.Dialog);
        // 给下载对话框增加进度条
        final LayoutInflater inflater = mContext.getLayoutInflater();
        // Inflated with a null root, so the layout params passed to addContentView below decide
        // its size.
        View progressview = inflater.inflate(R.layout.update_progress_dialog, null);
        mProgress = (ProgressBar) progressview.findViewById(R.id.progress);
        downloadDialog.addContentView(progressview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置对话框提示无法被取消
        downloadDialog.setCancelable(false);
        // 显示对话框
        downloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 启动新线程下载软件
        downLoadThread = new Thread(mdownApkRunnable);
        // Keeps the network read off the UI thread; results come back only as mHandler messages.
        downLoadThread.start();
    }

    /**
     * 下载文件的线程
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkEntity.getUrl());

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Total size from the Content-Length header, used as the progress denominator;
                // 51200 of 102400 bytes gives 0.5 * 100 = 50.
                int length = conn.getContentLength();
                is = conn.getInputStream();

                File file = new File(saveRootPath);
                File ApkFile = new File(savePath);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read of zero or less marks the end of the stream: DOWN_OVER is sent and
                    // the loop breaks before any write.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);// interceptFlag 为 true 时停止下载

                // Closed here on success; finally closes both again and ignores any error from the
                // second close.
                fos.close();
                is.close();
            } catch (Exception e) {
                // Any failure, from opening the URL to writing the file, reaches the UI as
                // DOWN_EXCEPTION; a partial file is left at savePath for the next size check.
                mHandler.sendEmptyMessage(DOWN_EXCEPTION);
                e.printStackTrace();

            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (Exception ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (Exception ignored) { }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkfile = new File(savePath);
        // Returns silently if the file is missing, so the user sees nothing in that case.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        // The standard APK MIME type routes this view intent to the system package installer.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * 处理下载
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages are handled on the thread that built this handler, so views are touched
            // only there and never from the download thread.
            switch (msg.what) {
                // 正在下载
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                // 下载完成
                case DOWN_OVER:
                    if(downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // For a mandatory update the activity is finished before the installer starts.
                    if(apkEntity.getUpdateType() == 1) {
                        mContext.finish();
                    }
                    installApk();
                    break;
                case DOWN_EXCEPTION:
                    downloadDialog.dismiss();
                    AppMsgUtils.showAlert(mContext, "下载异常，请稍后再试~");
                    break;
                default:
                    break;
            }

        }

    };
}
