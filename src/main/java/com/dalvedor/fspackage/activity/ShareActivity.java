/*
 * Builds and sends a share post made of required text plus optional attachments: any number of
 * images from the camera or a picker, one recorded voice clip, one picked file and one recorded
 * video. Each attachment is held as a path field, a visible row or an entry in selectPhone until
 * the send button turns them all into parallel metadata lists. Those files are uploaded one at a
 * time, each upload's callback starting the next, and the server file ids are collected in the
 * same order. Once the last upload finishes, one JSON array describing every file goes to
 * ShareManager.submitShare, and the result comes back through the DataParserComplete callbacks.
 * Voice recording is a small state machine driven by a one-second countdown timer and a 300 ms
 * volume poll.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.chat.utils.FileUtils;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.WorkSelectImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.ShareManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleProgress;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.entity.PhotoInfo;
import com.dalvedor.fspackage.entity.PhotoSerializable;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, grid-item listener and submit-result receiver, so onClick,
 * onItemClick and parserComplete* all share the fields below.
 */
public class ShareActivity extends BaseNewActivity implements OnClickListener, OnItemClickListener, DataParserComplete {

    private static final String TAG = "ShareActivity";

    private int type = -1; // 0 作业 1课程
    private int role = -1; // 0 我的学校 1 应用平台
    private EditText work_content_edit;
    private Button typeWorkBtn;
    private Button typeCourseBtn;
    private Button platfromSchoolBtn;
    private Button platfromAppBtn;
    private LinearLayout introduceLayout;

    /************ 图片 ************/
    private static final int IMAGE_REQUEST_CODE = 1001;
    private static final int CAMERA_WITH_DATA = 1004;
    /**
     * Camera output file name; it is saved in onSaveInstanceState and restored in onCreate, so the
     * camera result can still find the file if the activity is recreated while the camera is open.
     */
    private String carmeImageName;
    private TextView image_bto;
    private MyGridView image_gridview;
    private WorkSelectImageGridvideAdapter imageAdapter;
    /**
     * The same list object is handed to imageAdapter, so it is only changed in place and then
     * followed by notifyDataSetChanged; replacing the reference would detach the grid.
     */
    private List<PhotoInfo> selectPhone;
    private Dialog imageDialog;

    /************ 文件 ************/
    private static final int FILE_REQUEST_CODE = 1002;
    private TextView file_bto;
    private LinearLayout file_lin_layout;
    private Button open_file_bto, delete_file_bto;

    /************ 记录 ************/
    private TextView record_bto;
    private FrameLayout record_layout;
    private TextView result_time_text;
    private View recordView;
    private ImageView record_anim_img;
    private TextView time_text;
    private CircleProgress record_img;
    private Button record_cancel_bto, record_ok_bto;
    private LinearLayout record_lin_layout;
    private Button play_record_bto, delete_record_bto;
    private MP3Recorder mp3Recorder;
    private int recordStatus = 0; // 0 初始 1 录制 2录制完成 3 播放
    /**
     * Counts down the seconds left; elapsed time is always derived as 60 minus this value.
     */
    private int recordTimeLimit = 60; // 秒为单位
    /**
     * Elapsed seconds of the last finished recording, set by endRecord and used to length the
     * playback animation.
     */
    private int recordTime = 0;
    /**
     * Ticks once a second into handler while recording; null means no countdown is running.
     */
    private Timer recordTimer;
    /**
     * Runs mPollTask for the volume meter; it is separate from the countdown handler below.
     */
    private Handler mHandler = new Handler();

    /************ 视频 ************/
    private static final int RECORD_VIDEO_CODE = 1005;
    private TextView video_bto;
    private LinearLayout video_lin_layout;
    private Button play_video_bto, delete_video_bto;

    /**
     * File name of the latest voice clip under Constant.File_Path; send, play and delete all
     * rebuild the full path from it.
     */
    private String recordName;

    private String content;
    /**
     * These six lists are parallel: index i in each describes the same attachment, in the order
     * images, voice, file, video. They are rebuilt on every send tap, and gfsName is filled as
     * uploads finish.
     */
    private List<String> fileName;
    private List<String> fileExe; // 文件后缀
    private List<String> fileType;// 1视频 2音频 3图片 4docviews文件
    private List<String> fileLength;
    private List<String> gfsName;// 上傳文件成功后返回回來的gfname
    private List<String> allPath;
    /**
     * Position in allPath of the upload in progress; it only moves forward inside the upload
     * callback.
     */
    private int currIndex; // 当前文件上传的Index

    /**
     * An empty string means no file or video is attached, and the send handler checks length() >
     * 0.
     */
    private String filePath = "";
    private String videoPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only the camera file name; the other attachments are not saved across
        // recreation.
        if (savedInstanceState != null) {
            carmeImageName = savedInstanceState.getString("carmeImageName");
        }
        initActionBar();
        setContentView(R.layout.activity_share);

        work_content_edit = (EditText) findViewById(R.id.work_content_edit);
        typeWorkBtn = (Button) findViewById(R.id.typeWorkBtn);
        typeCourseBtn = (Button) findViewById(R.id.typeCourseBtn);

        platfromSchoolBtn = (Button) findViewById(R.id.platfromSchoolBtn);
        platfromAppBtn = (Button) findViewById(R.id.platfromAPPBtn);

        // The "my school" segment is labelled with the logged-in user's school name.
        platfromSchoolBtn.setText(app.getUser_2().getSchoolname());

        // 类型选择作业
        typeWorkBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Acts only on a change, so tapping the selected segment again restyles nothing;
                // the two buttons form a segmented control whose colours and backgrounds swap
                // together.
                if (type != 0) {
                    type = 0;
                    typeWorkBtn.setTextColor(getResources().getColor(R.color.white));
                    typeCourseBtn.setTextColor(getResources().getColor(R.color.cyan_text_color));
                    typeWorkBtn.setBackgroundResource(R.drawable.unsegment_left_selector);
                    typeCourseBtn.setBackgroundResource(R.drawable.segment_right_selector);
                }
            }
        });

        // 类型选择课程
        typeCourseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (type != 1) {
                    type = 1;
                    typeWorkBtn.setTextColor(getResources().getColor(R.color.cyan_text_color));
                    typeCourseBtn.setTextColor(getResources().getColor(R.color.white));
                    typeWorkBtn.setBackgroundResource(R.drawable.segment_left_selector);
                    typeCourseBtn.setBackgroundResource(R.drawable.unsegment_right_selector);
                }
            }
        });

        // 平台选择我的学校
        platfromSchoolBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (role != 0) {
                    role = 0;
                    platfromSchoolBtn.setTextColor(getResources().getColor(R.color.white));
                    platfromAppBtn.setTextColor(getResources().getColor(R.color.cyan_text_color));
                    platfromSchoolBtn.setBackgroundResource(R.drawable.unsegment_left_selector);
                    platfromAppBtn.setBackgroundResource(R.drawable.segment_right_selector);
                }
            }
        });

        // 平台选择应用平台
        platfromAppBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (role != 1) {
                    role = 1;
                    platfromSchoolBtn.setTextColor(getResources().getColor(R.color.cyan_text_color));
                    platfromAppBtn.setTextColor(getResources().getColor(R.color.white));
                    platfromSchoolBtn.setBackgroundResource(R.drawable.segment_left_selector);
                    platfromAppBtn.setBackgroundResource(R.drawable.unsegment_right_selector);
                }
            }
        });

        //功能介绍
        introduceLayout = (LinearLayout) findViewById(R.id.introduceLayout);
        introduceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(ShareActivity.this, CommonWebViewActivity.class);
                // The help page is served from the API host on port 81.
                shareIntent.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/share/index.html");
                startActivity(shareIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Each init looks up views in the layout, so these calls must follow setContentView.
        initImageWidget();
        initVoiceWidget();
        initFileWidget();
        initVideoWidget();
    }

    /**
     * 导航条标题
     */
    private void initActionBar() {
        navNewTitleText.setText("分享");

        navNewLeftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        });

        navNewRightBtn.setVisibility(View.VISIBLE);
        navNewRightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Fresh lists on every tap, so a send retried after a failed upload starts from
                // empty lists and uploads every attachment again.
                allPath = new ArrayList<>();
                fileType = new ArrayList<>();
                fileName = new ArrayList<>();
                gfsName = new ArrayList<>();
                fileExe = new ArrayList<>();
                fileLength = new ArrayList<>();
                content = work_content_edit.getText().toString();

                // Empty text blocks sending even when attachments exist.
                if (JudgeConstancUtils.isEmpty(content)) {
                    AppMsgUtils.showAlert(ShareActivity.this, "请输入分享内容...");
                } else {
                    // Each image adds one entry to every list. For example, "/sdcard/img/A.PNG"
                    // gives extension "png", name "A.PNG", type "3" and its byte length from
                    // File.length().
                    for (int i = 0; i < selectPhone.size(); i++) {
                        String fileAbsoPath = selectPhone.get(i).getPath_absolute();
                        File imgFile = new File(fileAbsoPath);
                        String fileEnds = fileAbsoPath.substring(fileAbsoPath.lastIndexOf(".") + 1,
                                fileAbsoPath.length()).toLowerCase();
                        allPath.add(fileAbsoPath);
                        fileType.add("3");
                        fileName.add(fileAbsoPath.substring(fileAbsoPath.lastIndexOf("/") + 1, fileAbsoPath.length()));
                        fileLength.add(imgFile.length() + "");
                        fileExe.add(fileEnds);
                    }

                    // The voice clip is included only while the saved-recording row is visible,
                    // meaning after record_ok and before delete.
                    if (record_lin_layout.getVisibility() == View.VISIBLE) {
                        allPath.add(Constant.File_Path + recordName);
                        String voicePath = Constant.File_Path + recordName;
                        File imgFile = new File(voicePath);
                        String fileEnds = voicePath.substring(voicePath.lastIndexOf(".") + 1,
                                voicePath.length()).toLowerCase();
                        fileType.add("2");
                        fileName.add(voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length()));
                        fileLength.add(imgFile.length() + "");
                        fileExe.add(fileEnds);
                    }
                    if (filePath.length() > 0) {
                        allPath.add(filePath);
                        File imgFile = new File(filePath);
                        // A picked file may have no dot. Without this check lastIndexOf would
                        // return -1 and the whole path would become the extension, so
                        // "/sdcard/notes" gets ext "" and name "notes".
                        String fileEnds = "";
                        if (filePath.contains(".")) {
                            fileEnds = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
                        }
                        fileType.add("4");
                        fileName.add(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
                        fileLength.add(imgFile.length() + "");
                        fileExe.add(fileEnds);
                    }

                    if (videoPath.length() > 0) {
                        allPath.add(videoPath);
                        File videoFile = new File(videoPath);
                        String fileEnds = videoPath.substring(videoPath.lastIndexOf(".") + 1,
                                videoPath.length()).toLowerCase();
                        fileType.add("1");
                        fileName.add(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
                        fileLength.add(videoFile.length() + "");
                        fileExe.add(fileEnds);
                    }

                    // With attachments, the upload chain starts at index 0 and submitShare runs
                    // after the last upload; with none, the post is submitted straight away.
                    if (allPath.size() > 0) {
                        currIndex = 0;
                        LoadDialog.showPressbar(ShareActivity.this, "正在发送...");
                        uploadFile(currIndex);
                    } else {
                        submitShare();
                    }
                }
            }
        });
    }

    /**
     * 文件上传
     * @param index
     */
    public void uploadFile(final int index) {

        // Uploads allPath at the given index. On result code 1 it reads "fileid" from the JSON
        // response and appends it to gfsName. gfsName stays aligned with allPath only because the
        // next upload starts from inside this callback, never in parallel. The callback advances
        // through currIndex, which every caller passes as index.
        FileServerManager.uploadWorkFile(allPath.get(index), new XMPPAPIManager.ResponseListener() {
            @Override
            public void response(int resultCode, Object responseObject) {
                if (resultCode == 1) {
                    ZBLog.e("uploadWorkFile GET_DATA_SUCCESS", "responseObject.toString() = " + responseObject.toString());
                    try {
                        JSONObject object = new JSONObject(responseObject.toString());
                        String gfsname = object.getString("fileid");
                        gfsName.add(gfsname);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppMsgUtils.showAlert(ShareActivity.this, getString(R.string.error_alert_string));
                        LoadDialog.dissPressbar();
                        return;
                    }
                    // For example, with 3 attachments the callbacks run for currIndex 0, 1 and 2,
                    // and 2 == size - 1 triggers the submit.
                    if (currIndex == allPath.size() - 1) {
                        ZBLog.e("都上传了", "currIndex = " + currIndex);
                        // Dismissed here because submitShare opens its own "submitting" progress
                        // bar.
                        LoadDialog.dissPressbar();
                        submitShare();
                    } else {
                        currIndex++;
                        uploadFile(currIndex);
                    }

                } else {
                    AppMsgUtils.showAlert(ShareActivity.this, getString(R.string.error_alert_string));
                    LoadDialog.dissPressbar();
                }
            }
        });
    }

    // 提交分享
    public void submitShare() {

        // Needs one gfsName entry per allPath entry, which holds only after every upload has
        // succeeded. With no attachments the array is empty. The outcome arrives in
        // parserCompleteSuccess or parserCompleteFail, because this activity is passed as the
        // listener.
        LoadDialog.showPressbar(this, "正在提交...");
        JSONArray fileJsonArray = new JSONArray();
        for (int i = 0; i < allPath.size(); i++) {
            // Each attachment becomes {name, gfsname, ext, type, length}, all as strings, taken
            // from index i of the parallel lists.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("name", fileName.get(i));
            hashMap.put("gfsname", gfsName.get(i));
            hashMap.put("ext", fileExe.get(i));
            hashMap.put("type", fileType.get(i));
            hashMap.put("length", fileLength.get(i));
            JSONObject fileJson = new JSONObject(hashMap);
            fileJsonArray.put(fileJson);
        }
        // A choice left untouched (-1) goes as 0: 作业, my school.
        ShareManager.submitShare(app, content, Math.max(type, 0), Math.max(role, 0), fileJsonArray, this);
    }

    /**
     * 视频
     */
    private void initVideoWidget() {
        video_bto = (TextView) findViewById(R.id.video_bto);
        video_lin_layout = (LinearLayout) findViewById(R.id.video_lin_layout);
        play_video_bto = (Button) findViewById(R.id.play_video_bto);
        delete_video_bto = (Button) findViewById(R.id.delete_video_bto);
        video_bto.setOnClickListener(this);
        play_video_bto.setOnClickListener(this);
        delete_video_bto.setOnClickListener(this);
    }


    /**
     * 文件
     */
    private void initFileWidget() {
        file_bto = (TextView) findViewById(R.id.file_bto);
        file_lin_layout = (LinearLayout) findViewById(R.id.file_lin_layout);
        open_file_bto = (Button) findViewById(R.id.open_file_bto);
        delete_file_bto = (Button) findViewById(R.id.delete_file_bto);
        file_bto.setOnClickListener(this);
        open_file_bto.setOnClickListener(this);
        delete_file_bto.setOnClickListener(this);
    }

    /**
     * 图片
     */
    private void initImageWidget() {
        image_bto = (TextView) findViewById(R.id.image_bto);
        image_gridview = (MyGridView) findViewById(R.id.image_gridview);
        image_bto.setOnClickListener(this);
        // The list is created before the adapter so the adapter and the send code share this one
        // instance.
        selectPhone = new ArrayList<PhotoInfo>();
        imageAdapter = new WorkSelectImageGridvideAdapter(this, selectPhone);
        image_gridview.setAdapter(imageAdapter);
        image_gridview.setOnItemClickListener(this);
    }

    /**
     * 语音
     */
    private void initVoiceWidget() {
        record_bto = (TextView) findViewById(R.id.record_bto);
        record_bto.setOnClickListener(this);

        // The recording controls are looked up inside the recordView panel; record_lin_layout,
        // outside it, is the row shown once a recording is accepted.
        recordView = (View) findViewById(R.id.recordView);
        result_time_text = (TextView) recordView.findViewById(R.id.result_time_text);
        record_layout = (FrameLayout) recordView.findViewById(R.id.record_layout);
        record_anim_img = (ImageView) recordView.findViewById(R.id.record_anim_img);
        time_text = (TextView) recordView.findViewById(R.id.time_text);
        record_img = (CircleProgress) recordView.findViewById(R.id.record_circleimg);
        record_img.setOnClickListener(this);

        record_cancel_bto = (Button) recordView.findViewById(R.id.record_cancel_bto);
        record_ok_bto = (Button) recordView.findViewById(R.id.record_ok_bto);
        record_cancel_bto.setOnClickListener(this);
        record_ok_bto.setOnClickListener(this);


        record_lin_layout = (LinearLayout) findViewById(R.id.record_lin_layout);
        play_record_bto = (Button) findViewById(R.id.play_record_bto);
        delete_record_bto = (Button) findViewById(R.id.delete_record_bto);
        play_record_bto.setOnClickListener(this);
        delete_record_bto.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One handler for every attachment and recording button, dispatched by view id.
        switch (v.getId()) {
            //图片被点击
            case R.id.image_bto: {
                //图片有两种获取方式(拍照或者本地相册)
                imageDialog = DialogManager.showCommonDialog(this, "选择图片获取方式", "拍照", "本地图片",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                imageDialog.dismiss();
                                doTakePhoto();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageDialog.dismiss();
                                Intent imageIntent = new Intent(ShareActivity.this, CustomPhotoActivity.class);
                                PhotoSerializable photoSerializable = new PhotoSerializable();
                                photoSerializable.setList(selectPhone);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("photoSerializable", photoSerializable);
                                imageIntent.putExtras(bundle);
                                startActivityForResult(imageIntent, IMAGE_REQUEST_CODE);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                            }
                        });
            }
            break;
            case R.id.record_bto: {
                // Opens the recording panel and hides the keyboard so the panel is not covered.
                if (recordView.getVisibility() == View.GONE) {
                    recordView.setVisibility(View.VISIBLE);
                }
                KeyboardUtils.dissJianPan(this, work_content_edit);
            }
            break;
            case R.id.video_bto: {
                Intent videoIntent = new Intent(this, VideoRecord1Activity.class);
                startActivityForResult(videoIntent, RECORD_VIDEO_CODE);
            }
            break;
            case R.id.play_video_bto: {
                // Playback is offered only when a video path is set.
                if (!JudgeConstancUtils.isEmpty(videoPath)) {
                    Intent palyVideoIntent = new Intent(this, PlayVideoActivity.class);
                    palyVideoIntent.putExtra("videoUrl", videoPath);
                    startActivity(palyVideoIntent);
                }
            }
            break;
            case R.id.delete_video_bto: {
                video_lin_layout.setVisibility(View.GONE);
                // Deletes the recorded video file and clears the path so the send handler skips
                // it.
                FileUtils.deleteCacheFile(videoPath, "");
                videoPath = "";
            }
            break;
            case R.id.play_record_bto: {
                // 查看录制
                Intent voiceIntent = new Intent(this, PlayRecordActivity.class);
                voiceIntent.putExtra("voicePath", Constant.File_Path + recordName);
                startActivity(voiceIntent);
            }
            break;
            case R.id.delete_record_bto: {
                // Hiding the row is what drops the clip from sending, since the send handler
                // checks this row's visibility rather than recordName.
                record_lin_layout.setVisibility(View.GONE);
                FileUtils.deleteCacheFile(Constant.File_Path + recordName, "");
            }
            break;
            case R.id.file_bto: {
                Intent fileIntent = new Intent(this, PickerFileActivity.class);
                startActivityForResult(fileIntent, FILE_REQUEST_CODE);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
            break;
            case R.id.open_file_bto: {
                FileOpenUtils.openFileByIntent(this, filePath);
            }
            break;
            case R.id.delete_file_bto: {
                // Only detaches the picked file by clearing the path; the file itself is left on
                // disk.
                file_lin_layout.setVisibility(View.GONE);
                filePath = "";
            }
            break;
            case R.id.record_circleimg: {
                // The one round button steps through the states: 0 starts recording, 1 stops it, 2
                // plays the clip, and 3 stops playback and goes back to 2.
                if (recordStatus == 0) {
                    // Recording writes under Constant.File_Path, so it is refused when external
                    // storage is absent.
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, "没有SD卡！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    recordStatus = 1;   // 录制
                    record_img.setBackgroundResource(R.drawable.record_stop_img_selector);
                    //倒计时显示布局
                    result_time_text.setVisibility(View.GONE);
                    record_layout.setVisibility(View.VISIBLE);
                    //开始录制语音
                    recordName = DateUtils.getDate() + ".mp3";
                    start(recordName);
                    //倒计时
                    if (recordTimer == null) {
                        recordTimer = new Timer();
                        recordTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }, 0, 1000);
                    }
                } else if (recordStatus == 1) {
                    // The timer is cancelled first so no further tick reaches handler after the
                    // recording has ended.
                    cancelRecordTimer();
                    endRecord();

                } else if (recordStatus == 2) {
                    // 播放录制
                    playRecord();
                } else if (recordStatus == 3) {
                    // 停止播放录制
                    MediaManager.getInstance().stopPlay();
                    record_img.stopCartoom();
                    recordStatus = 2;
                    record_img.setBackgroundResource(R.drawable.record_play_img_selector);
                }
            }
            break;
            case R.id.record_cancel_bto: {
                // Read before endRecord, which sets recordStatus to 2; read afterwards it would
                // always be true.
                boolean hasNewRecord = recordStatus != 0;
                cancelRecordTimer();
                endRecord();
                recordView.setVisibility(View.GONE);
                // Cancel deletes a file recorded since the panel opened, while record_ok keeps it
                // for sending.
                if (hasNewRecord) {
                    FileUtils.deleteCacheFile(Constant.File_Path + recordName, "");
                }
                restoreInitStatusRecored();
            }
            break;
            case R.id.record_ok_bto: {
                // Accepting resets the panel to state 0 but keeps recordName and its file, which
                // the now-visible row refers to.
                restoreInitStatusRecored();
                record_lin_layout.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.GONE);

            }
            break;
            default:
                break;
        }
    }

    /**
     * 播放 语音
     */
    private void playRecord() {
        // A tap while audio is playing only stops it and leaves recordStatus as it is. Otherwise
        // the progress animation starts for recordTime seconds, the state becomes 3, and the
        // completion callback moves it back to 2 with the play icon.
        if (MediaManager.getInstance().isPlay()) {
            MediaManager.getInstance().stopPlay();
        } else {
            record_img.startCartoom(recordTime);
            recordStatus = 3;
            record_img.setBackgroundResource(R.drawable.record_stop_img_selector);
            MediaManager.getInstance().playMusic(Constant.File_Path + recordName, new MediaManager.AudioPlayDone() {
                @Override
                public void audioPlayCompletion() {
                    recordStatus = 2;
                    record_img.setBackgroundResource(R.drawable.record_play_img_selector);
                }
            });
        }
    }

    /**
     * Returns the panel to state 0 with a fresh 60-second countdown; it does not touch recordName
     * or any file.
     */
    private void restoreInitStatusRecored() {
        result_time_text.setVisibility(View.VISIBLE);
        record_ok_bto.setVisibility(View.GONE);
        record_layout.setVisibility(View.GONE);
        recordTimeLimit = 60;
        recordStatus = 0;
        record_img.setBackgroundResource(R.drawable.record_start_img_selector);
        result_time_text.setText("点击录音");
        time_text.setText("");
    }

    /**
     * Drops any earlier recorder, records to Constant.File_Path plus name, and starts volume
     * polling after 300 ms. If start throws, an alert is shown and no polling is scheduled.
     */
    private void start(String name) {
        // 录制语音
        if (mp3Recorder != null) {
            mp3Recorder = null;
        }

        if (mp3Recorder == null) {
            mp3Recorder = new MP3Recorder(new File(Constant.File_Path + name));
            try {
                mp3Recorder.start();
                mHandler.postDelayed(mPollTask, 300);
            } catch (IOException e) {
                AppMsgUtils.showAlert(this,"录制语音失败，请稍后再试");
            }
        }
    }

    /**
     * Reschedules itself every 300 ms until stop() removes it from mHandler.
     */
    private Runnable mPollTask = new Runnable() {

        @Override
        public void run() {
            double amp = mp3Recorder.getVolume();
            updateDisplay(amp);

            mHandler.postDelayed(mPollTask, 300);

        }
    };

    /**
     * 更新语音显示
     * @param signalEMA
     */
    private void updateDisplay(double signalEMA) {

        // The volume is truncated to an int to pick one of ten images, so 3.7 shows level 3.
        // Values 0 and 1 share level 1, and anything above 10 or below 0 falls to level 10.
        switch ((int) (signalEMA)) {
            case 0:
            case 1:
                record_anim_img.setImageResource(R.drawable.volumn_level_1);
                break;
            case 2:
                record_anim_img.setImageResource(R.drawable.volumn_level_2);
                break;
            case 3:
                record_anim_img.setImageResource(R.drawable.volumn_level_3);
                break;
            case 4:
                record_anim_img.setImageResource(R.drawable.volumn_level_4);
                break;
            case 5:
                record_anim_img.setImageResource(R.drawable.volumn_level_5);
                break;
            case 6:
                record_anim_img.setImageResource(R.drawable.volumn_level_6);
                break;
            case 7:
                record_anim_img.setImageResource(R.drawable.volumn_level_7);
                break;
            case 8:
                record_anim_img.setImageResource(R.drawable.volumn_level_8);
                break;
            case 9:
                record_anim_img.setImageResource(R.drawable.volumn_level_9);
                break;
            case 10:
                record_anim_img.setImageResource(R.drawable.volumn_level_10);
                break;
            default:
                record_anim_img.setImageResource(R.drawable.volumn_level_10);
                break;
        }
    }

    /**
     * 结束 语音
     * @return
     */
    private boolean endRecord() {
        // Stops the recorder, shows the elapsed time and moves to state 2. Elapsed time is 60
        // minus the seconds left. For example, after ticks at 0 through 12 seconds the limit is
        // 47, so recordTime is 13 and the label reads "0:13", while 5 seconds reads "0:05".
        stop();
        result_time_text.setVisibility(View.VISIBLE);
        record_layout.setVisibility(View.GONE);
        record_ok_bto.setVisibility(View.VISIBLE);
        recordStatus = 2;
        recordTime = 60 - recordTimeLimit;
        if (recordTime < 10) {
            result_time_text.setText("0:0" + recordTime);
        } else {
            result_time_text.setText("0:" + recordTime);
        }
        record_img.setBackgroundResource(R.drawable.record_play_img_selector);
        // Resets the countdown so the next recording starts from 60.
        recordTimeLimit = 60;
        return true;
    }

    /**
     * Polling is removed before the recorder is released so no poll runs after the recorder is
     * gone. It can be called when nothing is recording, as onDestroy does.
     */
    private void stop() {
        mHandler.removeCallbacks(mPollTask);
        if (mp3Recorder != null)
            mp3Recorder.stop();
        mp3Recorder = null;
    }

    /**
     * Safe to call repeatedly; nulling the field lets the next recording create a new timer.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    //语音倒计时
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread once a second. It shows the elapsed time, then decrements
            // the counter, and ends the recording automatically when the counter reaches 0 after
            // the 0:59 tick.
            if (recordTimeLimit <= 0) {
                AppMsgUtils.showInfo(ShareActivity.this, "录制时间到");
                endRecord();
                cancelRecordTimer();
            } else if ((60 - recordTimeLimit) < 10) {
                time_text.setText("0:0" + (60 - recordTimeLimit));
            } else {
                time_text.setText("0:" + (60 - recordTimeLimit));
            }
            recordTimeLimit--;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target name across recreation; onCreate reads it back.
        outState.putString("carmeImageName", carmeImageName);
    }

    /**
     * 照相
     */
    private void doTakePhoto() {
        // The date-based name and the created directory give the camera a target file. With
        // EXTRA_OUTPUT the full image goes to that file, so the result intent's data is never
        // read.
        carmeImageName = DateUtils.getDate() + ".png";
        FileExploer.createPath(Constant.Image_Path);

        File file = new File(Constant.Image_Path + carmeImageName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both checks are required, so a cancelled picker or camera leaves the current attachments
        // unchanged.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            PhotoSerializable photoSerializable = (PhotoSerializable) intent.getExtras()
                    .getSerializable("photoSerializable");
            List<PhotoInfo> tempData = photoSerializable.getList();
            // The picker result replaces the previous selection, even when it is empty.
            selectPhone.clear();
            imageAdapter.notifyDataSetChanged();
            // The grid is shown when images arrive, but an empty result does not hide it.
            if (tempData.size() > 0) {
                image_gridview.setVisibility(View.VISIBLE);
                selectPhone.addAll(tempData);
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The file picker returns the file name and absolute path in the "Name" and "Path"
            // extras.
            String fileName = intent.getStringExtra("Name");
            String tempfilePath = intent.getStringExtra("Path");
            ZBLog.e("文件选取：", "Path:" + filePath + " name:" + fileName);

            try {
                File file = new File(tempfilePath);
                long fileSzie = FileExploer.getFileSize(file);
                // The limit is 10,485,760 bytes and the test is strictly greater, so a 12 MB file
                // is rejected and any earlier filePath stays attached.
                final long maxFileSzie = 1024 * 1024 * 10;//设置文件大小限制，也可以放到参数里设置
                if (fileSzie > maxFileSzie) {
                    Toast.makeText(this, "目前应用只支持发送小于10M文件发送", Toast.LENGTH_LONG).show();
                    return;
                }
                filePath = tempfilePath;
                file_lin_layout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ZBLog.e("获取文件大小出错：", e.toString());
            }

        } else if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
            //点击拍照后
            PhotoInfo info = new PhotoInfo();
            image_gridview.setVisibility(View.VISIBLE);
            info.setChoose(true);
            info.setPath_absolute(Constant.Image_Path + carmeImageName);
            info.setPath_file("file://" + Constant.Image_Path + carmeImageName);
            selectPhone.add(info);
            imageAdapter.notifyDataSetChanged();

        } else if (requestCode == RECORD_VIDEO_CODE && resultCode == Activity.RESULT_OK) {
            // The recorder screen returns its output in the "videoPath" extra, which becomes the
            // single video attachment.
            videoPath = intent.getStringExtra("videoPath");

            video_lin_layout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 点击查看大图
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ArrayList<String> imgPath = new ArrayList<>();
        for (int i = 0; i < selectPhone.size(); i++) {
            imgPath.add(selectPhone.get(i).getPath_file());
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imgPath);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //录音面板显示时，返回键只关闭录音面板
        boolean flag = true;
        // While the panel is open, back only closes it, first stopping an active recording, and
        // returns false instead of leaving the screen. The finished clip is not added to the
        // saved-recording row.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (recordView.getVisibility() == View.VISIBLE)) {
            if (recordStatus == 1) {
                cancelRecordTimer();
                endRecord();
            }
            recordView.setVisibility(View.GONE);
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void parserCompleteSuccess(Object object) {
        // On success it dismisses the progress bar, logs the "sendWork" event and broadcasts so
        // share lists can refresh.
        LoadDialog.dissPressbar();
        AnalysisUtils.onEvent(this, "sendWork");
        AppMsgUtils.showConfirm(this, "分享成功");

        //发送广播通知分享列表刷新数据
        Intent broadcastIntent = new Intent("com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE");
        sendBroadcast(broadcastIntent);

        //1秒后退出界面
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and the volume poll so neither keeps posting to a destroyed
        // activity.
        cancelRecordTimer();
        stop();
        super.onDestroy();
    }

    @Override
    public void parserCompleteFail(int status) {
        // The attachments and text stay in place, so tapping send again rebuilds the lists and
        // uploads every file again.
        AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
        LoadDialog.dissPressbar();
    }

}
