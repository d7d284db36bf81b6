package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.sdkmanager.QuPaiSDKManager;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.duanqu.qupai.editor.EditorResult;

import java.io.File;

/**
 * 功能：录制视频
 * Started for a result by NNewWorkActivity, StudentSubmitWorkActivity and ShareActivity. Opens the
 * QuPai recorder at once and returns the recorded file as "videoPath". The file is moved to
 * Constant.File_Path under a name starting with Constant.FILE_START_NAME ("video_"): the callers
 * save the thumbnail beside it as the same name with ".png", and their uploads know the thumbnail
 * by that prefix.
 */
public class VideoRecord1Activity extends BaseActivity {
	private static final String TAG = "VideoRecord1Activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the recorder is showing: its result still comes back here.
		if (savedInstanceState == null) {
			QuPaiSDKManager.INSTANCE.showRecordUI(this, 8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK) {
			path = new EditorResult(data).getPath();
		}
		if (path == null || path.length() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		File recorded = new File(path);
		if (!recorded.getName().startsWith(Constant.FILE_START_NAME)) {
			String extension = path.lastIndexOf(".") > path.lastIndexOf("/")
					? path.substring(path.lastIndexOf(".")) : Constant.VIDEO_EXTENSION;
			File target = new File(Constant.File_Path + Constant.FILE_START_NAME + DateUtils.getDate() + extension);
			target.getParentFile().mkdirs();
			if (recorded.renameTo(target)) {
				path = target.getAbsolutePath();
			}
		}
		ZBLog.e(TAG, "videoPath = " + path);
		Intent intent = new Intent();
		intent.putExtra("videoPath", path);
		setResult(RESULT_OK, intent);
		finish();
	}
}
