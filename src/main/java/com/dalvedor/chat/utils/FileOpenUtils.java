package com.dalvedor.chat.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Opens a local file in whatever app handles its type.
 */
public class FileOpenUtils {

	/**
	 * Starts a view intent for the file, typed from its extension (any type when unknown). A toast
	 * tells the user when no installed app can open it.
	 */
	public static void openFileByIntent(Context context, String path) {
		File file = new File(path);
		String name = file.getName();
		String mimeType = null;
		if (name.lastIndexOf(".") >= 0) {
			String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

}
