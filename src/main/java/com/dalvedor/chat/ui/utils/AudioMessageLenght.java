/*
 * Converts a voice message's length into the on-screen width of its bubble in pixels.
 */
package com.dalvedor.chat.ui.utils;

import android.content.Context;
import android.util.TypedValue;

public class AudioMessageLenght {

	/**
	 * Buckets the duration: 10 or less, or over 60, stays at 80 dp; for example, 15 gives 120 dp
	 * and 40 gives 160 dp.
	 */
	public static int showMessageLenght(Context cxt, int audiotime) {
		int showLength = 80;
		if (audiotime > 10 && audiotime <= 20) {
			showLength = 120;
		} else if (audiotime > 20 && audiotime <= 35) {
			showLength = 140;
		} else if (audiotime > 35 && audiotime <= 50) {
			showLength = 160;
		} else if (audiotime > 50 && audiotime <= 60) {
			showLength = 180;
		}
		return covertToPx(cxt,showLength);
	}

	private static int covertToPx(Context cxt, int orgValues) {

		// Scales dp by the display density and truncates; at density 2.0, 120 dp becomes 240 px.
		int result = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, orgValues, cxt.getResources()
						.getDisplayMetrics());

		return result;

	}
}
