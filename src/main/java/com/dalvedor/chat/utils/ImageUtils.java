package com.dalvedor.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image thumbnails of chat messages travel as Base64 JPEG text.
 */
public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * The bitmap as Base64 JPEG text, without line breaks. Null for a null bitmap.
	 */
	public static String imgToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Decodes a Base64 thumbnail and saves it as Cache_Path + imageName. Returns the saved path,
	 * or null when the text is not an image or the file cannot be written.
	 */
	public static String base64ToBitmap(String base64, String imageName) {
		if (base64 == null || base64.length() == 0) {
			return null;
		}
		byte[] data;
		try {
			data = Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			ZBLog.e(TAG, "base64ToBitmap:" + e.toString());
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		FileExploer.createPath(Constant.Cache_Path);
		String path = Constant.Cache_Path + imageName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
			return path;
		} catch (IOException e) {
			ZBLog.e(TAG, "base64ToBitmap:" + e.toString());
			return null;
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
