package com.dalvedor.fspackage.utils;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音消息并读取当前音量。录音用应用的录音库 MP3Recorder（练习、分享的录音也用它）。
 */
public class SoundMeter {
	private static final String TAG = "SoundMeter";

	/**
	 * MP3Recorder 的音量（0 到 2000）按此缩放，得到 0 到 12 左右的音量等级
	 */
	private static final double VOLUME_SCALE = 160.0;

	private MP3Recorder mRecorder = null;

	/**
	 * 开始录音，保存为目录 path 下的文件 name
	 */
	public void start(String path, String name) {
		if (mRecorder != null) {
			return;
		}
		new File(path).mkdirs();
		mRecorder = new MP3Recorder(new File(path + name));
		try {
			mRecorder.start();
		} catch (IOException e) {
			ZBLog.e(TAG, "录音失败: " + e.toString());
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量等级；没有在录音时为 0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getVolume() / VOLUME_SCALE;
		}
		return 0;
	}
}
