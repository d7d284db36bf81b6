/*
 * Lets a student answer an exercise with typed text plus attachments: compressed images (the photo
 * sources are blocked once five are selected), one MP3 voice take of up to 60 seconds, and one
 * recorded video with a PNG thumbnail. Child activities and an in-page recording panel gather the
 * attachments. On send, each file is uploaded in turn and its server id is collected in a list
 * that runs parallel to the per-file name, type, extension and length lists. After the last
 * upload, submitWork posts everything. The DataParserComplete callbacks then either rename the
 * local files to their ids and close the screen, or re-enable the send button.
 */
package com.dalvedor.fspackage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.BitmapUtils;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.WorkSelectImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleProgress;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.PhotoInfo;
import com.dalvedor.fspackage.entity.PhotoSerializable;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.CompressImgerUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSubmitWorkActivity extends BaseNewActivity implements
		OnClickListener, OnItemClickListener, DataParserComplete {
	private static final String TAG = "StudentSubmitWorkActivity";
	/**
	 * Exercise being answered, read from the launching intent's extras; only its id is sent with
	 * the submission.
	 */
	private NWork nWork;

	private TextView image_bto, video_bto;

	private View recordView;
	private ImageView record_anim_img;
	private TextView record_bto, result_time_text, time_text;
	private FrameLayout record_layout;
	private CircleProgress record_img;
	private Button record_cancel_bto, record_ok_bto, play_record_bto,
			delete_record_bto;
	private LinearLayout video_lin_layout, record_lin_layout;

	private Button play_video_bto, delete_video_bto;

	private List<PhotoInfo> selectPhone;
	private WorkSelectImageGridvideAdapter imageAdapter;
	private MyGridView image_gridview;

	private EditText work_content_edit;

	private Dialog imageDialog;
	/**
	 * Request codes that onActivityResult uses to tell apart the camera, photo picker and video
	 * recorder results.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	private final int PHOTO_PICKED_WITH_DATA = 1002;

	private MP3Recorder mp3Recorder;
	private String recordName;
	/**
	 * Name of the take last confirmed with OK; Cancel restores recordName to it so a discarded
	 * take does not replace the kept one.
	 */
	private String keptRecordName;
	private long startVoiceT, endVoiceT;
	/**
	 * Voice panel state: 0 idle, 1 recording, 2 recorded and stopped, 3 playing back; the record
	 * button, Cancel, back handling and both nav buttons branch on it.
	 */
	private int recordStatus = 0;
	private static final int TIME_LIMIT = 60;
	/**
	 * Seconds left in the current take, counted down by the one-second ticks; endRecord derives
	 * the length from it, e.g. 47 left gives recordTime 13, shown as 0:13.
	 */
	private int recordTimeLimit = TIME_LIMIT;
	/**
	 * Length in seconds of the last finished take, also passed to the ring animation during
	 * playback.
	 */
	private int recordTime = 0;
	private Timer recordTimer;
	private Handler mHandler = new Handler();
	private String content;
	private static final int RECORD_VIDEO_CODE = 1005;
	/**
	 * Local path of the recorded video, empty when there is none; videoThumbPath starts empty and
	 * is set to the thumbnail's server file id during upload.
	 */
	private String videoPath = "", videoThumbPath = "";
	/**
	 * Loading dialog shown while photos are compressed off the main thread; handler2 dismisses it.
	 */
	ImageLoadingDialog dialog;

	/**
	 * Base name of the camera output file, kept across the camera round trip so onActivityResult
	 * can find and compress it.
	 */
	private String carmeImageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_submit_work);
		initActionBar();
		nWork = getIntent().getExtras().getParcelable("nwork");
		work_content_edit = (EditText) findViewById(R.id.work_content_edit);
		initImageWidget();
		initVoiceWidget();
		initVideoWidget();
	}

	@Override
	public void onPause() {
		super.onPause();
		ZBLog.e(TAG, "onPause() ");
	}

	private void initVideoWidget() {
		video_bto = (TextView) findViewById(R.id.video_bto);
		video_lin_layout = (LinearLayout) findViewById(R.id.video_lin_layout);
		play_video_bto = (Button) findViewById(R.id.play_video_bto);
		delete_video_bto = (Button) findViewById(R.id.delete_video_bto);
		video_bto.setOnClickListener(this);
		play_video_bto.setOnClickListener(this);
		delete_video_bto.setOnClickListener(this);
	}

	private void initVoiceWidget() {
		record_bto = (TextView) findViewById(R.id.record_bto);
		record_bto.setOnClickListener(this);
		recordView = (View) findViewById(R.id.recordView);
		result_time_text = (TextView) recordView
				.findViewById(R.id.result_time_text);
		record_layout = (FrameLayout) recordView
				.findViewById(R.id.record_layout);
		record_anim_img = (ImageView) recordView
				.findViewById(R.id.record_anim_img);
		time_text = (TextView) recordView.findViewById(R.id.time_text);
		record_img = (CircleProgress) recordView
				.findViewById(R.id.record_circleimg);
		record_img.setOnClickListener(this);
		record_cancel_bto = (Button) recordView
				.findViewById(R.id.record_cancel_bto);
		record_ok_bto = (Button) recordView.findViewById(R.id.record_ok_bto);
		record_cancel_bto.setOnClickListener(this);
		record_ok_bto.setOnClickListener(this);
		record_lin_layout = (LinearLayout) findViewById(R.id.record_lin_layout);
		play_record_bto = (Button) findViewById(R.id.play_record_bto);
		delete_record_bto = (Button) findViewById(R.id.delete_record_bto);
		play_record_bto.setOnClickListener(this);
		delete_record_bto.setOnClickListener(this);
		dialog = new ImageLoadingDialog(this);
	}

	private void initImageWidget() {
		image_bto = (TextView) findViewById(R.id.image_bto);
		image_bto.setOnClickListener(this);
		selectPhone = new ArrayList<PhotoInfo>();
		image_gridview = (MyGridView) findViewById(R.id.image_gridview);
		imageAdapter = new WorkSelectImageGridvideAdapter(this, selectPhone);
		image_gridview.setAdapter(imageAdapter);
		image_gridview.setOnItemClickListener(this);
	}

	private void initActionBar() {
		navNewTitleText.setText("提交练习");
		navNewLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The left button first closes the voice panel, but only when not recording or
				// playing (state 0 or 2); with the panel hidden, it closes the screen.
				if (recordView.getVisibility() == View.VISIBLE) {
					if (recordStatus == 0 || recordStatus == 2) {
						recordView.setVisibility(View.GONE);
					} else {
						AppMsgUtils.showInfo(StudentSubmitWorkActivity.this,
								"正在进行语音操作！");
					}
				} else {
					finish();
					StudentSubmitWorkActivity.this.overridePendingTransition(0,
							R.anim.push_down_out);
				}
			}
		});
		navNewRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sending is refused while the voice panel is open. The six lists are rebuilt on
				// every press, so a retry after a failure starts from empty lists.
				if (recordView.getVisibility() == View.GONE) {
					KeyboardUtils.dissJianPan(
							StudentSubmitWorkActivity.this, work_content_edit);
					allPath = new ArrayList<String>();
					fileType = new ArrayList<String>();
					fileName = new ArrayList<String>();
					gfsName = new ArrayList<String>();
					fileExe = new ArrayList<String>();
					fileLength = new ArrayList<String>();
					content = work_content_edit.getText().toString();
					if (JudgeConstancUtils.isEmpty(content)) {
						AppMsgUtils.showAlert(
								StudentSubmitWorkActivity.this, "请输入提交练习内容！");
					} else {
						// Each attachment adds one entry at the same index to allPath, fileType,
						// fileName, fileLength and fileExe, in the order images, voice, video.
						// gfsName is filled in that same order during upload, so the indices line
						// up. For /sdcard/p/IMG.JPG the name is IMG.JPG and the extension is jpg.
						for (int i = 0; i < selectPhone.size(); i++) {
							String fileAbsoPath = selectPhone.get(i)
									.getPath_absolute();
							ZBLog.e(TAG, "image path = " + fileAbsoPath);
							File imgFile = new File(fileAbsoPath);
							String fileEnds = fileAbsoPath.substring(
									fileAbsoPath.lastIndexOf(".") + 1,
									fileAbsoPath.length()).toLowerCase();
							allPath.add(fileAbsoPath);
							// Type code 3 marks an image; the voice uses 2 and the video 1.
							fileType.add("3");
							fileName.add(fileAbsoPath.substring(fileAbsoPath
									.lastIndexOf("/") + 1, fileAbsoPath
									.length()));
							fileLength.add("" + imgFile.length());
							fileExe.add(fileEnds);
						}

						// The voice file is included only while the confirmed-recording row is
						// showing, which is after OK and before delete.
						if (record_lin_layout.getVisibility() == View.VISIBLE) {
							allPath.add(Constant.File_Path + recordName);
							String voicePath = Constant.File_Path + recordName;
							File imgFile = new File(voicePath);
							String fileEnds = voicePath.substring(
									voicePath.lastIndexOf(".") + 1,
									voicePath.length()).toLowerCase();
							fileType.add("2");
							fileName.add(voicePath.substring(voicePath
									.lastIndexOf("/") + 1, voicePath.length()));
							fileLength.add("" + imgFile.length());
							fileExe.add(fileEnds);
						}
						if (videoPath.length() > 0) {
							allPath.add(videoPath);
							File videoFile = new File(videoPath);
							String fileEnds = videoPath.substring(
									videoPath.lastIndexOf(".") + 1,
									videoPath.length()).toLowerCase();
							fileType.add("1");
							fileName.add(videoPath.substring(videoPath
									.lastIndexOf("/") + 1, videoPath.length()));
							fileLength.add("" + videoFile.length());
							fileExe.add(fileEnds);
							// The thumbnail is uploaded last but gets no name, type, extension or
							// length entry; e.g. /x/video_1.mp4 gives /x/video_1.png, the file
							// saved when the video came back.
							String thumbPath = videoPath.substring(0,
									videoPath.lastIndexOf("."))
									+ ".png";
							allPath.add(thumbPath);
						}
						app.showDialog(
								StudentSubmitWorkActivity.this,
								getString(R.string.system_hint),
								getString(R.string.are_you_sure_send),
								getString(R.string.send),
								getString(R.string.cancel), true,
								new DialogButtonClicked() {

									@Override
									public void DialogButtonClicked(
											Dialog dialog, int buttonIndex) {
										dialog.dismiss();
										if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
											LoadDialog
													.showPressbar(
															StudentSubmitWorkActivity.this,
															"正在提交...");
											navNewRightBtn.setEnabled(false);
											// Uploads run one at a time from index 0; with no
											// attachments the work is posted straight away.
											if (allPath.size() > 0) {
												currIndex = 0;
												uploadFile(currIndex);
											} else {
												submitWork();
											}
										}
									}
								});
					}
				} else {
					AppMsgUtils.showAlert(StudentSubmitWorkActivity.this,
							"正在录音操作");
				}
			}
		});
	}

	/**
	 * Index into allPath of the upload in flight; only a successful response advances it.
	 */
	private int currIndex;
	private List<String> allPath;
	private List<String> fileType;
	private List<String> fileName;
	private List<String> gfsName;
	private List<String> fileExe;
	private List<String> fileLength;

	/**
	 * Uploads allPath[index] and, on success, chains to the next index, or to submitWork after the
	 * last one, so files go up strictly in order. A failed response or an unparsable body stops
	 * the chain, re-enables send and hides the progress bar. Ids already collected stay in gfsName
	 * until the next press rebuilds the lists.
	 */
	public void uploadFile(final int index) {
		FileServerManager.uploadWorkFile(allPath.get(index),
				new XMPPAPIManager.ResponseListener() {

					@Override
					public void response(int resultCode, Object responseObject) {
						// Result code 1 is success; the body is JSON whose fileid field holds the
						// server id.
						if (resultCode == 1) {
							ZBLog.e("uploadWorkFile GET_DATA_SUCCESS",
									"responseObject.toString() = "
											+ responseObject.toString());
							try {
								String gfsname = new JSONObject(responseObject
										.toString()).getString("fileid");
								String path = allPath.get(index);
								String oFileName = path.substring(path
										.lastIndexOf("/") + 1);
								ZBLog.e("上传的文件地址为", path);
								// A file named video_*.png is taken as the video thumbnail. Its id
								// goes to videoThumbPath instead of gfsName, which keeps gfsName
								// parallel to fileName.
								if (oFileName.startsWith("video_")
										&& oFileName.endsWith(".png")) {
									videoThumbPath = gfsname;
								} else {
									gfsName.add(gfsname);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								navNewRightBtn.setEnabled(true);
								AppMsgUtils.showAlert(
										StudentSubmitWorkActivity.this,
										getString(R.string.error_alert_string));
								LoadDialog.dissPressbar();
								return;
							}
							if (currIndex == allPath.size() - 1) {
								submitWork();
							} else {
								currIndex++;
								uploadFile(currIndex);
							}

						} else {
							navNewRightBtn.setEnabled(true);
							AppMsgUtils.showAlert(
									StudentSubmitWorkActivity.this,
									getString(R.string.error_alert_string));
							LoadDialog.dissPressbar();
						}

					}
				});
	}

	/**
	 * Builds one JSON object per attachment from the parallel lists and posts it with the text and
	 * thumbnail id; the outcome arrives in parserCompleteSuccess or parserCompleteFail.
	 */
	public void submitWork() {
		// The video thumbnail is sent separately as videoThumbPath
		for (String path : allPath) {
			String oFileName = path.substring(path.lastIndexOf("/") + 1);
			if (oFileName.startsWith("video_") && oFileName.endsWith(".png")) {
				allPath.remove(path);
				break;
			}
		}
		// With the thumbnail path removed, allPath is as long as the other lists, so index i reads
		// a matching name, id, extension, type and length.
		JSONArray fileJsonArray = new JSONArray();
		for (int i = 0; i < allPath.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", fileName.get(i));
			hashMap.put("gfsname", gfsName.get(i));
			hashMap.put("ext", fileExe.get(i));
			hashMap.put("type", fileType.get(i));
			hashMap.put("length", fileLength.get(i));
			JSONObject fileJson = new JSONObject(hashMap);
			fileJsonArray.put(fileJson);
		}
		PostModultDataManager.postStudentNewWork(app, nWork.getId(), content,
				videoThumbPath, fileJsonArray, this);
	}

	/**
	 * Click dispatch for the attachment buttons, the play and delete buttons, and the voice panel
	 * controls.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_bto:
			imageDialog = DialogManager.showCommonDialog(this, "选择图片获取方式",
					"拍照", "本地图片", new OnClickListener() {

						@Override
						public void onClick(View view) {
							imageDialog.dismiss();
							// Both photo sources are refused once five images are selected.
							if (selectPhone.size() >= 5) {
								AppMsgUtils.showAlert(
										StudentSubmitWorkActivity.this,
										"发送图片达到上限！");
							} else {
								doTakePhoto();
							}

						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							imageDialog.dismiss();
							if (selectPhone.size() >= 5) {
								AppMsgUtils.showAlert(
										StudentSubmitWorkActivity.this,
										"发送图片达到上限！");
							} else {
								Intent imageIntent = new Intent(
										StudentSubmitWorkActivity.this,
										CustomPhotoActivity.class);
								// The current selection goes to the picker, and the picker's
								// result later replaces the whole list.
								PhotoSerializable photoSerializable = new PhotoSerializable();
								photoSerializable.setList(selectPhone);
								Bundle bundle = new Bundle();
								bundle.putSerializable("photoSerializable",
										photoSerializable);
								imageIntent.putExtras(bundle);
								startActivityForResult(imageIntent,
										PHOTO_PICKED_WITH_DATA);
								StudentSubmitWorkActivity.this
										.overridePendingTransition(
												R.anim.push_up_in,
												R.anim.push_down_out);
							}
						}
					});
			break;
		case R.id.record_bto:
			if (recordView.getVisibility() == View.GONE) {
				recordView.setVisibility(View.VISIBLE);
			}
			KeyboardUtils.dissJianPan(this, work_content_edit);
			break;
		case R.id.video_bto:
			Intent videoIntent = new Intent(this, VideoRecord1Activity.class);
			startActivityForResult(videoIntent, RECORD_VIDEO_CODE);
			break;
		case R.id.play_video_bto:
			if (!JudgeConstancUtils.isEmpty(videoPath)) {
				Intent palyVideoIntent = new Intent(this,
						PlayVideoActivity.class);
				palyVideoIntent.putExtra("videoUrl", videoPath);
				startActivity(palyVideoIntent);
			}
			break;
		case R.id.delete_video_bto:
			// Deleting the video hides its row and empties videoPath, which leaves it out of the
			// next submission.
			video_lin_layout.setVisibility(View.GONE);
			com.dalvedor.chat.utils.FileUtils.deleteCacheFile(videoPath, "");
			videoPath = "";
			break;

		case R.id.play_record_bto:
			Intent voiceIntent = new Intent(this, PlayRecordActivity.class);
			voiceIntent.putExtra("voicePath", Constant.File_Path + recordName);
			startActivity(voiceIntent);
			break;
		case R.id.delete_record_bto:
			// Hiding this row is what leaves the voice file out of the next submission.
			record_lin_layout.setVisibility(View.GONE);
			com.dalvedor.chat.utils.FileUtils.deleteCacheFile(
					Constant.File_Path + recordName, "");
			break;
		case R.id.record_circleimg:
			// Idle: starts a new take named from the current date, plus one-second ticks that
			// drive the countdown through handler.
			if (recordStatus == 0) {
				if (Environment.getExternalStorageDirectory().exists()) {
					recordStatus = 1;
					record_img
							.setBackgroundResource(R.drawable.record_stop_img_selector);
					result_time_text.setVisibility(View.GONE);
					record_layout.setVisibility(View.VISIBLE);
					recordName = DateUtils.getDate() + ".mp3";
					startVoiceT = SystemClock.currentThreadTimeMillis();
					start(recordName);
					// The guard keeps a single timer; cancelRecordTimer nulls it, so the next take
					// gets a new one.
					if (recordTimer == null) {
						recordTimer = new Timer();
						recordTimer.schedule(new TimerTask() {
							public void run() {
								handler.sendEmptyMessage(1);
							}
						}, 0, 1000);
					}
				} else {
					Toast.makeText(this, "没有SD卡！", Toast.LENGTH_LONG).show();
				}

			} else if (recordStatus == 1) {
				// Recording: stops the ticks and the recorder, moving to state 2.
				cancelRecordTimer();
				endRecord();
			} else if (recordStatus == 2) {
				// Stopped: plays the take. While it is playing (state 3), a press stops playback
				// and returns to state 2.
				playRecord();
			} else if (recordStatus == 3) {
				MediaManager.getInstance().stopPlay();
				record_img.stopCartoom();
				recordStatus = 2;
				record_img
						.setBackgroundResource(R.drawable.record_play_img_selector);
			}
			break;
		case R.id.record_cancel_bto:
			// Read before endRecord sets state 2, so it tells whether a take was started since the
			// panel was last reset.
			boolean recordedNow = recordStatus != 0;
			cancelRecordTimer();
			endRecord();
			recordView.setVisibility(View.GONE);
			// Cancel discards a recording made since the panel was opened, so its file is deleted
			// and recordName goes back to the confirmed one before the panel is reset to state 0.
			if (recordedNow) {
				com.dalvedor.chat.utils.FileUtils.deleteCacheFile(
						Constant.File_Path + recordName, "");
			}
			recordName = keptRecordName;
			restoreInitStatusRecored();
			break;
		case R.id.record_ok_bto:
			// OK keeps the current take; its name becomes the one Cancel falls back to.
			keptRecordName = recordName;
			restoreInitStatusRecored();
			record_lin_layout.setVisibility(View.VISIBLE);
			recordView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * If the media player is already playing, it is only stopped and the state is left as it is.
	 * Otherwise playback starts, the ring animates for recordTime, and the completion callback
	 * returns to state 2.
	 */
	private void playRecord() {
		if (MediaManager.getInstance().isPlay()) {
			MediaManager.getInstance().stopPlay();
			return;
		} else {
			record_img.startCartoom(recordTime);
			recordStatus = 3;
			record_img
					.setBackgroundResource(R.drawable.record_stop_img_selector);
			MediaManager.getInstance().playMusic(
					Constant.File_Path + recordName,
					new MediaManager.AudioPlayDone() {

						@Override
						public void audioPlayCompletion() {
							recordStatus = 2;
							record_img
									.setBackgroundResource(R.drawable.record_play_img_selector);
						}
					});
		}
	}

	/**
	 * Resets the voice panel to its idle look and state 0, with a fresh 60-second allowance;
	 * recordName and keptRecordName are left as they are.
	 */
	private void restoreInitStatusRecored() {
		result_time_text.setVisibility(View.VISIBLE);
		record_ok_bto.setVisibility(View.GONE);
		record_layout.setVisibility(View.GONE);
		recordTimeLimit = TIME_LIMIT;
		recordStatus = 0;
		record_img
				.setBackgroundResource(R.drawable.record_start_img_selector);
		result_time_text.setText("点击录音");
		time_text.setText("");
	}

	/**
	 * Creates a recorder writing to Constant.File_Path plus name, starts it and begins polling
	 * volume every 300 ms. If start throws, an alert is shown and no polling begins.
	 */
	private void start(String name) {
		if (mp3Recorder != null) {
			mp3Recorder = null;
		}
		if (mp3Recorder == null) {
			mp3Recorder = new MP3Recorder(new File(Constant.File_Path + name));
			try {
				mp3Recorder.start();
				mHandler.postDelayed(mPollTask, 300);
			} catch (IOException e) {
				AppMsgUtils.showAlert(this, "录制语音失败，请稍后再试");
			}
		}
	}

	/**
	 * Runs on the main thread through mHandler and reposts itself every 300 ms until stop removes
	 * it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mp3Recorder.getVolume();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, 300);
		}
	};

	/**
	 * Picks one of ten level images by truncating the volume to int: 3.7 shows level 3, 0 and 1
	 * both show level 1, and anything above 10 shows level 10.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			record_anim_img.setImageResource(R.drawable.volumn_level_1);
			break;
		case 2:
			record_anim_img.setImageResource(R.drawable.volumn_level_2);
			break;
		case 3:
			record_anim_img.setImageResource(R.drawable.volumn_level_3);
			break;
		case 4:
			record_anim_img.setImageResource(R.drawable.volumn_level_4);
			break;
		case 5:
			record_anim_img.setImageResource(R.drawable.volumn_level_5);
			break;
		case 6:
			record_anim_img.setImageResource(R.drawable.volumn_level_6);
			break;
		case 7:
			record_anim_img.setImageResource(R.drawable.volumn_level_7);
			break;
		case 8:
			record_anim_img.setImageResource(R.drawable.volumn_level_8);
			break;
		case 9:
			record_anim_img.setImageResource(R.drawable.volumn_level_9);
			break;
		case 10:
			record_anim_img.setImageResource(R.drawable.volumn_level_10);
			break;
		default:
			record_anim_img.setImageResource(R.drawable.volumn_level_10);
			break;
		}
	}

	/**
	 * Stops the recorder, shows the take length as 0:SS, reveals OK and moves to state 2. It
	 * resets recordTimeLimit to 60 only after reading it.
	 */
	private boolean endRecord() {
		stop();
		endVoiceT = SystemClock.currentThreadTimeMillis();
		result_time_text.setVisibility(View.VISIBLE);
		record_layout.setVisibility(View.GONE);
		record_ok_bto.setVisibility(View.VISIBLE);
		recordStatus = 2;
		recordTime = TIME_LIMIT - recordTimeLimit;
		if (recordTime < 10) {
			result_time_text.setText("0:0" + recordTime);
		} else {
			result_time_text.setText("0:" + recordTime);
		}
		record_img
				.setBackgroundResource(R.drawable.record_play_img_selector);
		recordTimeLimit = TIME_LIMIT;
		return true;
	}

	/**
	 * The poll task is removed first so it cannot read a recorder after stop; the null check lets
	 * this run when no take is active, as in onDestroy.
	 */
	private void stop() {
		mHandler.removeCallbacks(mPollTask);
		if (mp3Recorder != null) {
			mp3Recorder.stop();
		}
		mp3Recorder = null;
	}

	/**
	 * Does nothing when no timer exists; nulling the field lets the next take create a fresh
	 * Timer.
	 */
	private void cancelRecordTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * The camera writes the full image to a file under Constant.File_Path named from the current
	 * date.
	 */
	private void doTakePhoto() {
		carmeImageName = DateUtils.getDate();
		File file = new File(Constant.File_Path + carmeImageName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * Handles the three child results. Photo compression runs on new threads and reports back
	 * through handler2.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				if (!dialog.isShowing()) {
					dialog.show();
					dialog.setTitle("正在加载..");
				}
				// Camera images are compressed to name.png, and the uncompressed original is then
				// deleted; image id -1 marks a camera photo.
				new Thread(new CompressRunable(Constant.File_Path
						+ carmeImageName, carmeImageName + ".png", true, -1))
						.start();
			} else {
				Toast.makeText(this, "获取相片错误，请重新拍摄！", Toast.LENGTH_LONG).show();
			}
			break;

		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				PhotoSerializable photoSerializable = (PhotoSerializable) data
						.getExtras().getSerializable("photoSerializable");
				List<PhotoInfo> tempData = photoSerializable.getList();
				// The picker's list replaces the selection. The grid is cleared, and each chosen
				// photo is compressed under its own file name into Constant.File_Path, then
				// re-added by handler2 in the order the threads finish.
				selectPhone.clear();
				imageAdapter.notifyDataSetChanged();
				if (tempData.size() > 0) {
					image_gridview.setVisibility(View.VISIBLE);
					for (PhotoInfo photoInfo : tempData) {
						if (!dialog.isShowing()) {
							dialog.show();
							dialog.setTitle("正在加载..");
						}
						String absPath = photoInfo.getPath_absolute();
						String oldName = absPath.substring(
								absPath.lastIndexOf("/") + 1, absPath.length());
						new Thread(new CompressRunable(absPath, oldName, false,
								photoInfo.getImage_id())).start();
					}
				}

			}
			break;
		case RECORD_VIDEO_CODE:
			if (resultCode == Activity.RESULT_OK) {
				videoPath = data.getStringExtra("videoPath");
				ZBLog.e("videoPath", videoPath);
				// A thumbnail is taken from the video and saved beside it as a PNG with the same
				// base name, which the send path later uploads.
				Bitmap thumb = ThumbnailUtils
						.createVideoThumbnail(videoPath, 1);
				String thumbPath = videoPath.substring(0,
						videoPath.lastIndexOf("."))
						+ ".png";
				BitmapUtils.saveImg(thumb, thumbPath);
				video_lin_layout.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	/**
	 * Compresses one image into Constant.File_Path on a worker thread, then posts the result path
	 * and image id to handler2 so the grid changes on the main thread.
	 */
	public class CompressRunable implements Runnable {
		public String oldImgPath;
		public String saveImageName;
		public boolean isCamear;
		public int image_id;

		public CompressRunable(String oldImgPath, String saveImageName,
				boolean isCamear, int image_id) {
			this.oldImgPath = oldImgPath;
			this.saveImageName = saveImageName;
			this.isCamear = isCamear;
			this.image_id = image_id;
		}

		@Override
		public void run() {
			CompressImgerUtils.compressMaxImager(oldImgPath, Constant.File_Path
					+ saveImageName);
			if (isCamear) {
				com.dalvedor.chat.utils.FileUtils.deleteCacheFile(oldImgPath, "");
			}
			Message msg = handler2.obtainMessage();
			msg.obj = Constant.File_Path + saveImageName;
			msg.arg1 = image_id;
			handler2.sendMessage(msg);

		}
	}

	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				String path = (String) msg.obj;
				int image_id = msg.arg1;
				PhotoInfo info = new PhotoInfo();
				image_gridview.setVisibility(View.VISIBLE);
				info.setChoose(true);
				info.setPath_absolute(path);
				info.setImage_id(image_id);
				info.setPath_file("file://" + path);
				selectPhone.add(info);
				imageAdapter.notifyDataSetChanged();
			}
			dialog.dismiss();
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<String> imgPath = new ArrayList<String>();
		for (int i = 0; i < selectPhone.size(); i++) {
			imgPath.add(selectPhone.get(i).getPath_file());
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imgPath);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Receives the record timer's once-a-second ticks. Each tick shows elapsed time as 60 minus
	 * the time left, then counts down. The tick that finds 0 left ends the take, which then lasts
	 * 60 seconds.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (recordTimeLimit <= 0) {
				AppMsgUtils.showInfo(StudentSubmitWorkActivity.this, "录制时间到");
				endRecord();
				cancelRecordTimer();
			} else {
				if (TIME_LIMIT - recordTimeLimit < 10) {
					time_text.setText("0:0" + (TIME_LIMIT - recordTimeLimit));
				} else {
					time_text.setText("0:" + (TIME_LIMIT - recordTimeLimit));
				}
			}
			recordTimeLimit--;
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer and any running recorder so neither outlives the screen.
		cancelRecordTimer();
		stop();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// With the voice panel open, the back key ends a running recording and hides the panel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (recordView.getVisibility() == View.VISIBLE)) {
			if (recordStatus == 1) {
				cancelRecordTimer();
				endRecord();
			}
			recordView.setVisibility(View.GONE);
			// super is not called for this press, so the screen stays open.
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// Runs after the server accepts the work. Index i of allPath matches fileName and gfsName
		// because submitWork has already dropped the thumbnail path.
		AppMsgUtils.showConfirm(StudentSubmitWorkActivity.this, "练习提交成功");
		// Each uploaded local file is renamed in its own directory to the file id the server
		// returned.
		for (int i = 0; i < allPath.size(); i++) {
			String path = allPath.get(i);
			FileUtils.fileRename(path.substring(0, path.lastIndexOf("/") + 1),
					fileName.get(i), gfsName.get(i));
		}
		// The thumbnail id is cleared, a broadcast announces the submission, and after 500 ms the
		// screen closes and the progress bar is hidden.
		videoThumbPath = "";
		Intent broadCastIntent = new Intent(
				"com.dalvedor.jspackage.submitNWorkSuccess");
		sendBroadcast(broadCastIntent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				StudentSubmitWorkActivity.this.overridePendingTransition(0,
						R.anim.push_down_out);
				LoadDialog.dissPressbar();
			}
		}, 500);

	}

	@Override
	public void parserCompleteFail(int status) {
		// Re-enables send so the whole upload can be retried; the next press rebuilds the lists.
		navNewRightBtn.setEnabled(true);
		AppMsgUtils.showAlert(StudentSubmitWorkActivity.this,
				getString(R.string.error_alert_string));
		LoadDialog.dissPressbar();

	}

}
