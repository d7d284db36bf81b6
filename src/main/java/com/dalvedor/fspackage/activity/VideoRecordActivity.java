/*
 * Records a video with the device camera into a file named from the "videoName" intent extra, then
 * returns that file's path to the caller. When the surface appears, the surface callback opens the
 * camera for preview. Pressing record reopens it in initCamera, passes it to a MediaRecorder in
 * initRecord and starts a 60-second TimeCount; pressing it again cancels, deletes the file and
 * closes the screen. stop is reached from the stop button, the timer's end, onStop or onDestroy.
 * It releases the recorder and then the camera, and sets RESULT_CANCELED if releasing the recorder
 * failed. isRecord lets only the first of these calls act, and the static camera field is shared
 * by the callback and the recording path.
 */
package com.dalvedor.fspackage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvedor.chat.utils.FileUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

/***
 * 功能：视频录制界面
 *
 */
@SuppressWarnings("deprecation")
public class VideoRecordActivity extends BaseSunshineActivity implements
		View.OnClickListener {
	private Button video_record, video_stop; // 录像,结束

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;// 播放控件
	/**
	 * Static, so one camera reference is shared by every instance of this activity; it is set back
	 * to null on each release.
	 */
	private static Camera camera = null;
	private MediaRecorder mediaRecorder;// 录制
	private String recordPath;
	private CustomCallBack callBack;// 回调函数
	private boolean isCard;// 是否有sd卡
	private boolean isFocus;// 是否聚焦
	private boolean isRecord;// 是否录制
	private CamcorderProfile profile;
	private Camera.Size size;
	private TextView time_text;
	private TimeCount timeCount;
	/**
	 * Reset in initRecord, set in freeRecordResource's catch block, and read by stop to choose the
	 * result code.
	 */
	private boolean recordFailed;// 录制停止是否失败

	/**
	 * Appended to the videoName extra in createFile.
	 */
	private String recordFormat = ".mp4";

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_record);
		initActionBar();
		init();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playBtn:
			record();
			break;
		case R.id.stopBtn:
			stop();
			break;

		default:
			break;
		}
	}

	/***
	 * 功能：初始化
	 */
	private void init() {
		video_record = (Button) findViewById(R.id.playBtn);
		video_stop = (Button) findViewById(R.id.stopBtn);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Push-buffer surfaces are what the camera preview needs on old Android versions; newer
		// versions ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		callBack = new CustomCallBack();
		surfaceHolder.addCallback(callBack);

		video_stop.setEnabled(false);

		isCard = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断是否有SD卡

		isFocus = true;// 开启聚焦功能
		isRecord = false;// 设置没有开启录制功能

		time_text = (TextView) findViewById(R.id.time_text);
		// Runs 60000 ms in ticks of 1000 ms: onTick updates the time text once a second and
		// onFinish calls stop.
		timeCount = new TimeCount(60000, 1000);
	}

	/***
	 * 功能：设置监听
	 *
	 */
	private void setListener() {
		video_record.setOnClickListener(this);
		video_stop.setOnClickListener(this);
	}

	/***
	 * 功能：录制,取消功能
	 *
	 */
	private void record() {
		// Cancel path: the recorder is released before the camera it uses, the file is deleted,
		// and finish runs without setResult, so the caller gets the default RESULT_CANCELED.
		if (isRecord) {// 是录像状态，取消录制
			isRecord = false;
			timeCount.cancel();
			freeRecordResource();
			freeCameraResource();
			referenceView();

			// 取消录制，删除缓存文件
			FileUtils.deleteCacheFile(recordPath, "");
			finish();

		} else {// 转为录像状态
			isRecord = true;

			// Any exception from either init step reverts isRecord and shows a dialog whose OK
			// button closes the activity; the error is also logged and reported.
			try {
				initCamera();
				initRecord();
			} catch (Exception e) {
				isRecord = false;
				app.showDialog(this, "系统提示", "系统异常，无法拍摄视频！", "确定",
						null, true, new DialogButtonClicked() {

							@Override
							public void DialogButtonClicked(Dialog dialog,
									int buttonIndex) {
								dialog.setCancelable(false);
								if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
									dialog.dismiss();
									VideoRecordActivity.this.finish();
								}

							}
						});
				ZBLog.e("录制视频异常", " 异常原因：" + e.toString());
				MobclickAgent.reportError(VideoRecordActivity.this, "录制视频异常："+e.toString());
			}

			// Runs after both success and failure so the button labels match isRecord.
			referenceView();
		}
	}

	/***
	 * 功能：停止 停止录制视频，停止，释放资源，返回上个页面，并将视频文件地址传回上个页面
	 *
	 */
	private void stop() {
		// When not recording this does nothing, so later calls from onStop and onDestroy release
		// nothing twice and do not change the result.
		if (isRecord) {
			isRecord = false;
			timeCount.cancel();
			freeRecordResource();
			freeCameraResource();
			referenceView();
			// 并将视频文件地址传回上个页面
			Intent mintent = new Intent();
			ZBLog.e("文件路径：", recordPath);
			mintent.putExtra("videoPath", recordPath);
			// The path is put into the result even when stopping failed; only the result code
			// tells the two cases apart.
			setResult(recordFailed ? RESULT_CANCELED : RESULT_OK, mintent);
			finish();
		}
	}

	/***
	 * 修改按钮状态
	 *
	 */
	private void referenceView() {
		if (isRecord) {// 是录像状态，按钮变为“取消”
			video_record.setText("取消");
			video_stop.setEnabled(true);
		} else {
			video_record.setText("录制");
			video_stop.setEnabled(false);
		}
	}

	/***
	 * 功能：初始化camera对象
	 *
	 * @throws IOException
	 */
	private void initCamera() throws IOException {
		// Releases a camera already opened by the surface callback before opening a new one.
		if (camera != null) {
			freeCameraResource();
		}
		// If open fails, the error is only printed and camera stays null, so the next camera call
		// throws, which record catches and reports.
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCameraParams();
		// Rotates the preview 90 degrees; setOrientationHint(90) in initRecord applies the same
		// rotation to the file.
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(surfaceHolder);// 画面展示给surfaceHolder
		camera.startPreview();// 开始预览
		if (isFocus) {
			camera.autoFocus(null);// 自动聚焦
		}
	}

	/***
	 * 功能：初始化MediaRecorder
	 *
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	private void initRecord() throws IOException {

		if (mediaRecorder != null) {
			freeRecordResource();
		}
		recordFailed = false;
		File videoFile = createFile();// 创建临时文件
		// The camera must be unlocked before setCamera so that MediaRecorder can use it;
		// freeCameraResource locks it again before release.
		camera.unlock();// 解锁摄像头
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setCamera(camera);// 与camera绑定
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());// 与surfaceHolder绑定
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		// The profile and size come from setCameraParams, which runs inside initCamera, so
		// initCamera must run before this method.
		mediaRecorder.setProfile(profile);// 视频展示设置
		// Above API 10 the bitrate is taken from the 480P profile; otherwise it is a third of the
		// high profile's, so 12,000,000 would become 4,000,000.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mediaRecorder.setVideoEncodingBitRate(CamcorderProfile
					.get(CamcorderProfile.QUALITY_480P).videoBitRate);// 比特率
		} else {
			mediaRecorder.setVideoEncodingBitRate(CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH).videoBitRate / 3);// 比特率
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mediaRecorder.setOrientationHint(90);
        }
		mediaRecorder.setVideoSize(size.width, size.height);// 视频尺寸
		mediaRecorder.setOutputFile(videoFile.getAbsolutePath());// 视频文件保存路径
		// prepare must follow all the setters, and there is a 100 ms pause before recording
		// starts.
		mediaRecorder.prepare();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mediaRecorder.start();
		timeCount.start();// 倒计时60s，并录制
	}

	/**
	 * Builds Constant.File_Path + videoName + ".mp4", for example "clip" gives File_Path +
	 * "clip.mp4"; a null extra gives "null.mp4". Missing parent folders are created, and an
	 * existing file is reused.
	 */
	private File createFile() throws IOException {
		recordPath = Constant.File_Path
				+ getIntent().getStringExtra("videoName") + recordFormat;
		File file = new File(recordPath);
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			file.createNewFile();
		}
		return file;
	}

	/***
	 * 释放CameraResource
	 *
	 */
	private void freeCameraResource() {
		// The null check lets this run more than once; removing the callback stops later surface
		// events from reopening the camera, and lock pairs with the earlier unlock.
		if (camera != null) {
			camera.setPreviewCallback(null);
			surfaceHolder.removeCallback(callBack);
			camera.stopPreview();
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	/***
	 * 释放MediaRecord
	 *
	 */
	private void freeRecordResource() {
		// MediaRecorder.stop throws when no data was recorded, for example when stop follows start
		// at once; any failure here marks recordFailed and still releases the recorder.
		try {
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					ZBLog.e("TAG", "sleep for reset error Error " + e1.toString());
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}catch (Exception e){
			recordFailed = true;
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			MobclickAgent.reportError(VideoRecordActivity.this, "释放摄像头资源失败");
		}

	}

	/**
	 * Ties the camera preview to the surface's lifetime, independently of recording.
	 */
	public class CustomCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Opens the camera only if no camera is open yet; a failure shows a dialog that closes
			// the activity.
			if (camera == null) {
				try {
					camera = Camera.open();
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					// 获取摄像头失败
					ZBLog.e("开启摄像头失败：", e.toString());
					try {
						freeCameraResource();

					} catch (Exception ex) {
						ZBLog.e("释放摄像头资源失败：", ex.toString());
					}

					app.showDialog(VideoRecordActivity.this, "系统提示",
							"获取系统摄像头失败，请确认应用是否有拍照权限或手机电量充足！", "确定", null, true,
							new DialogButtonClicked() {

								@Override
								public void DialogButtonClicked(Dialog dialog,
										int buttonIndex) {
									dialog.setCancelable(false);
									if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
										dialog.dismiss();
										VideoRecordActivity.this.finish();
									}

								}
							});
					ZBLog.e("调用录制视频出现异常", " 异常原因：" + e.toString());
					MobclickAgent.reportError(VideoRecordActivity.this, "2调用录制视频出现异常,原因："+e.toString());
				}
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {

			// Applies the preview size, starts the preview and focus, then unlocks the camera.
			if (camera != null) {
				setCameraParams();
				camera.startPreview();
				if (isFocus) {
					camera.autoFocus(null);// 激活聚焦功能
				}

				camera.unlock();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera when the surface goes away, even during recording.
			freeCameraResource();
		}

	}

	/**
	 * 设置摄像头预览尺寸
	 */
	public void setCameraParams() {
		if (camera != null) {
			Camera.Parameters mParams = camera.getParameters();
			List<Camera.Size> mSupportedPreviewSizes = mParams
					.getSupportedPreviewSizes();

			// Picks the middle entry of the supported sizes: 7 sizes give index 3 and 4 sizes give
			// index 2. Both the preview and the recording use that size.
			size = mSupportedPreviewSizes.get(mSupportedPreviewSizes.size() / 2);

			// Starts from the high-quality profile and overrides only its frame width and height
			// with the chosen size.
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			profile.videoFrameWidth = size.width;
			profile.videoFrameHeight = size.height;
			mParams.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
			camera.setParameters(mParams);
		}
	}

	/***
	 * 倒计时60s
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			stop();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds, so 59999 ms shows "00:59" and 5000 ms shows
			// "00:05" because of the padded branch.
			long currentSconds = millisUntilFinished / 1000;
			if (currentSconds >= 10) {
				time_text.setText("00:" + currentSconds);
			} else {
				time_text.setText("00:0" + currentSconds);
			}
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen ends a recording in progress and returns its result as if stop had
		// been pressed.
		stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	private void initActionBar() {
		navTitleText.setText("视频录制");
		// After finish, onStop still calls stop, which releases resources if a recording is
		// running.
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}
}
