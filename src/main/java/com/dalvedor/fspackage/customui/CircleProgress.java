package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round record/play button of the voice panels. Its background shows the button state; while
 * a timed action runs (startCartoom), a ring fills around the edge over that many seconds.
 */
public class CircleProgress extends View {

	private static final int RING_COLOR = 0xff2e9e5b;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRingBounds = new RectF();

	private boolean mRunning;
	private long mStartTime;
	private long mDurationMillis;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeCap(Paint.Cap.ROUND);
		mRingPaint.setColor(RING_COLOR);
		mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Starts filling the ring; it fills over the given number of seconds and then clears, as
	 * stopCartoom does.
	 */
	public void startCartoom(int seconds) {
		mDurationMillis = Math.max(0, seconds) * 1000L;
		mStartTime = SystemClock.uptimeMillis();
		mRunning = true;
		invalidate();
	}

	/**
	 * Stops the ring and clears it.
	 */
	public void stopCartoom() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mRunning) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		if (elapsed >= mDurationMillis) {
			mRunning = false;
			return;
		}
		float fraction = (float) elapsed / mDurationMillis;
		float inset = mRingPaint.getStrokeWidth() / 2f;
		mRingBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mRingBounds, -90, 360 * fraction, false, mRingPaint);
		postInvalidateDelayed(50);
	}
}
