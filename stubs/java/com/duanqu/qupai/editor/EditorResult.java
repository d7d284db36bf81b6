/*
 * Stand-in for com.duanqu.qupai.editor.EditorResult of the QuPai video recorder SDK (a camera
 * device SDK that no registry here serves). It reads the recorded video's path from the result
 * Intent that the recorder hands back.
 */
package com.duanqu.qupai.editor;

import android.content.Intent;

public class EditorResult {

	/**
	 * String extra of the result Intent holding the path of the recorded video file.
	 */
	public static final String XTRA_PATH = "qupai.edit.result.path";

	private final Intent mIntent;

	public EditorResult(Intent intent) {
		mIntent = intent;
	}

	public String getPath() {
		return mIntent == null ? null : mIntent.getStringExtra(XTRA_PATH);
	}
}
