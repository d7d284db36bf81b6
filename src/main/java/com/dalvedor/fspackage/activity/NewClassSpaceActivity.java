/*
 * Lets a user post a short text to a class space, with images taken by the camera or picked from
 * local storage. The class id arrives as an intent extra. Pressing the right nav button fills a
 * set of parallel lists from the selected images. uploadFile then sends the images to the file
 * server one at a time, each callback starting the next. After the last upload succeeds,
 * submitShare posts the text and the file metadata, and the result comes back to
 * parserCompleteSuccess or parserCompleteFail. The camera file name is kept in saved instance
 * state so a returning camera result can still find its file.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.WorkSelectImageGridvideAdapter;
import com.dalvedor.fspackage.api.manager.ClassSpaceManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.PhotoInfo;
import com.dalvedor.fspackage.entity.PhotoSerializable;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建班级空间动态
 * 
 */
public class NewClassSpaceActivity extends BaseNewActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,DataParserComplete {

	private EditText content_edit;
	private TextView count_text;
	private TextView add_photo_text;
	private GridView image_gridview;
	
	/**
	 * The same list object is handed to the grid adapter, so the code changes it in place (add,
	 * clear, addAll) and then calls notifyDataSetChanged rather than assigning a new list.
	 */
	private List<PhotoInfo> selectPhone;
	private WorkSelectImageGridvideAdapter imageAdapter;
	/**
	 * Index of the image currently uploading; the upload callback uses it, not its own parameter,
	 * to decide whether to upload the next image or submit.
	 */
	private int currIndex;

	//拍照
	private static final int CAMERA_WITH_DATA = 1004;
	/**
	 * Name of the file the camera app writes into; onActivityResult rebuilds the full path from
	 * it, so it must survive the activity being recreated while the camera is in front.
	 */
	private String carmeImageName;
	
	private static final int IMAGE_REQUEST_CODE = 1001;
	/* 上传文件用到参数 */
	private List<String> allPath;
	private List<String> fileType; // 文件类型
	private List<String> fileName; // 文件名称
	private List<String> gfsName; // 文件在服务器的名称
	private List<String> fileExe; // 文件的扩展名
	private List<String> fileLength; // 文件的长度

	private String content, cid;

	/**
	 * Selection bounds captured in afterTextChanged to find the character to delete once the limit
	 * is exceeded.
	 */
	private int editStart, editEnd;
	private Dialog imageDialog;
	private LinearLayout introduceLayout;
	private static final String TAG = "NewPerformanceActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file name written by onSaveInstanceState.
		if (savedInstanceState != null) {
			carmeImageName = savedInstanceState.getString("carmeImageName");
		}
		setContentView(R.layout.activity_new_classspace);
		initActionBar();
		// Class id sent with the post in submitShare.
		cid = getIntent().getStringExtra("cid");

		content_edit = (EditText) this.findViewById(R.id.content_edit);
		content_edit.addTextChangedListener(this);
		count_text = (TextView) this.findViewById(R.id.count_text);

		initImageWidget();
		
		introduceLayout = (LinearLayout) findViewById(R.id.introduceLayout);
		// Opens a help page in the in-app web view, built from the configured server host.
		introduceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent shareIntent = new Intent(NewClassSpaceActivity.this, CommonWebViewActivity.class);
				shareIntent.putExtra("url", "http://" + URLS.HOST + ":81/v1/help/classhome/index.html");
				NewClassSpaceActivity.this.startActivity(shareIntent);
				NewClassSpaceActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initImageWidget() {
		add_photo_text = (TextView) this.findViewById(R.id.add_photo_text);
		add_photo_text.setOnClickListener(this);

		image_gridview = (GridView) this.findViewById(R.id.image_gridview);

		selectPhone = new ArrayList<PhotoInfo>();
		imageAdapter = new WorkSelectImageGridvideAdapter(NewClassSpaceActivity.this, selectPhone);
		image_gridview.setAdapter(imageAdapter);
		image_gridview.setOnItemClickListener(this);
	}

	private void initActionBar() {
		navNewTitleText.setText("发送班级动态");
		navNewLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewClassSpaceActivity.this.finish();
				NewClassSpaceActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
		// Send handler: validates the text, gathers file data for every selected image, then
		// uploads or submits directly.
		navNewRightBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The lists are rebuilt on every press, so a retry after a failed upload
						// starts from empty lists instead of appending to the previous attempt.
						allPath = new ArrayList<String>();
						fileType = new ArrayList<String>();
						fileName = new ArrayList<String>();
						gfsName = new ArrayList<String>();
						fileExe = new ArrayList<String>();
						fileLength = new ArrayList<String>();
						content = content_edit.getText().toString();

						// Text is required even when images are attached.
						if (JudgeConstancUtils.isEmpty(content)) {
							AppMsgUtils.showAlert(NewClassSpaceActivity.this,
									"请输入分享内容！");
						} else {
							KeyboardUtils.dissJianPan(NewClassSpaceActivity.this, content_edit);
							for (int i = 0; i < selectPhone.size(); i++) {
								String fileAbsoPath = selectPhone.get(i).getPath_absolute();
								File imgFile = new File(fileAbsoPath);
								// Extension is the text after the last dot, lowercased; e.g.
								// "/img/A.PNG" gives "png".
								String fileEnds = fileAbsoPath.substring(
										fileAbsoPath.lastIndexOf(".") + 1,
										fileAbsoPath.length()).toLowerCase();
								allPath.add(fileAbsoPath);
								fileType.add("3");
								// Name is the text after the last slash; e.g. "/img/A.PNG" gives
								// "A.PNG".
								fileName.add(fileAbsoPath.substring(
										fileAbsoPath.lastIndexOf("/") + 1,
										fileAbsoPath.length()));
								// Byte length of the file, stored as a string for the JSON
								// payload.
								fileLength.add(imgFile.length() + "");
								fileExe.add(fileEnds);
							}
							// With no images there is nothing to upload, so the post goes straight
							// out; submitShare shows its own progress bar.
							if (allPath.size() > 0) {
								currIndex = 0;
								LoadDialog.showPressbar(NewClassSpaceActivity.this, "正在发送...");
								uploadFile(currIndex);
							} else {
								submitShare();
							}
						}
					}
				});
	}

	/**
	 * Uploads allPath at the given index. Result code 1 counts as success and stores the returned
	 * "fileid". After that, the code either submits, if this was the last image, or bumps
	 * currIndex and calls itself. With three images the order is upload 0, 1, 2, then submit. Any
	 * other result code shows an error, hides the progress bar and ends the chain without posting.
	 */
	public void uploadFile(final int index) {
		FileServerManager.uploadWorkFile(allPath.get(index),
				new XMPPAPIManager.ResponseListener() {
					@Override
					public void response(int resultCode, Object responseObject) {
						if (resultCode == 1) {
							ZBLog.e("uploadWorkFile GET_DATA_SUCCESS",
									"responseObject.toString() = "
											+ responseObject.toString());
							try {
								JSONObject responseObjec = new JSONObject(
										responseObject.toString());
								String gfsname = responseObjec
										.getString("fileid");
								gfsName.add(gfsname);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Last image done, e.g. currIndex 2 with three paths.
							if (currIndex == allPath.size() - 1) {
								// 全部上传才可以发送分享
								ZBLog.e("都上传了", "currIndex = " + currIndex);
								// The upload progress bar is hidden before submitShare shows its
								// "submitting" one.
								LoadDialog.dissPressbar();
								submitShare();
							} else {
								currIndex++;
								uploadFile(currIndex);
							}
						} else {
							AppMsgUtils.showAlert(
									NewClassSpaceActivity.this,
									getString(R.string.error_alert_string));
							LoadDialog.dissPressbar();
						}
					}
				});
	}

	/**
	 * Builds one JSON object per image from the parallel lists at the same index, with the keys
	 * name, gfsname, ext, type and length. It sends them with the class id and text, passing this
	 * activity as the result listener. With no images the array is empty.
	 */
	public void submitShare() {
		LoadDialog.showPressbar(NewClassSpaceActivity.this, "正在提交...");
		JSONArray fileJsonArray = new JSONArray();
		for (int i = 0; i < allPath.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", fileName.get(i));
			hashMap.put("gfsname", gfsName.get(i));
			hashMap.put("ext", fileExe.get(i));// 扩展名
			hashMap.put("type", fileType.get(i)); // 普通图片 3
			hashMap.put("length", fileLength.get(i)); // 文档长度
			JSONObject fileJson = new JSONObject(hashMap);
			fileJsonArray.put(fileJson);
		}
		ClassSpaceManager.submitClassSpace(app, cid, content, fileJsonArray, this);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		editStart = content_edit.getSelectionStart();
		editEnd = content_edit.getSelectionEnd();
		// The counter shows 140 minus the current length, e.g. 141 characters shows -1. Deleting
		// inside afterTextChanged fires the watcher again, so after the delete the counter reads 0
		// and the text turns black.
		count_text.setText("还可以输入" + (140 - arg0.length()) + "个字");
		if (arg0.length() > 140) {
			AppMsgUtils.showAlert(NewClassSpaceActivity.this,
					"动态内容最多只能输入140字哦...");
			// Removes the character just before the cursor, bringing typed input back to the
			// limit.
			arg0.delete(editStart - 1, editEnd);
			content_edit.setTextColor(Color.RED);
		} else {
			content_edit.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_photo_text:
			// Two-button chooser: the first button opens the camera, the second opens the in-app
			// photo picker.
			imageDialog = DialogManager.showCommonDialog(
					NewClassSpaceActivity.this, "选择图片获取方式", "拍照", "本地图片",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							imageDialog.dismiss();
							// Only the camera path checks the five-image count here.
							if (selectPhone.size() < 5) {
								doTakePhoto();
								
							} else {
								AppMsgUtils.showAlert(
										NewClassSpaceActivity.this, "最多只能发送5张图片！");
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							imageDialog.dismiss();
							Intent imageIntent = new Intent(
									NewClassSpaceActivity.this,
									CustomPhotoActivity.class);
							// The current selection is passed to the picker, whose result then
							// replaces the whole list.
							PhotoSerializable photoSerializable = new PhotoSerializable();
							photoSerializable.setList(selectPhone);
							Bundle bundle = new Bundle();
							bundle.putSerializable("photoSerializable",
									photoSerializable);
							imageIntent.putExtras(bundle);
							startActivityForResult(imageIntent, IMAGE_REQUEST_CODE);
							NewClassSpaceActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
						}
					});
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("carmeImageName", carmeImageName);
	}

	/**
	 * 拍照
	 */
	private void doTakePhoto() {
		// File name is DateUtils.getDate() plus ".png" inside Constant.Image_Path; createPath
		// prepares that directory before the camera writes to it.
		carmeImageName = DateUtils.getDate() + ".png";
		FileExploer.createPath(Constant.Image_Path);
		File file = new File(Constant.Image_Path + carmeImageName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the photo goes to that file, which is why the camera branch of
		// onActivityResult ignores the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Picker result: the list is cleared and refilled from the returned PhotoSerializable.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			//先全部删除，再重新添加list数据
			selectPhone.clear();
			PhotoSerializable serInfo = (PhotoSerializable) intent.getExtras()
					.getSerializable("photoSerializable");
			List<PhotoInfo> tempData = serInfo.getList();
			selectPhone.addAll(tempData);
			imageAdapter.notifyDataSetChanged();
		}else if(requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK){
			//将拍摄的照片显示出来
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setChoose(true);
			photoInfo.setPath_absolute(Constant.Image_Path+carmeImageName);
			photoInfo.setPath_file("file://"+Constant.Image_Path+carmeImageName);
			selectPhone.add(photoInfo);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes every selected image's file URI and the tapped position, so the pager opens on
		// that image.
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
	 * On success: hide progress, log an analytics event, confirm, and broadcast so class space
	 * lists can refresh. The screen finishes after 1.5 s so the confirmation stays visible.
	 */
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		AnalysisUtils.onEvent(this, "sendWork");

		AppMsgUtils.showConfirm(NewClassSpaceActivity.this, "发布成功");
		Intent broadcastIntent = new Intent("com.dalvedor.fspackage.CLASSSPACE_LIST_DATA_CHANGE");
		sendBroadcast(broadcastIntent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				NewClassSpaceActivity.this.finish();
				NewClassSpaceActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		}, 1500);
	}

	@Override
	public void parserCompleteFail(int status) {
		// Only an error alert is shown; the draft text and images remain for another try.
		AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
		LoadDialog.dissPressbar();
	}
}
