package com.dalvedor.chat.utils;

import android.util.Base64;

import com.dalvedor.fspackage.utils.ZBLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 for chat payloads: file name and size of a file message, and the inline audio of a voice
 * message. Output has no line breaks.
 */
public class Base64Utils {

	private static final String TAG = "Base64Utils";

	/**
	 * UTF-8 text to Base64.
	 */
	public static String base64Encode(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			ZBLog.e(TAG, "base64Encode:" + e.toString());
			return null;
		}
	}

	/**
	 * Base64 back to UTF-8 text. Null when the input is null or not Base64.
	 */
	public static String base64Decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			ZBLog.e(TAG, "base64Decode:" + e.toString());
			return null;
		} catch (UnsupportedEncodingException e) {
			ZBLog.e(TAG, "base64Decode:" + e.toString());
			return null;
		}
	}

	/**
	 * The whole file as Base64. Null when the file cannot be read.
	 */
	public static String fileToBase64(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			ZBLog.e(TAG, "fileToBase64:" + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Writes the decoded bytes to filePath and returns that file. Null when the input is empty,
	 * not Base64, or the file cannot be written.
	 */
	public static File base64ToFile(String base64, String filePath) {
		if (base64 == null || base64.length() == 0) {
			return null;
		}
		FileOutputStream out = null;
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			File file = new File(filePath);
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IllegalArgumentException e) {
			ZBLog.e(TAG, "base64ToFile:" + e.toString());
			return null;
		} catch (IOException e) {
			ZBLog.e(TAG, "base64ToFile:" + e.toString());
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
