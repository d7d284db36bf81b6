/*
 * Keeps the logged-in User as a serialized file in app-private storage, written by saveUserInfo
 * and read back by readUserInfo. Also renames files inside a directory.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;

import com.dalvedor.fspackage.entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件操作：登录用户的本地保存，附件改名
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * 保存登录用户的文件（应用私有目录）
	 */
	private static final String USER_INFO_FILE = "user_info.dat";

	/**
	 * 保存登录的用户，进程被回收后由 readUserInfo 恢复
	 */
	public static void saveUserInfo(Context context, User user) {
		ObjectOutputStream out = null;
		try {
			// Each save replaces the previous file content. Failures are only logged.
			out = new ObjectOutputStream(context.openFileOutput(USER_INFO_FILE, Context.MODE_PRIVATE));
			out.writeObject(user);
		} catch (Exception e) {
			ZBLog.e(TAG, "saveUserInfo: " + e.toString());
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

	/**
	 * 读取保存的用户；没有保存过或读取失败时返回 null
	 */
	public static User readUserInfo(Context context) {
		File file = context.getFileStreamPath(USER_INFO_FILE);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis);
			// A file holding something other than a User makes this cast throw ClassCastException,
			// which the catch turns into null.
			return (User) in.readObject();
		} catch (Exception e) {
			ZBLog.e(TAG, "readUserInfo: " + e.toString());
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

	/**
	 * 把目录 path（以 "/" 结尾）下的文件 oldName 改名为 newName
	 */
	public static boolean fileRename(String path, String oldName, String newName) {
		// Null names, or renaming a file to its own name, return false without touching the disk.
		if (oldName == null || newName == null || oldName.equals(newName)) {
			return false;
		}
		File oldFile = new File(path + oldName);
		if (!oldFile.exists()) {
			ZBLog.e(TAG, "fileRename: 文件不存在 " + path + oldName);
			return false;
		}
		// path is joined by plain concatenation, so without a trailing separator the file is
		// looked up beside the directory rather than inside it. renameTo reports failure by
		// returning false, not by throwing an exception.
		return oldFile.renameTo(new File(path + newName));
	}
}
