/*
 * Image loading callback that fades in an image the first time its URI is shown anywhere in the
 * process and shows it without animation afterwards.
 */
package com.dalvedor.fspackage.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入，之后再显示同一张图片时不再有动画
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Shared by every listener instance and not cleared here, so it grows with each distinct URI
	 * for the life of the process. Each lookup scans the whole list.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A failed load (null bitmap) or a target that is not an ImageView is left untouched and
		// its URI is not recorded, so a later successful load still fades in.
		if (loadedImage != null && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
