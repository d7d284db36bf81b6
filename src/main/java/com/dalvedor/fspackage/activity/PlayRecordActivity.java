/*
 * Plays one voice recording whose path arrives in the "voicePath" extra, with a play/pause button,
 * a seek bar and elapsed and total time labels. loadRecord looks for a cached copy under
 * Constant.File_Path, named after the last path segment, and downloads it there behind a loading
 * dialog when it is absent. setData then prepares the MediaPlayer and sizes the seek bar, and play
 * starts playback. Each start spawns a polling thread that pushes the player position every 300 ms
 * to the seek bar and, through the handler, to the time label. The activity lock and the volatile
 * finish flag keep that thread off the player once onDestroy has released it.
 */
package com.dalvedor.fspackage.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.utils.AppMsgUtils;

import java.io.File;
import java.io.IOException;

/**
 * 播放语音  activity
 *
 */
public class PlayRecordActivity extends BaseSunshineActivity implements MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "PlayRecordActivity";
    /**
     * Single player for the whole activity. It is released in onDestroy, and the polling thread
     * checks finish under the same lock before it reads from the player.
     */
    private MediaPlayer medioPlay;
    private ImageView play_bto;
    private SeekBar music_seekBar;

    private TextView play_time;
    private TextView sum_text;
    private Thread mythread;
    /**
     * Track duration in milliseconds from getDuration. It is also the seek bar maximum, so seek
     * bar progress is in milliseconds too.
     */
    private int songLength;

    /**
     * Set by the back button and by onDestroy. The polling thread reads it inside the activity
     * lock to end its loop.
     */
    private volatile boolean finish;
    private String recordPath;
    private String recordName;



    /**
     * Runs on the UI thread that created it, so the polling thread updates the elapsed label by
     * posting here; msg.what carries the position in milliseconds.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A zero position is skipped, so the label keeps its current text while the player
            // reports 0.
            if (msg.what > 0) {
                initPlayTime(msg.what);
            }
        };
    };
    /**
     * Remaining polling budget in milliseconds. Both the polling thread and the seek-complete
     * callback write it, so it is volatile.
     */
    private volatile int iflag = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        initActionBar();

        recordPath = getIntent().getStringExtra("voicePath");
        // Keeps the text after the last slash as the local file name, e.g. "rec/2/v.amr" gives
        // "v.amr". With no slash, lastIndexOf returns -1 and the whole path is kept.
        recordName = recordPath.substring(recordPath.lastIndexOf("/") + 1,
                recordPath.length());
        play_bto = (ImageView) findViewById(R.id.play_bto);
        music_seekBar = (SeekBar) findViewById(R.id.music_seekBar);
        play_time = (TextView) findViewById(R.id.play_time);
        sum_text = (TextView) findViewById(R.id.sum_text);
        play_bto.setOnClickListener(this);
        music_seekBar.setOnSeekBarChangeListener(this);
        medioPlay = new MediaPlayer();
        medioPlay
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        music_seekBar.setProgress(0);
                        play_bto.setImageResource(R.drawable.play_record_play_selector);
                        play_time.setText("00:00");
                        mp.seekTo(0);

                    }
                });
        medioPlay.setOnSeekCompleteListener(this);
        loadRecord();

    }

    private void initActionBar() {
        navTitleText.setText("播放录音");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Raising the flag first stops the polling thread's loop before the activity
                // closes.
                finish = true;
                finish();
            }
        });

    }

    /**
     * Plays the cached file straight away when it exists. Otherwise it downloads recordPath into
     * Constant.File_Path under recordName and plays it when result code 1 arrives, or shows an
     * error alert on 0.
     */
    private void loadRecord() {
        File recordFile = new File(Constant.File_Path + recordName);
        if (recordFile.exists()) {
            setData(Constant.File_Path + recordName);
            play();
        } else {
            final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            FileServerManager.downloadWorkFile(recordPath, recordName,
                    Constant.File_Path, new XMPPAPIManager.ResponseListener() {

                        @Override
                        public void response(int resultCode,
                                             Object responseObject) {
                            if (resultCode == 1) {
                                dialog.dismiss();
                                setData(Constant.File_Path + recordName);
                                play();
                            } else if (resultCode == 0) {
                                dialog.dismiss();
                                AppMsgUtils.showAlert(PlayRecordActivity.this,
                                        getString(R.string.error_alert_string));
                            }
                        }
                    });
        }
    }

    /**
     * prepare is synchronous, so getDuration is valid right after it. On any failure the cached
     * file is deleted and the player is reset to idle, which setDataSource requires before another
     * call. loadRecord then finds no file and downloads it again.
     */
    private void setData(String recordPath) {
        try {
            medioPlay.setDataSource(recordPath);
            medioPlay.prepare();
            songLength = medioPlay.getDuration();
            music_seekBar.setMax(songLength);
            initSumText();
        } catch (Exception e) {
            e.printStackTrace();
            File recordFile = new File(Constant.File_Path + recordName);
            recordFile.delete();
            medioPlay.reset();
            loadRecord();
        }
    }

    private void initSumText() {
        // Formats milliseconds as mm:ss in whole seconds, e.g. 125300 ms gives 125 s, then 2 min 5
        // s, then "02:05". Minutes of 100 or more print all their digits.
        int sumS = songLength / 1000;
        int min = sumS / 60;
        int s = sumS % 60;
        String sumText = "";
        String minStr = "";
        String sStr = "";
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }

        if (s < 10) {
            sStr = "0" + s;
        } else {
            sStr = "" + s;
        }

        sumText = minStr + ":" + sStr;
        sum_text.setText(sumText);

    }

    private void initPlayTime(int currPosition) {
        // Same mm:ss formatting as initSumText, applied to the current position for the elapsed
        // label.
        int sumS = currPosition / 1000;
        int min = sumS / 60;
        int s = sumS % 60;
        String sumText = "";
        String minStr = "";
        String sStr = "";
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }

        if (s < 10) {
            sStr = "0" + s;
        } else {
            sStr = "" + s;
        }

        sumText = minStr + ":" + sStr;
        play_time.setText(sumText);

    }

    /**
     * 播放/暂停
     */
    private void play() {
        // Toggles between pause and start. Every start launches a new polling thread through
        // seekbarChangeStart.
        if (medioPlay.isPlaying()) {
            medioPlay.pause();
            play_bto.setImageResource(R.drawable.play_record_play_selector);
        } else {
            medioPlay.start();
            play_bto.setImageResource(R.drawable.play_record_stop_selector);
            seekbarChangeStart();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Holding the activity lock while setting finish and releasing means the polling thread
        // either completes its current read first or sees finish and exits without touching the
        // released player.
        synchronized (this) {
            finish = true;
            medioPlay.release();
        }
        iflag = 0;
    }

    /**
     * 停止播放
     */
    private void stop() {
        // A stopped MediaPlayer has to be prepared again before it can seek or start, so prepare
        // follows stop and the position is then rewound to 0.
        if (medioPlay.isPlaying()) {
            try {
                medioPlay.stop();
                medioPlay.prepare();
                medioPlay.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放进度条开始
     */
    private void seekbarChangeStart() {

        mythread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Counts down from the duration by 300 on each 300 ms tick, so the loop runs for
                // about the track length; e.g. 3000 ms gives 10 ticks.
                iflag = songLength;
                while (iflag > 0) {

                    synchronized (PlayRecordActivity.this) {
                        // Checked inside the lock, so the player is not read after onDestroy has
                        // released it.
                        if (finish) {
                            break;
                        }
                        music_seekBar.setProgress(medioPlay.getCurrentPosition());
                        // The position becomes msg.what, which handleMessage turns into the
                        // elapsed label.
                        handler.sendEmptyMessage(medioPlay.getCurrentPosition());
                    }
                    iflag = iflag - 300;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mythread.start();
    }

    @Override
    public void onClick(View arg0) {
        play();
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (medioPlay != null) {
            // The seek bar maximum equals the duration, so progress maps directly to a position in
            // milliseconds.
            medioPlay.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        music_seekBar.setProgress(mp.getCurrentPosition());
        // Refills the countdown after a seek, so a running polling loop keeps updating for another
        // full track length.
        iflag = songLength;
    }
}
