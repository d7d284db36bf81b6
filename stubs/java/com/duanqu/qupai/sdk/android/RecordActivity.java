/*
 * Stand-in for the recorder screen of the QuPai video recorder SDK (a camera device SDK that no
 * registry here serves). There is no camera: the screen at once writes a small file standing for
 * the recorded clip and hands its path back (EditorResult.XTRA_PATH) with RESULT_OK. The file is
 * a placeholder, not playable video. The app's manifest must declare this activity.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.editor.EditorResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		File video = new File(dir, "qupai_" + System.currentTimeMillis() + ".mp4");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(video);
			out.write(new byte[1024]);
			Intent data = new Intent();
			data.putExtra(EditorResult.XTRA_PATH, video.getAbsolutePath());
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			Log.e("QupaiRecord", "cannot write " + video, e);
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		finish();
	}
}
