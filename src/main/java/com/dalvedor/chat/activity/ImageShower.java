/*
 * Shows one chat image full-screen. If imagerPath is non-empty, that local file loads at once
 * through the image loader. Otherwise the value in base64Str is decoded as a file path for a small
 * preview, and filename is downloaded into Constant.File_Path. A successful download posts to
 * mHander, which hides the preview and shows the downloaded file. The imagerPath extra must be
 * non-null, since equals is called on it.
 */
package com.dalvedor.chat.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.chat.utils.BitmapUtils;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.ImageLoadingDialog;
import com.dalvedor.fspackage.customui.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageShower extends BaseSunshineActivity {
	
	private ZoomImageView imageView;
	private ImageView smoll_imger;
	private String filename;
	private String base64Str;
	private String imagerPath;
	/**
	 * The same default picture is used for empty, failed and loading states, and images are cached
	 * in memory and on disk. A corner radius of 0 keeps corners square.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.picture_default)
	.showImageOnFail(R.drawable.picture_default)
	.showImageOnLoading(R.drawable.picture_default)		
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new RoundedBitmapDisplayer(0))
			.build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		initActionBar();
		imagerPath = getIntent().getStringExtra("imagerPath");
		filename = getIntent().getStringExtra("filename");
		base64Str = getIntent().getStringExtra("base64Str");
		imageView = (ZoomImageView) findViewById(R.id.chat_msg_imger);
		smoll_imger = (ImageView) findViewById(R.id.smoll_imger);
		// The loading dialog is dismissed only on the local path or on result codes 1 and 0; any
		// other code leaves it showing.
		final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if(!imagerPath.equals("")){
			smoll_imger.setVisibility(View.GONE);
			super.imageLoader.displayImage("file://"+imagerPath, imageView, options);
			dialog.dismiss();
		}else{
				// decodeFile treats base64Str as a file path; an unreadable path yields a null
				// bitmap and no preview.
				smoll_imger.setImageBitmap(BitmapFactory.decodeFile(base64Str, null));
				FileServerManager.downloadFile(filename, null, Constant.File_Path,new XMPPAPIManager.ResponseListener() {
					
					@Override
					public void response(int resultCode, Object responseObject) {
						// Code 1 posts to mHander so the views are changed on that Handler's
						// thread, the main thread where this activity is built.
						if(resultCode==1){
							mHander.sendEmptyMessage(1);
							dialog.dismiss();
						}else if (resultCode==0) {
							dialog.dismiss();
							Toast.makeText(ImageShower.this,"下载失败", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
	}
	/**
	 * Message 1 means the file now exists at Constant.File_Path plus filename.
	 */
	private Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				smoll_imger.setVisibility(View.GONE);
				// The scale type is chosen from the downloaded file before its URI is set on the
				// view.
				imageView.setScaleType(BitmapUtils.imageViewScaleType(ImageShower.this,Constant.File_Path+filename));
				imageView.setXDImageURI(Uri.parse("file://"+Constant.File_Path+filename));
			}
		}
	};
	private void initActionBar() {
		navTitleText.setText("图片查看");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageShower.this.finish();
				ImageShower.this.overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
