package com.dalvedor.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Orientation, rotation, saving and display fitting of photos.
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/**
	 * Images larger than the screen in either direction are fitted into the view; smaller ones
	 * are shown at their own size in the centre.
	 */
	public static ImageView.ScaleType imageViewScaleType(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (options.outWidth > dm.widthPixels || options.outHeight > dm.heightPixels) {
			return ImageView.ScaleType.FIT_CENTER;
		}
		return ImageView.ScaleType.CENTER;
	}

	/**
	 * The rotation in degrees that the photo's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			ZBLog.e(TAG, "readPictureDegree:" + e.toString());
		}
		return degree;
	}

	/**
	 * A copy rotated by degree. A null bitmap or a zero degree returns the bitmap as given.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves the bitmap at path, as PNG when the path ends in .png and as JPEG otherwise, creating
	 * the folder if needed. A null bitmap saves nothing.
	 */
	public static void saveImg(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			ZBLog.e(TAG, "saveImg:" + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
