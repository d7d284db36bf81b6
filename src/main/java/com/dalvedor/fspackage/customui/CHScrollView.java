package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * A horizontal scroll view for tables whose rows scroll together. The view the user last touched
 * reports its scrolling to the listener, which moves the others; scrolls of views that were not
 * touched are not reported, so moving them causes no echo.
 */
public class CHScrollView extends HorizontalScrollView {

	/**
	 * The view the user last touched, shared by all instances. Held weakly so a closed screen's
	 * views can be collected.
	 */
	private static WeakReference<HorizontalScrollView> mTouchView = new WeakReference<HorizontalScrollView>(null);

	private CHScrollViewListener scrollViewListener;

	public CHScrollView(Context context) {
		super(context);
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(CHScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * The view the user last touched, or null before any touch.
	 */
	public HorizontalScrollView getmTouchView() {
		return mTouchView.get();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchView = new WeakReference<HorizontalScrollView>(this);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchView.get() != this) {
			mTouchView = new WeakReference<HorizontalScrollView>(this);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mTouchView.get() == this && scrollViewListener != null) {
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface CHScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
