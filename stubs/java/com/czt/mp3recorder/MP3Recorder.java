/*
 * Stand-in for com.czt.mp3recorder.MP3Recorder (the microphone MP3 recorder library), which no
 * registry here serves; there is no microphone either. Between start() and stop() it writes
 * silent MP3 frames to the file in real time, so the file is a playable MP3 whose size grows
 * while "recording". Only the members the app calls are kept.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	/**
	 * MPEG-1 Layer III, 32 kbit/s, 32000 Hz, mono: 144 bytes per frame of 1152 samples (36 ms).
	 * An all-zero body after the header holds no audio data, so every frame decodes as silence.
	 */
	private static final byte[] SILENT_FRAME = new byte[144];
	private static final long FRAME_MILLIS = 36;

	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x18;
		SILENT_FRAME[3] = (byte) 0xC4;
	}

	private final File mRecordFile;
	private volatile boolean mIsRecording;
	private Thread mWriterThread;

	public MP3Recorder(File recordFile) {
		mRecordFile = recordFile;
	}

	/**
	 * Opens the file (throwing if it cannot be written) and starts writing frames on a thread of
	 * its own. A second call while recording does nothing.
	 */
	public void start() throws IOException {
		if (mIsRecording) {
			return;
		}
		File parent = mRecordFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		final FileOutputStream out = new FileOutputStream(mRecordFile);
		mIsRecording = true;
		mWriterThread = new Thread("MP3Recorder") {
			@Override
			public void run() {
				long next = System.currentTimeMillis();
				try {
					// At least one frame, so even an immediate stop leaves a playable file.
					do {
						out.write(SILENT_FRAME);
						out.flush();
						next += FRAME_MILLIS;
						long wait = next - System.currentTimeMillis();
						if (wait > 0) {
							Thread.sleep(wait);
						}
					} while (mIsRecording);
				} catch (IOException e) {
					mIsRecording = false;
				} catch (InterruptedException e) {
					mIsRecording = false;
				} finally {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		};
		mWriterThread.start();
	}

	/**
	 * Ends the recording and returns once the file is complete and closed.
	 */
	public void stop() {
		mIsRecording = false;
		Thread writer = mWriterThread;
		mWriterThread = null;
		if (writer != null) {
			try {
				writer.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The level of the last recorded audio; the recording is silent, so 0.
	 */
	public int getVolume() {
		return 0;
	}
}
