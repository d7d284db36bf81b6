package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that also reports a sideways fling across it as a left or right slip, e.g. to step
 * to the previous or next day. Slips are reported even while the list itself is disabled.
 */
public class SlipGestureListView extends ListView {

	private GestureDetector mGestureDetector;
	private IListViewGestureListener mListener;

	public SlipGestureListView(Context context) {
		super(context);
		init(context);
	}

	public SlipGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlipGestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		final float minDistance = 60 * context.getResources().getDisplayMetrics().density;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mListener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Only a mostly horizontal fling counts; vertical ones scroll the list.
				if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy) * 2) {
					return false;
				}
				if (dx > 0) {
					mListener.onRightSlip();
				} else {
					mListener.onLeftSlip();
				}
				return true;
			}
		});
	}

	public void setOnListViewGesture(IListViewGestureListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || !isEnabled();
	}

	public interface IListViewGestureListener {
		/** A fling from left to right. */
		void onRightSlip();

		/** A fling from right to left. */
		void onLeftSlip();
	}
}
