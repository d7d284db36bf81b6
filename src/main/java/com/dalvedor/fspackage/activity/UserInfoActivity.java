/*
 * Shows the signed-in user's profile and lets them replace their avatar. Name, login code and
 * class names are filled in at creation from the app's user object and the local userinfo table.
 * The avatar loads asynchronously through CommonManager, which reports back through
 * parserCompleteSuccess or parserCompleteFail. Tapping the head row offers camera or gallery.
 * Either source, once decodable, is handed to ExcessiveActivity. When that returns OK, the avatar
 * is reloaded from ExcessiveActivity.headImagePath plus the user id and ".png".
 */
package com.dalvedor.fspackage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;

public class UserInfoActivity extends BaseSunshineActivity implements OnClickListener, DataParserComplete {

	private TextView name_text, logincode_text, class_text;

	private static final String TAG = "UserInfoActivity";

	private CircleImageView head_img;

	private LinearLayout head_layout;

	/**
	 * Request codes for startActivityForResult. PHOTO_CODE_RESULT is used for the
	 * ExcessiveActivity step whether the image came from the camera or the gallery, and
	 * onActivityResult treats CARME_CODE_RESULT the same way.
	 */
	private static final int CARME_CODE = 100, CARME_CODE_RESULT = 101, PHOTO_CODE = 200, PHOTO_CODE_RESULT = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file name so a result arriving after the activity was recreated can
		// still locate the photo.
		if (savedInstanceState != null)
			carmeImageName = savedInstanceState.getString("carmeImageName");
		initActionBar();
		setContentView(R.layout.activity_userinfo);
		initBasicWidget();
		// 异步加载头像
		loadUserHead();

	}

	/** 加载个人头像 */
	private void loadUserHead() {
		// Passes this activity as the DataParserComplete callback, so the result lands in
		// parserCompleteSuccess or parserCompleteFail below.
		CommonManager.getUserAvatar(app, this);
	}

	/** 加载好基础布局显示数据 */
	private void initBasicWidget() {
		head_img = (CircleImageView) findViewById(R.id.head_img);
		name_text = (TextView) findViewById(R.id.name_text);
		name_text.setText(app.getUser_2().getUsername());

		logincode_text = (TextView) findViewById(R.id.logincode_text);
		class_text = (TextView) findViewById(R.id.class_text);
		// The query can return one row per class. Login code is read from the first row only,
		// while every row contributes a class name.
		Cursor crs = app.helper.rawQueryquery("select * from userinfo where userid=?",
				new String[] { app.getUser_2().getUserid() });
		if (crs.getCount() != 0) {
			crs.moveToFirst();
			String classname = "";
			logincode_text.setText(crs.getString(crs.getColumnIndex("logincode")));
			// Builds a comma-joined list with a trailing comma, e.g. rows "A" and "B" give "A,B,";
			// the trim below turns that into "A,B". With no rows the login code and class views
			// keep their layout defaults.
			for (int i = 0; i < crs.getCount(); i++) {
				classname += crs.getString(crs.getColumnIndex("classname")) + ",";
				crs.moveToNext();
			}

			if (classname.contains(","))
				classname = classname.substring(0, classname.length() - 1);

			class_text.setText(classname);
		}
		crs.close();

		head_layout = (LinearLayout) findViewById(R.id.head_layout);
		update_pwd_layout = (LinearLayout) findViewById(R.id.update_pwd_layout);

		head_layout.setOnClickListener(this);
		update_pwd_layout.setOnClickListener(this);

	}

	private LinearLayout update_pwd_layout;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the pending camera file name, since the camera app may run long enough for this
		// activity to be destroyed and recreated.
		outState.putString("carmeImageName", carmeImageName);
	}

	/** Action Bar 初始化及点击事件配置 */
	private void initActionBar() {
		navTitleText.setText("个人信息");
		navLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout:
			showImageDialog();
			break;

		case R.id.update_pwd_layout:
			Intent intent = new Intent(UserInfoActivity.this, UpdataPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	private Dialog phoneDialog;

	/** 显示拍照 系统相册图片选择框 */
	private void showImageDialog() {
		final String[] items = new String[] { "拍照", "相册选取" };

		// phoneDialog is assigned from this call's return value before any button can be pressed,
		// so both listeners can dismiss it through the field.
		phoneDialog = DialogManager.showCommonDialog(UserInfoActivity.this, "选择方式", items[0], items[1],
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						doTakePhoto();
						phoneDialog.dismiss();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						openAlbum();
						phoneDialog.dismiss();
					}
				});
	}

	/** 相册中取图片 */
	public void openAlbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO_CODE);
	}

	private String carmeImageName;

	/** 调用相机拍照 */
	private void doTakePhoto() {

		// The name is generated before launching the camera and kept in the field, because the
		// camera result intent does not carry it back; onActivityResult rebuilds the same path
		// from it.
		carmeImageName = DateUtils.getDate() + ".png";
		FileExploer.createPath(Constant.Image_Path);
		File cameraFile = new File(Constant.Image_Path + carmeImageName); // 用来保存摄像头拍到的图像
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, CARME_CODE);
	}

	/** 显示图像结果处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the content Uri is resolved to a file path, and only a path that
		// BitmapFactory can decode is forwarded to ExcessiveActivity; otherwise an alert is shown.
		if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			if (originalUri != null) {
				String realPath = getRealPathFromURI(originalUri);

				try {
					Bitmap bitmap = BitmapFactory.decodeFile(realPath);
					if (bitmap != null) {
						Intent intentImage = new Intent(UserInfoActivity.this, ExcessiveActivity.class);
						intentImage.putExtra("filePath", realPath);
						startActivityForResult(intentImage, PHOTO_CODE_RESULT);
					} else {
						AppMsgUtils.showAlert(UserInfoActivity.this, "图片无效,请重新选择！");
					}
				} catch (Exception e) {
					AppMsgUtils.showAlert(UserInfoActivity.this, "图片无效,请重新选择！");
				}

			} else {

				ZBLog.e(TAG, "从相册获取图片失败");
			}
		} else if (requestCode == CARME_CODE && resultCode == RESULT_OK) {

			// 操作图片
			try {
				// Camera result: the photo is read from the path chosen in doTakePhoto, so
				// carmeImageName must still hold the name set there or restored from saved state.
				Bitmap bitmap = BitmapFactory.decodeFile(Constant.Image_Path + carmeImageName);
				if (bitmap != null) {
					Intent intentImage = new Intent(UserInfoActivity.this, ExcessiveActivity.class);
					intentImage.putExtra("filePath", Constant.Image_Path + carmeImageName);
					startActivityForResult(intentImage, PHOTO_CODE_RESULT);
				} else {
					AppMsgUtils.showAlert(UserInfoActivity.this, "图片无效,请重新选择！");
				}
			} catch (Exception e) {
				AppMsgUtils.showAlert(UserInfoActivity.this, "图片无效,请重新选择！");
			}

			ZBLog.e(TAG, "获取图片成功，path=" + Constant.Image_Path + carmeImageName);

		} else if ((requestCode == PHOTO_CODE_RESULT || requestCode == CARME_CODE_RESULT) && resultCode == RESULT_OK) {

			// Reloads the avatar from the fixed per-user file name under
			// ExcessiveActivity.headImagePath rather than from anything in the result intent.
			Bitmap cropBitmap = BitmapFactory.decodeFile(ExcessiveActivity.headImagePath + app.getUser_2().getUserid() + ".png");
			head_img.setImageBitmap(cropBitmap);
		}
	}

	/** 根据Url返回实际文件路径 */
	public String getRealPathFromURI(Uri contentUri) {
		// Asks the content provider for the DATA column. If anything in that throws (for example,
		// an empty cursor when moving to the first row), it falls back to the Uri's own path.
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	@Override
	public void parserCompleteSuccess(Object object) {

		// The callback object is treated as a local file path for the downloaded avatar.
		String imagepath = (String) object;

		ZBLog.e(TAG, "imagepath = " + imagepath);
		File file = new File(imagepath);

		long size = 0;
		try {
			size = FileExploer.getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A size of zero, including when getFileSize threw and size stayed 0, deletes the file and
		// shows the default avatar.
		if (size > 0) {
			ZBLog.e(TAG, "size>0");
			head_img.setImageURI(Uri.parse("file://" + imagepath));
		} else {
			file.delete();
			head_img.setImageResource(R.drawable.user_default);
		}

	}

	@Override
	public void parserCompleteFail(int code) {

		// Any failure code falls back to the default avatar.
		head_img.setImageResource(R.drawable.user_default);

	}

}
