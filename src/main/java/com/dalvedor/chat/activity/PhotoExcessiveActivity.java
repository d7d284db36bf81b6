/*
 * Shows a full-size preview of a picked image and lets the user either discard it or send a
 * smaller copy back to the calling screen. onCreate resolves the source path and the output path,
 * then a worker thread compresses and rotates the large image while a loading dialog blocks the
 * screen. The worker posts message 1 to the main-thread handler, which points the zoom view at
 * outPath and closes the dialog. Cancel and key presses remove the file at outPath before
 * finishing, the nav button just finishes, and Send returns Base64 image data through setResult.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dalvedor.chat.utils.BitmapUtils;
import com.dalvedor.chat.utils.FileUtils;
import com.dalvedor.chat.utils.ImageUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.ZoomImageView;
import com.dalvedor.fspackage.utils.CompressImgerUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;

/**
 * 功能：大图预览界面
 */
public class PhotoExcessiveActivity extends BaseSunshineActivity implements View.OnClickListener{

	private final String TAG = "PhotoExcessiveActivity"; 
	
	private ZoomImageView excessive_imager;
	private Button cancelBto;
	private Button sendBto;
	private String imageName;  //接收的图片名称
	private String filePath;
	/**
	 * Passed to compressMaxImager as its output path and later loaded by the preview; it is built
	 * as Constant.Image_Path + imageName.
	 */
	private String outPath;
	private Bitmap maxBitmap;
	ImageLoadingDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_excessive_layout);
		initActionBar();
		excessive_imager = (ZoomImageView) findViewById(R.id.excessive_imager);
		imageName = getIntent().getStringExtra("imageName");
		filePath = getIntent().getStringExtra("filePath");
		cancelBto = (Button) findViewById(R.id.cancelBto);
		sendBto = (Button) findViewById(R.id.sendBto);
		cancelBto.setOnClickListener(this);
		sendBto.setOnClickListener(this);
		ZBLog.e(TAG, "imageName = " + imageName);
		outPath = Constant.Image_Path + imageName;
		// With an empty filePath extra the source is taken from outPath itself, so compression
		// reads from and targets the same path.
		if(filePath.equals("")){
			filePath = outPath;
		}
		ZBLog.e(TAG, "filePath = " + filePath);
		// The dialog can't be closed by touching outside it; only the handler dismisses it, after
		// the worker has posted its message.
		dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The rotation degree is read from the source path and applied to the compressed
				// bitmap.
				int degree = BitmapUtils.readPictureDegree(filePath);
				maxBitmap = CompressImgerUtils.compressMaxImager(filePath, outPath);
				maxBitmap = BitmapUtils.rotateBitmapByDegree(maxBitmap, degree);
				// The work runs off the main thread, so the view is only touched once this message
				// reaches the handler.
				handler.sendEmptyMessage(1);
			}
		}).start();
		
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ZBLog.e(TAG, "" + BitmapUtils.imageViewScaleType(PhotoExcessiveActivity.this, outPath));
				// The preview is loaded by URI from the file at outPath, not from maxBitmap.
				excessive_imager.setScaleType(BitmapUtils.imageViewScaleType(PhotoExcessiveActivity.this, outPath));
				excessive_imager.setXDImageURI(Uri.parse("file://" + outPath));
			}
			// The dialog is closed for every message, whatever its what value.
			dialog.dismiss();
		}
		
	};
	
    @SuppressWarnings("deprecation")
	private void initActionBar() {
		// navTitleText and navLeftBtn come from BaseSunshineActivity; here only the label and the
		// finish action are set, exiting with no enter animation and push_right_out.
		navTitleText.setText("返回");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoExcessiveActivity.this.finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBto:
			// Cancel removes the file at outPath and finishes without setResult, so the caller
			// gets the default canceled result.
			File file = new File(outPath);
			if(file.exists()){
				file.delete();
			}
			finish();
			break;
		case R.id.sendBto:
			// Send builds a smaller bitmap from the original source path, not from the large copy.
			Bitmap newImager = CompressImgerUtils.compressMinImager(filePath);
			// imageName must contain a dot: the cache name is everything before the first one,
			// e.g. "img.2.jpg" gives Constant.Cache_Path + "img". With no dot, indexOf returns -1
			// and substring throws.
			String cacehPath = Constant.Cache_Path + imageName.substring(0, imageName.indexOf("."));
			//按原路径旋转图片
			int degree = BitmapUtils.readPictureDegree(filePath);
			// The rotation matches the one used for the preview, so the saved file and the Base64
			// text have the same orientation.
			newImager = BitmapUtils.rotateBitmapByDegree(newImager, degree);
			BitmapUtils.saveImg(newImager, cacehPath);
			String base64 = ImageUtils.imgToBase64(newImager);
			ZBLog.e("Base64 Encode", base64);
			// The result carries outPath under the key "cacehPath" and the Base64 string under
			// "base64", returned with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("cacehPath", outPath);
			intent.putExtra("base64", base64);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Home finishes with the slide animation pair; other items go to the base class and
			// its return value is passed on.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like Cancel, this removes the file at outPath through FileUtils before finishing.
		FileUtils.deleteCacheFile(outPath, "");
		finish();
		return super.onKeyDown(keyCode, event);
	}
	
	
}
