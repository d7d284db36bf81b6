package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup for choosing how to get a picture. The code only declares a field of this type (in
 * GroupMemberDetalisActivity) and never builds one; photo choice goes through
 * DialogManager.showCommonDialog instead, so nothing beyond a plain PopupWindow is needed.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Context context) {
		super(context);
	}
}
