/*
 * Static helpers that move files to and from the file servers with AsyncHttpClient, each call
 * using a new client with its own callbacks. Every transfer reports through
 * ResponseListener.response, with 1 plus a result on success and 0 plus null on failure. The
 * downloads first build the output path by joining the folder string and the file name, and they
 * reject any path that isInsideFolder finds outside that folder before making a request.
 */
package com.dalvedor.chat.network.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FileServerManager {
	public static void uploadFile(String path, final XMPPAPIManager.ResponseListener listener) {
		File myFile = new File(path);
		ZBLog.e("文件路径：", path);
		RequestParams params = new RequestParams();

		try {
			// A missing file is only logged, and the request is still sent without the byteFile
			// part.
			params.put("byteFile", myFile);
		} catch (FileNotFoundException e) {
			ZBLog.e("文件未找到", "错误信息：" + e.toString());
		}
		params.put("sourcename", "1");

		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, here 20 seconds.
		client.setTimeout(20000);
		client.post(Constant.FILE_SERVER_ADDRESS + "/fileUpload", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				ZBLog.e("async", "success!!!!" + statusCode);
				String str = new String(bytes);
				try {
					JSONObject json = new JSONObject(str);
					// A body that is not JSON or lacks "fileid" prints a stack trace, and the
					// listener gets code 0 with null.
					listener.response(1, json.get("fileid"));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.response(0, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				ZBLog.e("async", "fail!!!!" + throwable.getMessage());
				listener.response(0, null);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				ZBLog.e("progress", "pos: " + bytesWritten + " len: " + totalSize);
			}
		});

	}

	public static void uploadWorkFile(String path, final XMPPAPIManager.ResponseListener listener) {
		File myFile = new File(path);
		ZBLog.e("文件路径：", path);
		RequestParams params = new RequestParams();

		try {
			params.put("byteFile", myFile);
		} catch (FileNotFoundException e) {
			ZBLog.e("文件未找到", "错误信息：" + e.toString());
		}
		params.put("sourcename", "1");

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20000);
		client.post(Constant.WORK_FILE_UPLOAD_SERVER_ADDRESS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				ZBLog.e("async", "success!!!!" + statusCode);
				String str = new String(bytes);
				// Unlike uploadFile, the raw response body is passed on without JSON parsing.
				listener.response(1, str);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				ZBLog.e("async", "fail!!!!" + throwable.getMessage());
				listener.response(0, null);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				ZBLog.e("progress", "pos: " + bytesWritten + " len: " + totalSize);
			}
		});

	}
	public static void cancelRequest(Context cxt)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// The true argument lets requests tied to cxt be interrupted while they are running.
		client.cancelRequests(cxt, true);
	}

	public static void downloadFile(String fileID,String filename, String filePath, final XMPPAPIManager.ResponseListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		ZBLog.e("下载文件：",fileID);
		ZBLog.e("下载地址",Constant.FILE_SERVER_ADDRESS + "/fileRead/"+fileID);
		FileExploer.createPath(filePath);
		// The folder string is joined directly to the name, so it must end with a separator. For
		// example, "/sdcard/chat/" with a null filename and fileID "abc" gives "/sdcard/chat/abc".
		String path =filePath +(filename==null?fileID:filename);
		File outFile = new File(path);
		// A rejected path gets code 0 without any network request.
		if (!isInsideFolder(filePath, outFile)) {
			listener.response(0, null);
			return;
		}
		client.get(Constant.FILE_SERVER_ADDRESS + "/fileRead/"+fileID, new FileAsyncHttpResponseHandler(outFile) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Reports the absolute path of the written file.
				listener.response(1, file.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				listener.response(0, null);
				
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				ZBLog.e("下载progress", "pos: " + bytesWritten + " len: " + totalSize);
			}
		});
	}

	public static void downloadWorkFile(String filePath,String filename, String outfilePath, final XMPPAPIManager.ResponseListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		FileExploer.createPath(outfilePath);
		ZBLog.e(filePath,"filePath = "+filePath);
		// No fallback here, so a null filename becomes part of the path string.
		String path =outfilePath +filename;
		File outFile = new File(path);
		if (!isInsideFolder(outfilePath, outFile)) {
			listener.response(0, null);
			return;
		}
		client.get(filePath, new FileAsyncHttpResponseHandler(outFile) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				listener.response(1, file.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				listener.response(0, null);

			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}

	// 判断文件是否位于给定路径前缀所在的目录之内
	private static boolean isInsideFolder(String folder, File target) {
		try {
			// Appending "x" and taking the parent keeps the folder as given. "/sdcard/chat/" gives
			// "/sdcard/chat", while "/sdcard/chat" gives "/sdcard", because the name is joined to
			// the prefix. With no parent, the current directory is used.
			File parent = new File(folder + "x").getParentFile();
			String base = (parent == null ? new File("") : parent).getCanonicalPath();
			// Canonical paths resolve ".." and links, so "/sdcard/chat/../a" becomes "/sdcard/a"
			// and fails the check.
			String child = target.getCanonicalPath();
			// The trailing separator stops "/sdcard/chatty" from matching the base "/sdcard/chat".
			return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// Any path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}
}
