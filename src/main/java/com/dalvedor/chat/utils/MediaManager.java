package com.dalvedor.chat.utils;

import android.media.MediaPlayer;

import com.dalvedor.fspackage.utils.ZBLog;

/**
 * Plays one voice recording at a time. Starting a new one, or stopping, ends the current one and
 * reports it done to its listener.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";

	private static MediaManager instance;

	private MediaPlayer mediaPlayer;
	private AudioPlayDone playDone;

	public interface AudioPlayDone {
		void audioPlayCompletion();
	}

	private MediaManager() {
	}

	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}

	/**
	 * Plays the file at path. done is told when playback ends, is stopped, or cannot start.
	 */
	public void playMusic(String path, AudioPlayDone done) {
		stopPlay();
		playDone = done;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ZBLog.e(TAG, "play error:" + what + " " + extra);
				stopPlay();
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			ZBLog.e(TAG, "playMusic:" + e.toString());
			stopPlay();
		}
	}

	public boolean isPlay() {
		return mediaPlayer != null;
	}

	/**
	 * Stops and releases the player, then tells the listener of the recording that was playing.
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 未开始播放时不能stop
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playDone != null) {
			AudioPlayDone done = playDone;
			playDone = null;
			done.audioPlayCompletion();
		}
	}

}
