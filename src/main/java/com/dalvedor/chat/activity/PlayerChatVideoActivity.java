/*
 * Plays the local video file named by the launching intent's "path" extra in a VideoView with
 * standard media controls. Playback pauses when the screen leaves the foreground and is released
 * when it is destroyed. The action bar's back button closes the screen with a slide-out animation.
 */
package com.dalvedor.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.utils.ZBLog;

/**
 * Full-screen playback of a chat video. ChatWindowActivity passes the local file under "path"
 * (ChatWindowAdapter has downloaded it into Constant.Video_Path, or it is the sender's copy).
 */
public class PlayerChatVideoActivity extends BaseSunshineActivity {
	private static final String TAG = "PlayerChatVideoActivity";
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// navTitleText and navLeftBtn are inherited fields, and this call comes before
		// setContentView, so they must already be usable once super.onCreate has returned.
		initActionBar();
		setContentView(R.layout.activity_chat_video_play);
		String path = getIntent().getStringExtra("path");
		ZBLog.e(TAG, "path = " + path);
		videoView = (VideoView) findViewById(R.id.chatVideoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		// start() may be called before the file is prepared; VideoView records the request and
		// begins playing once it is ready.
		videoView.start();
	}

	private void initActionBar() {
		navTitleText.setText("视频播放");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// 0 means no enter animation for the screen underneath; push_right_out slides this
				// one away.
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only pauses, keeping the position; nothing here restarts playback, so the user resumes
		// it from the media controller.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the media player, so the view cannot play again without a new
		// setVideoPath.
		videoView.stopPlayback();
	}
}
