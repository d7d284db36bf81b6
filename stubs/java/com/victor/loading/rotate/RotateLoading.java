/*
 * Stand-in for RotateLoading of the Victor "loading" library (com.victor.loading.rotate), which no
 * registry here serves. A small view that spins two arcs between start() and stop().
 */
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing until start() is called; stop() hides the arcs again.
 */
public class RotateLoading extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private boolean mStarted;
	private float mAngle;

	public RotateLoading(Context context) {
		this(context, null);
	}

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2 * density);
	}

	public void start() {
		mStarted = true;
		setVisibility(VISIBLE);
		invalidate();
	}

	public void stop() {
		mStarted = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mStarted) {
			return;
		}
		float inset = mPaint.getStrokeWidth();
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, mAngle, 90, false, mPaint);
		canvas.drawArc(mBounds, mAngle + 180, 90, false, mPaint);
		mAngle = (mAngle + 10) % 360;
		postInvalidateDelayed(16);
	}
}
