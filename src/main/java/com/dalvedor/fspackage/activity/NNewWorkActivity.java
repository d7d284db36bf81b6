/*
 * Composes and sends a practice post. The post holds up to 250 characters of text with the chosen
 * signature appended, up to five images, one voice recording, one document and one video, all
 * addressed to a class picked on another screen. Sending builds five parallel lists, each indexed
 * by attachment, plus the list of local paths in allPath, which can end with one extra thumbnail
 * path. uploadFile then sends the paths one at a time and collects the server file ids, and
 * sendWork posts the text and a JSON file list, with the result arriving back at responseSuccess
 * or responseFail. Images are compressed on worker threads and handed back through handler2.
 * Recording is driven by recordStatus, a one-second Timer feeding handler, and a 300 ms volume
 * poll on mHandler.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.BitmapUtils;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.chat.utils.FileOpenUtils;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.WorkSelectImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleProgress;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.entity.PhotoInfo;
import com.dalvedor.fspackage.entity.PhotoSerializable;
import com.dalvedor.fspackage.network.utils.HttpResponseComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.CompressImgerUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.FileUtils;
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
 * The activity is itself the listener for every widget registered in the init methods, for taps in
 * the image grid and for the post result delivered through HttpResponseComplete.
 */
public class NNewWorkActivity extends BaseNewActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,HttpResponseComplete {
    private TextView image_bto, file_bto, video_bto, record_bto, workClassName;
    private static final String TAG = "NNewWorkActivity";
    private MyGridView image_gridview;
    private EditText work_content_edit;
    private TextView contentCountTextView;
    private WorkSelectImageGridvideAdapter imageAdapter;
    /**
     * The image grid adapter is given this same list, so images are added and removed on it in
     * place and then notifyDataSetChanged is called; both image-source options refuse to open a
     * picker once it holds five entries.
     */
    private List<PhotoInfo> selectPhone;
    /**
     * Request codes 1001 to 1005 are told apart in onActivityResult, which also checks for
     * RESULT_OK before acting on any of them.
     */
    private static final int IMAGE_REQUEST_CODE = 1001;
    private static final int FILE_REQUEST_CODE = 1002;
    private static final int ADD_CLASS_REQUSTCODE = 1003;
    private static final int CAMERA_WITH_DATA = 1004;
    private static final int RECORD_VIDEO_CODE = 1005;
    /**
     * Recording limit in seconds; recordTimeLimit counts down from it, one step per Timer tick.
     */
    private static final int TIME_LIMIT = 60;
    private static final int MAX_CONTENT_COUNT = 250;
    /**
     * Set in doTakePhoto and read back in onActivityResult; the compressed copy of the photo is
     * saved under this name with ".png" appended.
     */
    private String carmeImageName;
    private LinearLayout record_lin_layout, file_lin_layout, video_lin_layout,introduceLayout;
    private Button record_cancel_bto, record_ok_bto, delete_record_bto, play_record_bto,
            open_file_bto, delete_file_bto, play_video_bto, delete_video_bto;
    private FrameLayout record_layout;
    private ImageView record_anim_img;
    private CircleProgress record_img;
    private ImageButton addClassBtn;
    /**
     * Date-based ".mp3" name under Constant.File_Path, set when a recording starts and used by
     * sending, playback and delete.
     */
    private String recordName;
    /**
     * Null whenever no countdown is running, which is how a click on the record button knows to
     * create a new Timer.
     */
    private Timer recordTimer;
    /**
     * Recording state: 0 idle, 1 recording, 2 recorded and stopped, 3 playing back.
     */
    private int recordStatus = 0;
    /**
     * recordTimeLimit is the seconds left in the countdown, and recordTime is the recorded length
     * that endRecord derives from it.
     */
    private int recordTimeLimit = TIME_LIMIT, recordTime = 0;
    private TextView time_text, result_time_text;
    private View recordView;
    private MP3Recorder mp3Recorder;
    private long startVoiceT, endVoiceT;
    /**
     * Created during field initialisation on the main thread, so mPollTask runs there and can
     * touch views.
     */
    private Handler mHandler = new Handler();

    //选择文件路径
    private String filePath = "";
    /**
     * An empty string means no video; sending includes a video only when this path is non-empty.
     */
    private String videoPath = "";
    /**
     * Holds the server file id of the uploaded video thumbnail, not a local path, once uploadFile
     * has run; it is cleared again after a successful post.
     */
    private String videoThumbPath = "";
    //分班数据
    private String cid = "", listId = "";
    //签名
    private RelativeLayout signLayout;
    /**
     * Its text is appended to the post content inside 【】 when sending.
     */
    private TextView signTextView;
    /**
     * Reads the recorder volume, updates the level image and reschedules itself every 300 ms until
     * stop() removes it from mHandler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mp3Recorder.getVolume();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, 300);
        }
    };

    /**
     * Each widget is looked up and wired here before any listener can fire; initSignView also
     * needs app.getUser_2() to be available at this point.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_nnew_work);
        initActionBar();
        work_content_edit = (EditText) findViewById(R.id.work_content_edit);
        addClassBtn = (ImageButton) findViewById(R.id.addClassBtn);
        workClassName = (TextView) findViewById(R.id.workClassName);
        contentCountTextView = (TextView) findViewById(R.id.textCountTextView);
        addClassBtn.setOnClickListener(this);
        introduceLayout = (LinearLayout) findViewById(R.id.introduceLayout);
        introduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(NNewWorkActivity.this, CommonWebViewActivity.class);
                shareIntent.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/work/index.html");
                startActivity(shareIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        initImageWidget();
        initVoiceWidget();
        initFileWidget();
        initVideoWidget();
        initSignView();
        // The hint and the remaining-count label both start from MAX_CONTENT_COUNT.
        work_content_edit.setHint("输入内容,不超过" + MAX_CONTENT_COUNT + "字");
        String leaveCount = "还可输入" + MAX_CONTENT_COUNT + "字";
        contentCountTextView.setText(leaveCount);
        work_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editContent = work_content_edit.getText().toString();
                // Truncation calls setText, which fires this watcher again; the second pass sees
                // exactly 250 characters and does not truncate, so there is no loop. Moving the
                // selection keeps the cursor at the end, because setText resets it. For example,
                // pasting text that brings the total to 260 characters leaves 250, and the label
                // reads 还可输入0字 in red.
                if (editContent.length() > 250) {
                    work_content_edit.setText(editContent.substring(0, 250));
                    work_content_edit.setSelection(work_content_edit.getText().toString().length());
                }
                int canEnterCount = MAX_CONTENT_COUNT - work_content_edit.getText().toString().length();
                // The counter turns red at zero remaining, which after truncation is also the
                // lowest value it can reach.
                if (canEnterCount <= 0) {
                    contentCountTextView.setTextColor(Color.RED);
                } else {
                    contentCountTextView.setTextColor(Color.BLACK);
                }
                String leaveCount = "还可输入" + canEnterCount + "字";
                contentCountTextView.setText(leaveCount);
            }
        });
    }

    /**
     * Sets the title and wires both navigation buttons; the left one acts as "close recorder
     * panel" first and only finishes the activity when that panel is hidden.
     */
    private void initActionBar() {
        navNewTitleText.setText("发送练习");
        navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordView.getVisibility() == View.VISIBLE) {
                    recordView.setVisibility(View.GONE);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                }
            }
        });
        // The send button validates input, builds the attachment lists and, once the user
        // confirms, starts the upload chain.
        navNewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fresh lists on every press mean a retry after a failed upload starts from a
                // clean state rather than appending to the old lists.
                allPath = new ArrayList<>();
                fileType = new ArrayList<>();
                fileName = new ArrayList<>();
                gfsName = new ArrayList<>();
                fileExe = new ArrayList<>();
                fileLength = new ArrayList<>();

                    // The signature is wrapped in 【】 and appended, so a post with text "abc" and
                    // signature "X" is sent as "abc【X】".
                    content = work_content_edit.getText().toString()+"【"+
                            signTextView.getText().toString()+"】";

                // cid is only set by the class picker result, so the recipient must be chosen
                // first.
                if (JudgeConstancUtils.isEmpty(cid)) {
                    AppMsgUtils.showAlert(NNewWorkActivity.this, "请选择接收人！");
                } else {
                    // The check uses the raw edit text, not content, so the appended signature
                    // alone does not count as content.
                    if (JudgeConstancUtils.isEmpty(work_content_edit.getText().toString())) {
                        AppMsgUtils.showAlert(NNewWorkActivity.this, "请输入拓展练习内容！");
                    } else {
                        // The lists are filled in a fixed order: images, then the voice recording,
                        // the document, the video, and last the thumbnail path. Index i of
                        // fileType, fileName, fileLength and fileExe always describes the same
                        // file. Type codes are 1 video, 2 audio, 3 image and 4 document.
                        for (int i = 0; i < selectPhone.size(); i++) {
                            String fileAbsoPath = selectPhone.get(i).getPath_absolute();
                            File imgFile = new File(fileAbsoPath);
                            String fileEnds = fileAbsoPath.substring(fileAbsoPath.lastIndexOf(".") + 1, fileAbsoPath.length()).toLowerCase();//文件后缀
                            allPath.add(fileAbsoPath);
                            fileType.add("3");
                            fileName.add(fileAbsoPath.substring(fileAbsoPath.lastIndexOf("/") + 1, fileAbsoPath.length()));
                            fileLength.add(imgFile.length()+"");
                            fileExe.add(fileEnds);
                        }
                        // The recording is included only while its summary row is visible;
                        // record_ok_bto shows that row and delete_record_bto hides it.
                        if (record_lin_layout.getVisibility() == View.VISIBLE) {
                            allPath.add(Constant.File_Path + recordName);
                            String voicePath = Constant.File_Path + recordName;
                            File voiceFile = new File(voicePath);
                            String fileEnds = voicePath.substring(voicePath.lastIndexOf(".") + 1, voicePath.length()).toLowerCase();//文件后缀
                            fileType.add("2");
                            fileName.add(voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length()));
                            fileLength.add(voiceFile.length()+"");
                            fileExe.add(fileEnds);
                        }
                        // A document path without any dot gets an empty extension instead of the
                        // whole path.
                        if (filePath.length() > 0) {
                            allPath.add(filePath);
                            File imgFile = new File(filePath);
                            String fileEnds = "";
                            if (filePath.contains(".")) {
                                fileEnds = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();//文件后缀
                            }
                            fileType.add("4");
                            fileName.add(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
                            fileLength.add(imgFile.length()+"");
                            fileExe.add(fileEnds);
                        }

                        // For a video, the thumbnail path goes only into allPath and into none of
                        // the other lists, and it is always the last entry. uploadFile and
                        // sendWork rely on this to keep the lists aligned.
                        if (videoPath.length() > 0) {
                            allPath.add(videoPath);

                            File videoFile = new File(videoPath);
                            String fileEnds = videoPath.substring(videoPath.lastIndexOf(".") + 1, videoPath.length()).toLowerCase();//文件后缀
                            fileType.add("1");
                            fileName.add(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
                            fileLength.add(videoFile.length()+"");
                            fileExe.add(fileEnds);

                            // The thumbnail name is derived the same way onActivityResult derived
                            // it when saving the thumbnail, so "a.mp4" maps to "a.png" in the same
                            // folder.
                            String thumbPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".png";

                            allPath.add(thumbPath);
                        }
                        app.showDialog(NNewWorkActivity.this, getString(R.string.system_hint), getString(R.string.are_you_sure_send), getString(R.string.send), getString(R.string.cancel), true, new DialogButtonClicked() {
                            @Override
                            public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
                                dialog.dismiss();
                                if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
                                    // Disabling send here blocks a second submission; only a
                                    // failure path in uploadFile or responseFail turns it back on.
                                    navNewRightBtn.setEnabled(false);
                                    LoadDialog.showPressbar(NNewWorkActivity.this, "正在发送...");
                                    //提交数据
                                    if (allPath.size() > 0) {
                                        currIndex = 0;
                                        uploadFile(currIndex);
                                    } else {
                                        sendWork();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Index into allPath of the upload in progress; it always equals the index argument of the
     * running uploadFile call.
     */
    private int currIndex;

    /**
     * Uploads allPath[index] and, only after its response, starts the next one. The chain is
     * therefore strictly sequential, and gfsName fills in the same order as allPath. Any failure
     * stops the chain, re-enables send and closes the progress bar: a result code other than 1, an
     * empty "fileid", or a JSON parse error. Example: two images plus a video give four paths,
     * uploaded as indices 0, 1, 2 and 3, and the response for index 3 calls sendWork.
     */
    public void uploadFile(final int index) {
        FileServerManager.uploadWorkFile(allPath.get(index), new XMPPAPIManager.ResponseListener() {

            @Override
            public void response(int resultCode, Object responseObject) {
                if (resultCode == 1) {
                    ZBLog.e("uploadWorkFile GET_DATA_SUCCESS", "responseObject.toString() = " + responseObject.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(responseObject.toString());
                        String gfsname = jsonObject.getString("fileid");
                        String path = allPath.get(index);
                        String oFileName = path.substring(path.lastIndexOf("/") + 1);
                        //处理数据
                        if (JudgeConstancUtils.isEmpty(gfsname)) {
                            AppMsgUtils.showAlert(NNewWorkActivity.this, NNewWorkActivity.this.getString(R.string.error_alert_string));
                            navNewRightBtn.setEnabled(true);
                            LoadDialog.dissPressbar();
                            return;
                        } else {
                            // A file named "video_…png" is the video thumbnail. Its id goes to
                            // videoThumbPath instead of gfsName, which keeps gfsName the same
                            // length as the other parallel lists.
                            if (oFileName.startsWith("video_") && oFileName.endsWith(".png")) {
                                videoThumbPath = gfsname;
                            } else {
                                gfsName.add(gfsname);
                       /*
                        FileType = 1:视频 2:音频 3:图片 4:文档
                        */
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppMsgUtils.showAlert(NNewWorkActivity.this, NNewWorkActivity.this.getString(R.string.error_alert_string));
                        navNewRightBtn.setEnabled(true);
                        LoadDialog.dissPressbar();
                        return;
                    }
                    // The chain ends after the response for the last index, so sendWork runs
                    // exactly once per successful round.
                    if (currIndex == allPath.size() - 1) {
                        ZBLog.e("都上传了", "currIndex = " + currIndex);
                        sendWork();
                    } else {
                        currIndex = currIndex + 1;
                        uploadFile(currIndex);
                    }
                } else {
                    AppMsgUtils.showAlert(NNewWorkActivity.this, NNewWorkActivity.this.getString(R.string.error_alert_string));
                    navNewRightBtn.setEnabled(true);
                    LoadDialog.dissPressbar();
                }
            }
        });
    }

    //发送练习附的东西
    public void sendWork() {

        //移除视频的缩略图的路径 不用显示
        for (String path : allPath) {
            // The thumbnail entry is removed so that allPath again has one entry per element of
            // the other lists. The break right after remove is required: continuing a for-each
            // over an ArrayList after a structural change throws ConcurrentModificationException.
            String oFileName = path.substring(path.lastIndexOf("/") + 1);
            if (oFileName.startsWith("video_") && oFileName.endsWith(".png")) {
                allPath.remove(path);
                break;
            }
        }

        // One JSON object per attachment, built from index i of each list; an image "a.jpg" of
        // 2048 bytes becomes name "a.jpg", ext "jpg", type "3", length "2048", plus its server id
        // as gfsname.
        JSONArray fileJsonArray = new JSONArray();
        for (int i = 0; i < allPath.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", fileName.get(i));
            hashMap.put("gfsname", gfsName.get(i));
            hashMap.put("ext", fileExe.get(i));
            hashMap.put("type", fileType.get(i));
            hashMap.put("length", fileLength.get(i));

            JSONObject fileJson = new JSONObject(hashMap);
            fileJsonArray.put(fileJson);
        }

        // The result comes back asynchronously to responseSuccess or responseFail on this
        // activity.
        PostModultDataManager.postNewWork(app,cid, listId, content, videoThumbPath, fileJsonArray, NNewWorkActivity.this);
    }

    /**
     * Parallel per-attachment lists, rebuilt on every send press and read by uploadFile, sendWork
     * and responseSuccess.
     */
    private List<String> allPath, fileType, fileName, gfsName, fileExe, fileLength;
    private String content;

    /**
     * Also creates the loading dialog that image compression uses, so it must run in onCreate
     * before any picker result can arrive.
     */
    private void initVideoWidget() {
        video_bto = (TextView) findViewById(R.id.video_bto);
        video_lin_layout = (LinearLayout) findViewById(R.id.video_lin_layout);
        play_video_bto = (Button) findViewById(R.id.play_video_bto);
        delete_video_bto = (Button) findViewById(R.id.delete_video_bto);

        video_bto.setOnClickListener(this);
        play_video_bto.setOnClickListener(this);
        delete_video_bto.setOnClickListener(this);

        dialog = new ImageLoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
    }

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
     * The grid is hidden or shown by onActivityResult and handler2, not here; tapping an item
     * opens the image pager through onItemClick.
     */
    private void initImageWidget() {

        image_bto = (TextView) findViewById(R.id.image_bto);
        image_gridview = (MyGridView) findViewById(R.id.image_gridview);

        image_bto.setOnClickListener(this);

        selectPhone = new ArrayList<PhotoInfo>();
        imageAdapter = new WorkSelectImageGridvideAdapter(this, selectPhone);
        image_gridview.setAdapter(imageAdapter);
        image_gridview.setOnItemClickListener(this);
    }

    /**
     * The recording controls live inside the recordView panel, while the summary row with play and
     * delete buttons is in the main layout.
     */
    private void initVoiceWidget() {

        record_bto = (TextView) findViewById(R.id.record_bto);
        record_bto.setOnClickListener(this);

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

    /**
     * The last chosen signature is loaded from secure config, falling back to the school name when
     * none is saved.
     */
    private void initSignView() {
        signLayout = (RelativeLayout) findViewById(R.id.signLayout);
        signTextView = (TextView) findViewById(R.id.signTextView);

        String lastSign = ConfigFileUtils.readSecureString(this,"key_sign",app.getUser_2().getSchoolname());
        signTextView.setText(lastSign);
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String teacherName = app.getUser_2().getUsername();
                final String sign = app.getUser_2().getSchoolname();
                // The initial-based choice takes the first character of the username, so it needs
                // a username of at least one character; for a username "AB" the four choices are
                // the school name, "A老师", "AB老师" and "AB".
                final String sign1 = teacherName.substring(0,1)+"老师";
                final String sign2 = teacherName+"老师";
                final String sign3 = teacherName;
                final String[] items = new String[]{sign,sign1,sign2,sign3};

                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(NNewWorkActivity.this)
                        .setTitle("请选择签名")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                    // The dialog index follows the order of items, and any index
                                    // above 2 falls to the plain username.
                                    if(i == 0){
                                        signTextView.setText(sign);

                                    }else if(i == 1){
                                        signTextView.setText(sign1);

                                    }else if(i == 2){
                                        signTextView.setText(sign2);
                                    }else{
                                        signTextView.setText(sign3);
                                    }

                                // Saving the choice lets initSignView preload it the next time the
                                // screen opens.
                                ConfigFileUtils.saveSecure(NNewWorkActivity.this,"key_sign",signTextView.getText().toString());
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * Kept in a field so the two option listeners can dismiss the dialog that created them.
     */
    private Dialog imageDialog;

    /**
     * Single dispatch point for every widget that registered this activity as its click listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addClassBtn: {
                Intent intent = new Intent(this, PickerWorkClassActivity.class);
                startActivityForResult(intent, ADD_CLASS_REQUSTCODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
            // Both options check the five-image cap before opening the camera or the picker, so
            // the limit holds for either source.
            case R.id.image_bto:
                imageDialog = DialogManager.showCommonDialog(NNewWorkActivity.this, "选择图片获取方式", "拍照", "本地图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                        if (selectPhone.size() >= 5) {
                            AppMsgUtils.showAlert(NNewWorkActivity.this, "发送图片达到上限！");
                        } else {
                            doTakePhoto();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                        if (selectPhone.size() >= 5) {
                            AppMsgUtils.showAlert(NNewWorkActivity.this, "发送图片达到上限！");
                        } else {
                            // The current selection is handed to the picker, and its result
                            // replaces selectPhone entirely in onActivityResult.
                            Intent imageIntent = new Intent(
                                    NNewWorkActivity.this, CustomPhotoActivity.class);
                            PhotoSerializable photoSerializable = new PhotoSerializable();
                            photoSerializable.setList(selectPhone);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("photoSerializable", photoSerializable);
                            imageIntent.putExtras(bundle);
                            startActivityForResult(imageIntent,
                                    IMAGE_REQUEST_CODE);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                        }
                    }
                });
                break;
            case R.id.record_bto:
                if (recordView.getVisibility() == View.GONE) {
                    recordView.setVisibility(View.VISIBLE);
                }
                // The keyboard is hidden so the recorder panel is not covered.
                KeyboardUtils.dissJianPan(this, work_content_edit);
                break;
            case R.id.video_bto:
                Intent videoIntent = new Intent(this, VideoRecord1Activity.class);
                startActivityForResult(videoIntent, RECORD_VIDEO_CODE);
                break;
            case R.id.play_video_bto:
                if (!JudgeConstancUtils.isEmpty(videoPath)) {
                    Intent palyVideoIntent = new Intent(this, PlayVideoActivity.class);
                    ZBLog.e("videoUrl",videoPath);
                    palyVideoIntent.putExtra("videoUrl", videoPath);
                    startActivity(palyVideoIntent);
                }
                break;
            // Clearing videoPath is what makes sending skip the video; the local video file is
            // deleted as well.
            case R.id.delete_video_bto:
                video_lin_layout.setVisibility(View.GONE);
                com.dalvedor.chat.utils.FileUtils.deleteCacheFile(videoPath, "");
                videoPath = "";
                break;
            case R.id.play_record_bto:
                Intent voiceIntent = new Intent(this, PlayRecordActivity.class);
                voiceIntent.putExtra("voicePath", Constant.File_Path + recordName);
                startActivity(voiceIntent);
                break;
            // Hiding the row is what excludes the recording from sending; the mp3 file is also
            // deleted.
            case R.id.delete_record_bto:
                record_lin_layout.setVisibility(View.GONE);
                com.dalvedor.chat.utils.FileUtils.deleteCacheFile(Constant.File_Path + recordName, "");
                break;
            case R.id.file_bto:
                Intent fileIntent = new Intent(this, PickerFileActivity.class);
                startActivityForResult(fileIntent, FILE_REQUEST_CODE);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                break;
            case R.id.open_file_bto:
                FileOpenUtils.openFileByIntent(this, filePath);
                break;
            // Only the path is cleared; the chosen document stays where it is.
            case R.id.delete_file_bto:
                file_lin_layout.setVisibility(View.GONE);
                filePath = "";
                break;
            case R.id.record_circleimg:

                // From idle, a click checks for external storage, starts recording and starts the
                // once-per-second countdown.
                if (recordStatus == 0) {
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, "没有SD卡！", Toast.LENGTH_LONG)
                                .show();
                        return;
                    } else {
                        recordStatus = 1;
                        record_img
                                .setBackgroundResource(R.drawable.record_stop_img_selector);
                        result_time_text.setVisibility(View.GONE);
                        record_layout.setVisibility(View.VISIBLE);
                        recordName = DateUtils.getDate() + ".mp3";
                        startVoiceT = SystemClock.currentThreadTimeMillis();
                        start(recordName);
                        // The Timer runs on its own thread, so it only posts a message and lets
                        // handler update views on the main thread.
                        if (recordTimer == null) {
                            recordTimer = new Timer();
                            recordTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, 0, 1000);
                        }
                    }
                } else if (recordStatus == 1) {
                    cancelRecordTimer();
                    endRecord();
                } else if (recordStatus == 2) {// 播放录音
                    playRecord();

                } else if (recordStatus == 3) {// 停止播放录音

                    MediaManager.getInstance().stopPlay();
                    record_img.stopCartoom();
                    recordStatus = 2;
                    record_img
                            .setBackgroundResource(R.drawable.record_play_img_selector);
                }
                break;
            case R.id.record_cancel_bto:
                // The flag is read before endRecord, which forces the state to 2; from idle no
                // file was ever created, so there is nothing to delete.
                boolean hasNewRecord = recordStatus != 0;
                cancelRecordTimer();
                endRecord();
                recordView.setVisibility(View.GONE);
                if (hasNewRecord) {
                    com.dalvedor.chat.utils.FileUtils.deleteCacheFile(Constant.File_Path + recordName, "");
                }
                restoreInitStatusRecored();
                break;
            // The panel returns to idle but the file and recordName are kept, and the summary row
            // is shown so sending picks the recording up.
            case R.id.record_ok_bto:
                restoreInitStatusRecored();
                record_lin_layout.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A click while audio is playing only stops playback. Otherwise the circle animates over
     * recordTime seconds, the state becomes 3, and the completion callback puts it back to 2 with
     * the play icon.
     */
    private void playRecord() {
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
     * Returns the panel to its idle look and resets the countdown so the next recording gets the
     * full 60 seconds.
     */
    private void restoreInitStatusRecored() {
        result_time_text.setVisibility(View.VISIBLE);
        record_ok_bto.setVisibility(View.GONE);
        record_layout.setVisibility(View.GONE);
        recordTimeLimit = TIME_LIMIT;
        recordStatus = 0;
        record_img.setBackgroundResource(R.drawable.record_start_img_selector);
        result_time_text.setText("点击录音");
        time_text.setText("");
    }

    /**
     * Creates a new MP3 recorder writing to Constant.File_Path plus the name and starts it; volume
     * polling begins 300 ms later. If start throws IOException, only an alert is shown and polling
     * is never scheduled.
     */
    private void start(String name) {
        if (mp3Recorder != null) {
            mp3Recorder = null;
        }

        if (mp3Recorder == null) {

            mp3Recorder = new MP3Recorder(new File(Constant.File_Path + name));
            try {
                mp3Recorder.start();
                mHandler.postDelayed(mPollTask, 300);
            } catch (IOException e) {
                AppMsgUtils.showAlert(this, "录制语音失败，请稍后再试");
            }
        }
    }

    /**
     * The volume is cast to int and then integer-divided by 100 to pick one of ten level images: 0
     * to 199 show level 1, 450 shows level 4, and 1000 or more show level 10.
     */
    private void updateDisplay(double signalEMA) {
        ZBLog.e("录音大小：", "volume" + (int) signalEMA);

        switch ((int) signalEMA / 100) {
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
     * The recorded length is derived from how far the countdown has run. The first tick fires
     * immediately, so stopping after the ticks at 0 s through 15 s leaves recordTimeLimit at 44;
     * recordTime is then 16 and the label reads "0:16". Values below 10 get a leading zero, so 7
     * shows as "0:07".
     */
    private boolean endRecord() {
        stop();
        endVoiceT = SystemClock.currentThreadTimeMillis();
        result_time_text.setVisibility(View.VISIBLE);
        record_layout.setVisibility(View.GONE);
        record_ok_bto.setVisibility(View.VISIBLE);
        recordStatus = 2;
        recordTime = TIME_LIMIT - recordTimeLimit;
        if (recordTime < 10) {
            result_time_text.setText("0:0" + (recordTime));
        } else {
            result_time_text.setText("0:" + (recordTime));
        }
        record_img.setBackgroundResource(R.drawable.record_play_img_selector);
        recordTimeLimit = TIME_LIMIT;
        return true;
    }

    /**
     * Stops the recorder only if one exists, so onDestroy and endRecord can call it whatever the
     * current state.
     */
    private void stop() {
        mHandler.removeCallbacks(mPollTask);
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        mp3Recorder = null;
    }

    /**
     * Runs on the main thread for each Timer tick; it shows the elapsed seconds, for example
     * "0:05" when recordTimeLimit is 55. Once the countdown reaches 0 it ends the recording and
     * cancels the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (recordTimeLimit <= 0) {
                AppMsgUtils.showInfo(NNewWorkActivity.this, "录制时间到");
                endRecord();
                cancelRecordTimer();
            } else {
                if ((TIME_LIMIT - recordTimeLimit) < 10) {
                    time_text.setText("0:0" + (TIME_LIMIT - recordTimeLimit));
                } else {
                    time_text.setText("0:" + (TIME_LIMIT - recordTimeLimit));
                }
            }
            recordTimeLimit--;
        }
    };

    /**
     * The field is nulled because a cancelled java.util.Timer cannot schedule again; the next
     * recording must create a new one.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * 拍照获取图片
     */
    private void doTakePhoto() {
        // The camera writes the full-size photo to this date-based name under Constant.File_Path;
        // the name is kept in a field because the result arrives later in onActivityResult.
        carmeImageName = DateUtils.getDate();
        File file = new File(Constant.File_Path + carmeImageName);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker returns the complete chosen set, so the grid is emptied first and then
        // refilled as each compression finishes.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            PhotoSerializable photoSerializable = (PhotoSerializable) intent
                    .getExtras().getSerializable("photoSerializable");
            List<PhotoInfo> tempData = photoSerializable
                    .getList();
            selectPhone.clear();
            imageAdapter.notifyDataSetChanged();
            if (tempData.size() > 0) {
                image_gridview.setVisibility(View.VISIBLE);
                // selectPhone is refilled asynchronously. Each image gets its own
                // compression thread and is added by handler2 when that thread finishes, so grid
                // order follows completion, not selection order.
                for (PhotoInfo photoInfo : tempData) {
                    // One loading dialog is shared by every compression thread, so it is only
                    // shown if it is not already up.
                    if (!dialog.isShowing()) {
                        dialog.show();
                        dialog.setTitle("正在加载..");
                    }
                    String absPath = photoInfo.getPath_absolute();
                    String oldName = absPath.substring(absPath
                            .lastIndexOf("/") + 1, absPath.length());
                    new Thread(new CompressRunable(absPath, oldName, false, photoInfo.getImage_id()))
                            .start();
                }
            }
        }
        // Documents over 10 * 1024 * 1024 = 10,485,760 bytes are refused with a toast. If the size
        // lookup throws, the error is only logged and any earlier filePath is left unchanged.
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            String fileName = intent.getStringExtra("Name");
            String tempfilePath = intent.getStringExtra("Path");
            ZBLog.e("文件选取：", "Path:" + tempfilePath + " name:" + fileName);
            try {
                if (FileExploer.getFileSize(new File(tempfilePath)) > 10 * 1024 * 1024) {
                    Toast.makeText(NNewWorkActivity.this, "目前应用只支持发送小于10M文件发送", Toast.LENGTH_LONG)
                            .show();
                } else {
                    filePath = tempfilePath;
                    file_lin_layout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ZBLog.e("获取文件大小出错：", e.toString());
            }

        }
        // listId is kept only for a single selection; otherwise it is cleared so the post goes out
        // with cid alone.
        if (requestCode == ADD_CLASS_REQUSTCODE && resultCode == RESULT_OK) {
            String showText = intent.getExtras().getString("resultName");
            listId = intent.getExtras().getString("resultId");
            cid = intent.getExtras().getString("classid");
            boolean isSingle = intent.getExtras().getBoolean("isSingle");
            if (!isSingle) {
                listId = "";
            }
            ZBLog.e(TAG, "listclassid = " + listId);
            ZBLog.e(TAG, "cid = " + cid);
            workClassName.setText(showText);
        }
        // A camera photo is compressed to its name plus ".png". isCamear is true, so the full-size
        // original is deleted afterwards, and -1 is used as its image id.
        if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
            if (!dialog.isShowing()) {
                dialog.show();
                dialog.setTitle("正在加载..");
            }
            new Thread(new CompressRunable(Constant.File_Path + carmeImageName, carmeImageName + ".png", true, -1))
                    .start();
        }
        // The thumbnail is saved next to the video under the same base name with ".png"; the send
        // button later derives the same path to upload it.
        if (requestCode == RECORD_VIDEO_CODE&& resultCode == RESULT_OK) {
            videoPath = intent.getStringExtra("videoPath");
            ZBLog.e("videoPath", videoPath);
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            String thumbPath = videoPath.substring(0, videoPath.lastIndexOf("."))
                    + ".png";
            BitmapUtils.saveImg(thumb, thumbPath);
            video_lin_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading dialog shared by the camera and picker compression flows; created in
     * initVideoWidget.
     */
    ImageLoadingDialog dialog;

    Handler handler2 = new Handler() {//子线程任务完了通知主线程改ui
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String path = (String) msg.obj;
                int image_id = msg.arg1;
                PhotoInfo info = new PhotoInfo();
                image_gridview.setVisibility(View.VISIBLE);
                info.setChoose(true);
                info.setPath_absolute(path);
                info.setImage_id(image_id);
                info.setPath_file("file://" + path);
                selectPhone.add(info);

                imageAdapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        }
    };


    @Override
    public void responseSuccess(Object object) {
        LoadDialog.dissPressbar();
        // Each uploaded local file is renamed in its own directory to the file id the server
        // returned.
        for (int i = 0; i < allPath.size(); i++) {
            String path = allPath.get(i);
            // Arguments are the file's directory, its original name from fileName and the server
            // id from gfsName at the same index.
            FileUtils.fileRename(path.substring(0, path.lastIndexOf("/") + 1),
                    fileName.get(i), gfsName.get(i));
        }
        // Clearing the thumbnail id means a later post from this screen does not reuse it.
        videoThumbPath = "";

        AnalysisUtils.onEvent(this, "sendWork");
        AppMsgUtils.showConfirm(NNewWorkActivity.this, "发送拓展练习成功");

        // Announces the new post through a broadcast with this action string.
        Intent broadcastIntent = new Intent("com.dalvedor.jspackage.WORKBROADCAST");
        sendBroadcast(broadcastIntent);

        // Finishing after one second leaves the success message visible before the screen closes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                NNewWorkActivity.this.finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        }, 1000);
    }

    /**
     * Re-enabling send allows a retry, which rebuilds every list and uploads all attachments
     * again.
     */
    @Override
    public void responseFail(String msg) {
        AppMsgUtils.showAlert(this, msg);
        LoadDialog.dissPressbar();
        navNewRightBtn.setEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> imgPath = new ArrayList<String>();
        for (int i = 0; i < selectPhone.size(); i++) {
            imgPath.add(selectPhone.get(i).getPath_file());
        }

        Intent intent = new Intent(NNewWorkActivity.this,
                ImagePagerActivity.class);
        intent.putExtra("image_urls", imgPath);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the recording panel is open, the back key ends a running recording and hides the
        // panel; super is not called for that key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && recordView.getVisibility() == View.VISIBLE) {
            if (recordStatus == 1) {
                cancelRecordTimer();
                endRecord();
            }
            recordView.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stopping the timer and the recorder here keeps ticks and the volume poll from running after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        cancelRecordTimer();
        stop();
        super.onDestroy();
    }

    /**
     * Runs on a worker thread: it compresses the image into Constant.File_Path, deletes camera
     * originals, and reports the new path and image id to handler2.
     */
    public class CompressRunable implements Runnable {
        public String oldImgPath;
        public String saveImageName;
        public int image_id;
        public boolean isCamear;

        /**
         * saveImageName is only a name; the directory Constant.File_Path is added when the
         * compressed file is written and reported.
         */
        public CompressRunable(String oldImgPath, final String saveImageName, boolean isCamear, int image_id) {

            this.oldImgPath = oldImgPath;
            this.saveImageName = saveImageName;
            this.isCamear = isCamear;
            this.image_id = image_id;
        }

        @Override
        public void run() {
            CompressImgerUtils.compressMaxImager(oldImgPath, Constant.File_Path + saveImageName);

            // Only camera originals are deleted, since they were written by this screen; images
            // from the gallery picker are left alone.
            if (isCamear) {
                com.dalvedor.chat.utils.FileUtils.deleteCacheFile(oldImgPath, "");
            }

            // The message carries the compressed file path in obj and the image id in arg1,
            // matching what handler2 reads.
            Message msg = handler2.obtainMessage();
            msg.obj = Constant.File_Path + saveImageName;
            msg.arg1 = image_id;
            handler2.sendMessage(msg);
        }
    }
}
