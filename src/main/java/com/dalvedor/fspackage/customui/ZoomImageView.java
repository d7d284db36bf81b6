/*
 * Keeps its own Matrix, which takes over from the scale type on the first pinch. startZoom copies
 * the matrix the view was drawing with, records its x scale as the floor and switches to MATRIX.
 * Later pinch steps scale mMatrix around the fingers within base to five times base. One-finger
 * drags pan only while zoomed, and a double tap or setXDImageURI restores the saved scale type.
 * Touches go to default handling while no drawable is set.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for looking at a full picture: two fingers zoom it, one finger then moves it, and a
 * double tap puts it back as it was first shown (with the view's scale type).
 */
public class ZoomImageView extends ImageView {

	/**
	 * Upper bound as a multiple of mBaseScale; with a base of 0.5 a pinch can reach 2.5.
	 */
	private static final float MAX_ZOOM = 5f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by every getValues call, so a scale step allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private ScaleType mBaseScaleType;
	/**
	 * The x scale of the image matrix when zooming began; it is the lower bound, so a pinch cannot
	 * shrink the picture below how it was first shown. It is 1 when that scale is not positive.
	 */
	private float mBaseScale = 1f;
	/**
	 * Set between startZoom and resetZoom; it gates panning and keeps the base from being captured
	 * again on every scale step.
	 */
	private boolean mZoomed;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// On the first step this captures the base state before the matrix is
						// read.
						startZoom();
						mMatrix.getValues(mValues);
						float current = mValues[Matrix.MSCALE_X];
						float factor = detector.getScaleFactor();
						// Example: base 1, current 4.8 and factor 1.1 give 5.28, which is clamped
						// to 5; the factor is then recomputed as 5/4.8 ≈ 1.042, so postScale lands
						// exactly on the limit.
						float target = Math.max(mBaseScale, Math.min(mBaseScale * MAX_ZOOM, current * factor));
						factor = target / current;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report the scroll and
				// double-tap events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mZoomed) {
					return false;
				}
				// The distances are the previous position minus the current one, so they are
				// negated to move the picture with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				resetZoom();
				return true;
			}
		});
	}

	/**
	 * Shows the picture at the given file URI, decoded no larger than needed for the screen so
	 * big photos do not run out of memory. Other URIs are handed to setImageURI.
	 */
	public void setXDImageURI(Uri uri) {
		// Resetting first means a new image appears with the saved scale type, not the old zoom
		// matrix.
		resetZoom();
		String path = uri == null ? null : uri.getPath();
		if (uri == null || !"file".equals(uri.getScheme()) || path == null) {
			setImageURI(uri);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080×1920 screen gives 3840. For an 8000×6000 photo the sample grows 1→2→4
		// and stops, decoding it at 2000×1500.
		int maxSide = Math.min(4096, 2 * Math.max(metrics.widthPixels, metrics.heightPixels));
		int sample = 1;
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			// If the decode fails, the platform's own URI loading is tried instead.
			setImageURI(uri);
		}
	}

	private void startZoom() {
		if (mZoomed) {
			return;
		}
		mBaseScaleType = getScaleType();
		mMatrix.set(getImageMatrix());
		mMatrix.getValues(mValues);
		mBaseScale = mValues[Matrix.MSCALE_X] > 0 ? mValues[Matrix.MSCALE_X] : 1f;
		// Without MATRIX, ImageView would ignore mMatrix and keep laying out by the old scale
		// type.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
		mZoomed = true;
	}

	private void resetZoom() {
		if (!mZoomed) {
			return;
		}
		mZoomed = false;
		// A scale type set by the caller since zooming began is kept.
		if (getScaleType() == ScaleType.MATRIX) {
			setScaleType(mBaseScaleType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every event is consumed so that the rest of each gesture reaches both detectors.
		return true;
	}
}
