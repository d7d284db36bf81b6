package com.lormelio.videolist.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file inside a TextureView, so it can sit in a list row. setVideoPath and start may
 * come before the view has its surface; playback then begins once the surface and the player are
 * ready. The player is released when the surface goes away.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "TextureVideoView";

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mPath;
	private MediaPlayerCallback mMediaPlayerCallback;
	private boolean mPrepared;
	private boolean mStartWanted;
	private boolean mMuted;

	public TextureVideoView(Context context) {
		super(context);
		init();
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSurfaceTextureListener(this);
	}

	public void setMediaPlayerCallback(MediaPlayerCallback mediaPlayerCallback) {
		mMediaPlayerCallback = mediaPlayerCallback;
	}

	/**
	 * A new path replaces the current video; the player is opened again if the surface is there.
	 */
	public void setVideoPath(String path) {
		if (path != null && path.equals(mPath) && mMediaPlayer != null) {
			return;
		}
		mPath = path;
		openVideo();
	}

	public void start() {
		mStartWanted = true;
		if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	/**
	 * Silences this video, now and after it is opened again.
	 */
	public void mute() {
		mMuted = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(0f, 0f);
		}
	}

	private void openVideo() {
		if (mPath == null || mSurface == null) {
			return;
		}
		release();
		MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mMuted) {
					mp.setVolume(0f, 0f);
				}
				if (mMediaPlayerCallback != null) {
					mMediaPlayerCallback.onPrepared(mp);
				}
				if (mStartWanted) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mMediaPlayerCallback != null) {
					mMediaPlayerCallback.onCompletion(mp);
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mMediaPlayerCallback != null) {
					mMediaPlayerCallback.onBufferingUpdate(mp, percent);
				}
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mMediaPlayerCallback != null) {
					mMediaPlayerCallback.onVideoSizeChanged(mp, width, height);
				}
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mMediaPlayerCallback != null && mMediaPlayerCallback.onInfo(mp, what, extra);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "error " + what + "/" + extra + " playing " + mPath);
				return mMediaPlayerCallback == null || mMediaPlayerCallback.onError(mp, what, extra);
			}
		});
		mMediaPlayer = player;
		try {
			player.setDataSource(mPath);
			player.setSurface(mSurface);
			player.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			release();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			release();
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	/**
	 * The player's events, passed on as the MediaPlayer listeners receive them.
	 */
	public interface MediaPlayerCallback {
		void onPrepared(MediaPlayer mp);

		void onCompletion(MediaPlayer mp);

		void onBufferingUpdate(MediaPlayer mp, int percent);

		void onVideoSizeChanged(MediaPlayer mp, int width, int height);

		boolean onInfo(MediaPlayer mp, int what, int extra);

		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
