package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap on it flips it and tells the
 * listener the new status, 1 for on and 0 for off. setStatus changes what it shows without
 * telling the listener.
 */
public class SlideSwitch extends View {

	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;

	private static final int ON_COLOR = 0xff2e9e5b;
	private static final int OFF_COLOR = 0xffcccccc;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private int mSwitchStatus = SWITCH_OFF;
	private OnSwitchChangedListener mOnSwitchChangedListener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setStatus(boolean on) {
		mSwitchStatus = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener onSwitchChangedListener) {
		mOnSwitchChangedListener = onSwitchChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		if (right - left <= 0 || h <= 0) {
			return;
		}
		mTrack.set(left, top, right, bottom);
		mPaint.setColor(mSwitchStatus == SWITCH_ON ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mTrack, h / 2, h / 2, mPaint);

		float inset = h * 0.1f;
		float radius = h / 2 - inset;
		float cx = mSwitchStatus == SWITCH_ON ? right - inset - radius : left + inset + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + h / 2, radius, mPaint);
	}

	/**
	 * A tap (or a click sent to the view) flips the switch and then tells the listener.
	 */
	@Override
	public boolean performClick() {
		mSwitchStatus = mSwitchStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
		invalidate();
		super.performClick();
		if (mOnSwitchChangedListener != null) {
			mOnSwitchChangedListener.onSwitchChanged(this, mSwitchStatus);
		}
		return true;
	}

	public interface OnSwitchChangedListener {
		/**
		 * status is 1 when the switch was turned on and 0 when it was turned off.
		 */
		void onSwitchChanged(SlideSwitch obj, int status);
	}
}
