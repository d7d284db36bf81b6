package com.dalvedor.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dalvedor.fspackage.utils.ZBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes such as "[微笑]" in chat text into face images. The table of faces is read once
 * from the asset file "emoji", one face per line as "drawableName,[code]"; codes that are not in
 * the table, or all codes when there is no such file, stay as text.
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";

	private static final String EMOJI_ASSET = "emoji";

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/**
	 * Face code to drawable resource id.
	 */
	private volatile HashMap<String, Integer> faceMap = new HashMap<String, Integer>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Loads the face table. Callers run it off the main thread at start-up.
	 */
	public void getFileText(Context context) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_ASSET), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(",");
				if (comma <= 0) {
					continue;
				}
				String fileName = line.substring(0, comma).trim();
				String code = line.substring(comma + 1).trim();
				if (fileName.contains(".")) {
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
				}
				int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
				if (resId != 0) {
					map.put(code, resId);
				}
			}
		} catch (IOException e) {
			ZBLog.e(TAG, "no face table:" + e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		faceMap = map;
	}

	/**
	 * The text with each known face code drawn as its image, 20dp square.
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		HashMap<String, Integer> map = faceMap;
		if (map.isEmpty()) {
			return spannableString;
		}
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		int size = (int) (context.getResources().getDisplayMetrics().density * 20);
		while (matcher.find()) {
			Integer resId = map.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

}
