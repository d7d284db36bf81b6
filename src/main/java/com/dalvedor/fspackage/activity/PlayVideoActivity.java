/*
 * Plays one video address from the intent in a VideoView with standard media controls. Playback
 * pauses when the screen is paused and stops when the screen is destroyed.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ZBLog;

/**
 * 功能：视频播放
 * Plays "videoUrl": a server address (practice, share and submission videos) or the local path
 * of a video just recorded.
 */
public class PlayVideoActivity extends BaseSunshineActivity {
	private static final String TAG = "PlayVideoActivity";
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_video_play);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		ZBLog.e(TAG, "videoUrl = " + videoUrl);
		// The view is looked up before the empty check, so onPause and onDestroy still have it
		// after an early return.
		videoView = (VideoView) findViewById(R.id.playVideoView);
		// With no address, no controller is attached and nothing plays; the screen stays open
		// behind the alert.
		if (JudgeConstancUtils.isEmpty(videoUrl)) {
			AppMsgUtils.showAlert(this, "视频地址为空");
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoUrl);
		videoView.start();
	}

	private void initActionBar() {
		navTitleText.setText("视频播放");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback when the screen is destroyed.
		videoView.stopPlayback();
	}
}
