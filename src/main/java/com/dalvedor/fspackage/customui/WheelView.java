/*
 * Draws up to seven rows of adapter text around a framed middle band and turns vertical drags into
 * changes of the chosen index. currentItem and scrollOffset are the shared state: onTouchEvent
 * moves scrollOffset by each drag step and turns every half-row crossing into a setCurrentItem
 * call, onDraw places each row from both values, and release sets scrollOffset back to zero so the
 * chosen row snaps into the band. Touches do nothing and no text is drawn until an adapter is set.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvedor.fspackage.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel showing the texts of a WheelAdapter, the chosen one in the middle.
 * Dragging turns it one item at a time; OnWheelScrollListener hears the start and end of each
 * drag and OnWheelChangedListener each change of the chosen item. Nothing in the app builds one
 * yet; it completes the wheel API that WheelAdapter and the two listeners describe.
 */
public class WheelView extends View {

	/**
	 * The measured height is this many rows; with itemHeight 72 px that is 360 px plus padding.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Set once in the constructor to twice the text size, and used for the measured height, the
	 * row spacing and the drag step.
	 */
	private int itemHeight;
	/**
	 * Pixel shift of all rows during a drag, put back to 0 on release; away from the list ends the
	 * loops keep it within half a row.
	 */
	private float scrollOffset;
	/**
	 * The pointer's previous Y, so each MOVE adds only the distance travelled since the last
	 * event.
	 */
	private float lastTouchY;
	/**
	 * True from the first MOVE until UP or CANCEL, so each drag sends exactly one start and one
	 * finish to the scroll listeners.
	 */
	private boolean isScrollingPerformed;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xff2e9e5b);
		mLinePaint.setStrokeWidth(Math.max(1, (int) density));
		// Example: 18 sp at scaledDensity 2 gives a text size of 36 px, so each row is 72 px high.
		itemHeight = (int) (mTextPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		// A new layout is needed because the measured width depends on getMaximumLength; the reset
		// to item 0 is not reported to change listeners.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped to the list, so with 10 items 15 becomes 9 and -3 becomes 0; listeners hear only
		// a real change, with the old and new index.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width is at least four text sizes: getMaximumLength 6 at text size 36 gives 216 px
		// plus padding, and resolveSize lets an exact or at-most spec from the parent override it.
		int wanted = (int) (Math.max(maxLength, 4) * mTextPaint.getTextSize())
				+ getPaddingLeft() + getPaddingRight();
		int width = resolveSize(wanted, widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		if (adapter == null) {
			return;
		}
		// 5/2+1 = 3 rows on each side, one more than fit, so a row that slides in during a drag is
		// already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			mTextPaint.setColor(i == currentItem ? 0xff333333 : 0xff999999);
			// Ascent is negative, so subtracting half of ascent+descent puts the middle of the
			// glyphs on y rather than the baseline.
			canvas.drawText(text, centerX, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
					mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Returning true on DOWN keeps the MOVE and UP events of this gesture coming to this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Whole items dragged past the middle change the chosen item.
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				// Example: itemHeight 72 and a 100 px downward drag give an offset of 100, which
				// becomes 28 with one item earlier; listeners fire once per step, and at the first
				// item the loop stops, so the offset keeps growing.
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			// A tap without any MOVE sends neither a start nor a finish.
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
