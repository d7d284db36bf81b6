package com.dalvedor.chat.utils;

import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;

/**
 * Removal of the local files that chat, work and share screens cache.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Deletes the file at path if it exists. name is the file's display name and is only used in
	 * the log line.
	 */
	public static void deleteCacheFile(String path, String name) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.isFile() && file.delete()) {
			ZBLog.e(TAG, "deleted " + path + " " + name);
		}
	}

}
