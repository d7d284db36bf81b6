package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The short grouped lists of the personal centre. Its adapters give each row its top, middle or
 * bottom rounded background; the page sets its height to fit all rows
 * (ListviewUtils.setListViewHeightBasedOnChildren).
 */
public class CornerListview extends ListView {

	public CornerListview(Context context) {
		super(context);
	}

	public CornerListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
