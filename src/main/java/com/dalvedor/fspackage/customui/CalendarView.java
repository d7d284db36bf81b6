package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The month calendar of the date-picking dialogs. getDate, setDate and setMinDate work in
 * milliseconds as on the platform calendar it extends.
 */
public class CalendarView extends android.widget.CalendarView {

	public CalendarView(Context context) {
		super(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
