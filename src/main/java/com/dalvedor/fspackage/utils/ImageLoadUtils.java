package com.dalvedor.fspackage.utils;

import android.widget.ImageView;

import com.dalvedor.fspackage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 头像加载：默认图为 user_default，缓存到内存与磁盘
 */
public class ImageLoadUtils {

	private static ImageLoadUtils instance;

	private final DisplayImageOptions avatarOptions;

	private ImageLoadUtils() {
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_default)
				.showImageOnFail(R.drawable.user_default)
				.showImageOnLoading(R.drawable.user_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public static synchronized ImageLoadUtils getInstance() {
		if (instance == null) {
			instance = new ImageLoadUtils();
		}
		return instance;
	}

	public void loadAvarar(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, avatarOptions,
				new AnimateFirstDisplayListener());
	}
}
