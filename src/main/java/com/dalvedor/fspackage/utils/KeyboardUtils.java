package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class KeyboardUtils {

	/**
	 * 延迟显示软键盘的时间（毫秒），等界面布局完成
	 */
	private static final long SHOW_DELAY = 300;

	/**
	 * 隐藏软键盘
	 */
	public static void dissJianPan(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 让输入框获得焦点并弹出软键盘
	 */
	public static void showSoftInput(Context context, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 界面刚打开时弹出软键盘
	 */
	public static void showDelayedSoftInput(final Context context, final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(context, editText);
			}
		}, SHOW_DELAY);
	}

	/**
	 * 把光标移到文字末尾
	 */
	public static void setCursorSeat(CharSequence text) {
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
	}
}
