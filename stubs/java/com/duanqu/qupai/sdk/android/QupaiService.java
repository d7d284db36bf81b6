/*
 * Stand-in for com.duanqu.qupai.sdk.android.QupaiService of the QuPai video recorder SDK, a
 * camera device SDK that no registry here serves. showRecordPage opens the stand-in recorder
 * screen (RecordActivity, which the manifest must declare); it answers the caller's
 * onActivityResult with RESULT_OK and the path of the "recorded" file, read with EditorResult.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

public class QupaiService {

	/**
	 * maxDuration (seconds) has no effect: nothing is recorded.
	 */
	public static void showRecordPage(Activity activity, int requestCode, int maxDuration) {
		Intent intent = new Intent(activity, RecordActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
