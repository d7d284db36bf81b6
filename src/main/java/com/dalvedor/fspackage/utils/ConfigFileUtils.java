/*
 * Persists settings in two ways. String and boolean values go through SharedPreferences, with one
 * preferences file per file name plus a fixed file for settings that do not depend on the account.
 * Notice lists and string maps are Java-serialized into files in the app's private directory.
 * Writes overwrite whatever the file held, and reads return a default or null instead of throwing
 * on missing or unreadable data.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvedor.fspackage.entity.NoticeMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件的读写：键值配置保存在以文件名命名的 SharedPreferences 中，列表与 Map 以对象流
 * 保存在应用私有目录的文件中。
 */
public class ConfigFileUtils {
	private static final String TAG = "ConfigFileUtils";

	/**
	 * 不随账号变化的设置（开关、签名等）所在的配置文件
	 */
	private static final String SECURE_FILE_NAME = "secure_config";

	/**
	 * 读取配置，没有时返回 ""
	 */
	public static String getConfigInfo(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存配置
	 */
	public static void save(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit writes synchronously, but its success result is ignored, so a failed write goes
		// unnoticed.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 清空一个配置文件
	 */
	public static void clearConfigInfo(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Removes every key in the named file only; other preference files keep their values.
		sp.edit().clear().commit();
	}

	public static void saveSecure(Context context, String key, String value) {
		save(context, SECURE_FILE_NAME, key, value);
	}

	public static String readSecureString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(SECURE_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void saveSecureBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(SECURE_FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean readSecureBoolean(Context context, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(SECURE_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 把通知列表写入文件
	 */
	public static void savedArrayToFile(Context context, String fileName, ArrayList<NoticeMsg> list) {
		writeObject(context, fileName, list);
	}

	/**
	 * 读取通知列表；文件不存在或读取失败时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<NoticeMsg> readArrayFromFile(Context context, String fileName) {
		// The file must have been written by savedArrayToFile. If it holds another type, the cast
		// throws ClassCastException here instead of returning null.
		return (ArrayList<NoticeMsg>) readObject(context, fileName);
	}

	/**
	 * 把 Map 写入文件
	 */
	public static void savedMapToFile(Context context, String fileName, Map<String, String> map) {
		// Copying into a HashMap guarantees a serializable object whatever Map implementation is
		// passed. A null map is written as null and reads back as null.
		writeObject(context, fileName, map == null ? null : new HashMap<String, String>(map));
	}

	/**
	 * 读取 Map；文件不存在或读取失败时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> readMapFromFile(Context context, String fileName) {
		return (Map<String, String>) readObject(context, fileName);
	}

	private static void writeObject(Context context, String fileName, Object object) {
		ObjectOutputStream out = null;
		try {
			// openFileOutput in private mode replaces any earlier content of the file.
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(object);
		} catch (Exception e) {
			ZBLog.e(TAG, "写文件失败 " + fileName + ": " + e.toString());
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

	private static Object readObject(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			// fis is opened on its own so the finally block can still close it if the
			// ObjectInputStream constructor throws. Otherwise, closing in also closes fis.
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis);
			return in.readObject();
		} catch (Exception e) {
			ZBLog.e(TAG, "读文件失败 " + fileName + ": " + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			}
		}
	}
}
