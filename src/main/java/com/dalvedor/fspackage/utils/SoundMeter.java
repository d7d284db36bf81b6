package com.dalvedor.fspackage.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音消息（AMR）并读取当前音量
 */
public class SoundMeter {
	private static final String TAG = "SoundMeter";

	/**
	 * MediaRecorder 的最大振幅（32767）按此缩放，得到 0 到 12 左右的音量等级
	 */
	private static final double AMPLITUDE_SCALE = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，保存为目录 path 下的文件 name
	 */
	public void start(String path, String name) {
		if (mRecorder != null) {
			return;
		}
		new File(path).mkdirs();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path + name);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			ZBLog.e(TAG, "录音失败: " + e.toString());
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			ZBLog.e(TAG, "录音失败: " + e.toString());
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会失败
				ZBLog.e(TAG, "停止录音失败: " + e.toString());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量等级；没有在录音时为 0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE;
		}
		return 0;
	}
}
