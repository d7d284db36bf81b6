package com.dalvedor.fspackage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络重新读取图片，用于和缓存中的图片比较
 */
public class LoadImageUtils {

	/**
	 * 在后台线程中下载图片，完成后在该线程中回调；下载或解码失败时回调 null
	 */
	public static void getInputStreamSize(final String imageUrl, final ReadCompleteListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(imageUrl).openConnection();
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(20 * 1000);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				} catch (Exception e) {
					ZBLog.e("LoadImageUtils", "读取图片失败 " + imageUrl + ": " + e.toString());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				listener.readCompleteListener(bitmap);
			}
		}).start();
	}
}
