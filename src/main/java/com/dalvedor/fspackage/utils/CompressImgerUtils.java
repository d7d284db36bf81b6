/*
 * Shrinks images so that their longest side fits a limit: 1280 for uploads, 480 for avatars and
 * 200 for chat thumbnails. decode first reads only the image size, then decodes at a power-of-two
 * sample and scales exactly. save writes the result to disk for the two upload variants, and both
 * still return the bitmap if saving fails.
 */
package com.dalvedor.fspackage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：按最长边缩小后保存
 */
public class CompressImgerUtils {
	private static final String TAG = "CompressImgerUtils";

	/** 作业、分享等上传图片的最长边 */
	private static final int MAX_SIDE = 1280;
	/** 头像的最长边 */
	private static final int HEAD_SIDE = 480;
	/** 聊天缩略图的最长边 */
	private static final int MIN_SIDE = 200;

	private static final int QUALITY = 80;

	/**
	 * 压缩上传用的图片，保存到 outPath，返回压缩后的图片
	 */
	public static Bitmap compressMaxImager(String srcPath, String outPath) {
		Bitmap bitmap = decode(srcPath, MAX_SIDE);
		save(bitmap, outPath);
		return bitmap;
	}

	/**
	 * 压缩头像，保存到 outPath，返回压缩后的图片
	 */
	public static Bitmap compressHeadImager(String srcPath, String outPath) {
		Bitmap bitmap = decode(srcPath, HEAD_SIDE);
		save(bitmap, outPath);
		return bitmap;
	}

	/**
	 * 生成缩略图（不保存）
	 */
	public static Bitmap compressMinImager(String srcPath) {
		return decode(srcPath, MIN_SIDE);
	}

	/**
	 * 读取图片并缩放到最长边不超过 maxSide；读取失败时返回 null
	 */
	private static Bitmap decode(String srcPath, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// A missing or unreadable file leaves the bounds unset, so nothing is decoded and the
		// caller gets null.
		if (width <= 0 || height <= 0) {
			ZBLog.e(TAG, "无法读取图片 " + srcPath);
			return null;
		}
		// 先按 2 的幂粗略缩小，再精确缩放
		int sampleSize = 1;
		// Doubles the sample only while the sampled image would still be at least maxSide, so the
		// exact scaling below only ever shrinks. For example, with 4000x3000 and maxSide 1280,
		// 4000/2 = 2000 passes and 4000/4 = 1000 fails, so sampleSize is 2 and the decoded image
		// is about 2000x1500.
		while (Math.max(width, height) / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			// Continuing the example, scale = 1280/2000 = 0.64, giving 1280x960. Images already
			// within maxSide skip this step.
			float scale = (float) maxSide / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the same bitmap, so the original is recycled only when
			// a new one was made.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 按文件后缀保存为 PNG 或 JPEG
	 */
	private static void save(Bitmap bitmap, String outPath) {
		if (bitmap == null) {
			return;
		}
		File file = new File(outPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Quality affects JPEG only; PNG is lossless and ignores it.
		Bitmap.CompressFormat format = outPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, QUALITY, out);
			out.flush();
		} catch (Exception e) {
			ZBLog.e(TAG, "保存图片失败 " + outPath + ": " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			}
		}
	}
}
