package com.dalvedor.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File helpers for chat, share and work attachments. The static methods create folders, test and
 * size files and sort files into the categories of "my files" (全部, 图片, 音频, 视频, 其他). An
 * instance browses one folder tree for a file picker: it lists a folder as two parallel lists of
 * names and paths, with a "BacktoUp" entry for the parent below the root.
 */
public class FileExploer {

	private static final String TAG = "FileExploer";

	/**
	 * Name of the entry that leads to the parent folder.
	 */
	public static final String BACK_TO_UP = "BacktoUp";

	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] AUDIO_EXTENSIONS = { "mp3", "amr", "wav", "aac", "m4a", "ogg", "wma" };
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "rmvb", "flv" };

	private Context context;
	private List<String> mFileName;
	private List<String> mFilePaths;
	private String mRootPath;

	public FileExploer(Context context, List<String> fileName, List<String> filePaths) {
		this.context = context;
		this.mFileName = fileName;
		this.mFilePaths = filePaths;
	}

	public void setmRootPath(String mRootPath) {
		this.mRootPath = mRootPath;
	}

	/**
	 * The names in folder path, in name order. Below the root the first entry is "BacktoUp".
	 * Each call returns a new list, so callers may clear their own list and add these to it.
	 */
	public List<String> initFileListInfoGetName(String path) {
		mFileName = new ArrayList<String>();
		if (!isRootPath(path)) {
			mFileName.add(BACK_TO_UP);
		}
		for (File file : listSorted(path)) {
			mFileName.add(file.getName());
		}
		return mFileName;
	}

	/**
	 * The paths in folder path, in the same order as initFileListInfoGetName. Below the root the
	 * first entry is the parent folder.
	 */
	public List<String> initFileListInfoGetPath(String path) {
		mFilePaths = new ArrayList<String>();
		if (!isRootPath(path)) {
			mFilePaths.add(new File(path).getParent());
		}
		for (File file : listSorted(path)) {
			mFilePaths.add(file.getPath());
		}
		return mFilePaths;
	}

	private boolean isRootPath(String path) {
		return mRootPath == null || new File(path).getAbsolutePath().equals(new File(mRootPath).getAbsolutePath())
				|| new File(path).getParent() == null;
	}

	private static List<File> listSorted(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return new ArrayList<File>();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		return Arrays.asList(files);
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean isExistExstorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isFileExist(String folder, String name) {
		return name != null && new File(folder + name).exists();
	}

	/**
	 * Size in bytes: the file length, or for a folder the sum of everything in it. 0 for a file
	 * that does not exist.
	 */
	public static long getFileSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					size += getFileSize(child);
				}
			}
			return size;
		}
		return file.length();
	}

	/**
	 * The size of a file or folder with a unit, in 1024 steps and two decimals: e.g. "512B", "1.50KB",
	 * "3.20MB", "1.02GB".
	 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = 0;
		try {
			size = getFileSize(new File(path));
		} catch (Exception e) {
			ZBLog.e(TAG, "getAutoFileOrFilesSize:" + e.toString());
		}
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean fileIsImager(String name) {
		return hasExtension(name, IMAGE_EXTENSIONS);
	}

	private static boolean fileIsAudio(String name) {
		return hasExtension(name, AUDIO_EXTENSIONS);
	}

	private static boolean fileIsVideo(String name) {
		return hasExtension(name, VIDEO_EXTENSIONS);
	}

	private static boolean hasExtension(String name, String[] extensions) {
		if (name == null || name.lastIndexOf(".") < 0) {
			return false;
		}
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		for (String e : extensions) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds to files every file under folder, subfolders included, that belongs to the category
	 * tabItem: 全部 (all), 图片 (images), 音频 (audio), 视频 (video) or 其他 (everything else). The
	 * category is compared without surrounding spaces.
	 */
	public static void getFileList(File folder, List<File> files, String tabItem) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		String category = tabItem == null ? "" : tabItem.trim();
		for (File child : children) {
			if (child.isDirectory()) {
				getFileList(child, files, tabItem);
				continue;
			}
			String name = child.getName();
			boolean match;
			if (category.equals("图片")) {
				match = fileIsImager(name);
			} else if (category.equals("音频")) {
				match = fileIsAudio(name);
			} else if (category.equals("视频")) {
				match = fileIsVideo(name);
			} else if (category.equals("其他")) {
				match = !fileIsImager(name) && !fileIsAudio(name) && !fileIsVideo(name);
			} else {
				match = true;
			}
			if (match) {
				files.add(child);
			}
		}
	}

	/**
	 * The icon for a file, chosen from its name: one icon each for pictures, audio, video and any
	 * other file.
	 */
	public static Bitmap getFileNameBitmap(Context context, String name) {
		int resId;
		if (fileIsImager(name)) {
			resId = R.drawable.file_type_icon_image;
		} else if (fileIsAudio(name)) {
			resId = R.drawable.file_type_icon_audio;
		} else if (fileIsVideo(name)) {
			resId = R.drawable.file_type_icon_video;
		} else {
			resId = R.drawable.file_type_icon_other;
		}
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

}
