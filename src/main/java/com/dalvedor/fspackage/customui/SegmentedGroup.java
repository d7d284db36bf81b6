/*
 * Restyles the group's child views as joined segments of one control. updateBackground counts the
 * children that are not GONE. It then gives each visible child an outlined background, rounding
 * the outer corners only on the first and last visible segments, and fills the checked segment
 * with the tint colour. Radio buttons also lose their circle and get centred text, default padding
 * when they have none, and text that turns white when checked. onFinishInflate runs this once
 * after inflation; children added later need another call.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a segmented control: its radio buttons sit side by side in one rounded
 * outline, and the checked one is filled. updateBackground redraws the segments, e.g. after a
 * check change or when buttons are shown or hidden.
 */
public class SegmentedGroup extends RadioGroup {

	private static final int TINT_COLOR = 0xff2e9e5b;
	private static final int CHECKED_TEXT_COLOR = Color.WHITE;

	/**
	 * All four sizes are worked out once from the screen density; the stroke is at least 1 px.
	 */
	private final int mStrokeWidth;
	private final float mCornerRadius;
	private final int mSegmentPaddingH;
	private final int mSegmentPaddingV;

	public SegmentedGroup(Context context) {
		this(context, null);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mStrokeWidth = Math.max(1, (int) density);
		mCornerRadius = 5 * density;
		mSegmentPaddingH = (int) (12 * density);
		mSegmentPaddingV = (int) (6 * density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void updateBackground() {
		int count = getChildCount();
		// Visible children are counted first so the last visible one can be found; a GONE child at
		// the end must not take the rounded end corners.
		int visible = 0;
		for (int i = 0; i < count; i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				visible++;
			}
		}
		int index = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// index counts only visible children, so the first and last flags skip the GONE ones.
			updateBackground(child, index == 0, index == visible - 1);
			index++;
		}
	}

	private void updateBackground(View view, boolean first, boolean last) {
		float r = mCornerRadius;
		// A single visible child is both first and last, so it gets all four corners rounded.
		float left = first ? r : 0;
		float right = last ? r : 0;
		// In a vertical group, first means the top corners and last the bottom ones; in a
		// horizontal group they are left and right.
		boolean vertical = getOrientation() == VERTICAL;
		// top-left, top-right, bottom-right, bottom-left, two values each
		float[] radii = vertical
				? new float[] { left, left, left, left, right, right, right, right }
				: new float[] { left, left, right, right, right, right, left, left };

		GradientDrawable checked = new GradientDrawable();
		checked.setColor(TINT_COLOR);
		checked.setStroke(mStrokeWidth, TINT_COLOR);
		checked.setCornerRadii(radii);

		GradientDrawable unchecked = new GradientDrawable();
		unchecked.setColor(Color.WHITE);
		unchecked.setStroke(mStrokeWidth, TINT_COLOR);
		unchecked.setCornerRadii(radii);

		StateListDrawable background = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so the empty catch-all state must
		// come after the checked state.
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[] {}, unchecked);
		view.setBackgroundDrawable(background);

		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			// Removing the radio circle leaves the background as the only check indicator.
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			// Without the radio circle, a segment the layout gave no padding gets a default one.
			if (button.getPaddingLeft() == 0 && button.getPaddingRight() == 0) {
				button.setPadding(mSegmentPaddingH, mSegmentPaddingV, mSegmentPaddingH,
						mSegmentPaddingV);
			}
			// The text colours follow the same order: white when checked, the tint colour
			// otherwise.
			button.setTextColor(new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_checked }, new int[] {} }, new int[] {
					CHECKED_TEXT_COLOR, TINT_COLOR }));
		}
	}
}
