/*
 * Crops a user's head image. A background thread compresses the picture from the "filePath" extra
 * into tempImagePath and rotates it by its recorded degree, and a handler then passes it to the
 * CropImageView on the main thread. Send writes the crop as a PNG to tempImagePath and uploads it
 * through CommonManager. On success, the cached disc copy is deleted, the crop is written to
 * headImagePath plus the user id plus ".png", a broadcast is sent and RESULT_OK is returned.
 * onDestroy deletes the temporary file.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.dalvedor.chat.utils.BitmapUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.CompressImgerUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 用户头像裁剪
 *  1.压缩并按拍摄角度旋转原图
 *  2.裁剪后写入临时文件并上传
 */
public class ExcessiveActivity extends BaseSunshineActivity implements View.OnClickListener, DataParserComplete {
	
	/**
	 * The same path receives the compressed original and, later, the crop to upload. onDestroy
	 * removes it.
	 */
	public static final String tempImagePath = Constant.User_HEAD_Path + "tempImage.png"; //切割的的图像路径(临时路径)
	public static final String headImagePath = Constant.User_HEAD_Path;          //头像缓存路径
	
	private CropImageView imageView; 
	private Button sendBto;
	private Button cancelBto;
	private ImageLoadingDialog dialog;
	private String imagePath ="";          //原图片路径
	private Bitmap bitmap; 
	/**
	 * Kept as a field so the success callback can write the same crop locally after the upload.
	 */
	private Bitmap cropBitmap;
	private RelativeLayout progressLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_excessive_layout); 
		imagePath = this.getIntent().getStringExtra("filePath");   //获取原图片路径
		imageView = (CropImageView) this.findViewById(R.id.image);
		sendBto = (Button) this.findViewById(R.id.sendBto);
		cancelBto = (Button) this.findViewById(R.id.cancelBto);
		sendBto.setOnClickListener(this);
		cancelBto.setOnClickListener(this);
		
		dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be closed by touching outside it. handleMessage dismisses it whether
		// or not a bitmap arrived.
		dialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The rotation degree is read from the original file before compression.
				int degree = BitmapUtils.readPictureDegree(imagePath);     //计算旋转角度

				bitmap = CompressImgerUtils.compressHeadImager(imagePath,tempImagePath);
				bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, degree); //根据角度旋转
				// The bitmap goes through the handler, which was created on the main thread, so
				// the view is only touched there.
				Message message = handler.obtainMessage();
				message.obj = bitmap;
				handler.sendMessage(message); 
			}
		}).start();
	}
	/**
	 * 初始化头部导航
	 * 
	 */
	private void initActionBar() {
		navTitleText.setText("头像裁剪");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File tempFile = new File(tempImagePath);
		if(tempFile.exists()){
			tempFile.delete();
		}
	}
	
	private Handler handler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
			// A null bitmap skips setting the image, but the dialog is still dismissed.
			if(msg.obj != null){
				Bitmap tempBitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(tempBitmap);							 
			}
			dialog.dismiss();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBto:
			finish();
			break;
		case R.id.sendBto:
			cropBitmap = imageView.getCroppedImage();
			wirteBitmapToSDcard(cropBitmap, tempImagePath);
			// Whether the file exists shows whether the write worked, because wirteBitmapToSDcard
			// deletes the file when writing fails.
			if (new File(tempImagePath).exists()) {
				uploadHeadImage();
			} else {
				AppMsgUtils.showAlert(this,this.getString(R.string.error_alert_string));
			}
			break;

		default:
			break;
		}
	}
	
	private void uploadHeadImage() {
		LoadDialog.showPressbar(this, "正在上传..");
		CommonManager.uploadHeadImage(app, tempImagePath, this);
	}
	/**
	 * 生成图片  
	 * @param cropBitmap
	 * @param outPath
	 */
	private void wirteBitmapToSDcard(Bitmap cropBitmap,String outPath) {
		 FileOutputStream out = null;
		 try {
			 ByteArrayOutputStream baos=new ByteArrayOutputStream();
			 // PNG is lossless, so the quality value of 100 has no effect. The bytes are buffered
			 // in memory and then written in one call.
			 cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			 out =new FileOutputStream(new File(outPath));    //保存图像文件
			 out.write(baos.toByteArray());
			 out.flush();
			 out.close(); 
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file, so the caller's exists check fails.
			new File(outPath).delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) { 
		LoadDialog.dissPressbar();
		//删除缓存中已缓存图片
		File file = imageLoader.getDiscCache().get(ImageUrlUtils.getNewUrl(this, app.getUser_2().getUserid()));
		file.delete();
		//更新本地图片  
		wirteBitmapToSDcard(cropBitmap, headImagePath+app.getUser_2().getUserid()+".png");
		// Sends this action so that other screens can learn the new head image was uploaded.
		RegisterBroadCastUtils.sendMyBroadCast(this, "com.dalvedor.fspackage.UPLOAD_HEADIMAGE_SUCCEED");
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
		// On failure the activity stays open, so the user can press send again.
		AppMsgUtils.showAlert(this,this.getString(R.string.error_alert_string));
	}
}
