/*
 * Builds a bold white label on a red rounded background in the constructor and, when a target is
 * given, reparents that target so the label can sit over it. applyTo puts a new FrameLayout at the
 * target's index with the target's layout params, places the target inside it to fill it, and then
 * adds the badge on top. applyLayoutParams turns badgePosition and the two margins into
 * FrameLayout gravity and margins. The position and margin setters and show all call it again, so
 * the corner can change at any time, and the badge stays gone until show.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge (a count, or an empty dot) pinned to a corner of another view. The target is
 * moved into a FrameLayout that takes its place and its layout params in the parent, and the
 * badge is laid over it. The badge starts hidden.
 */
public class BadgeView extends TextView {

	/**
	 * These are the codes setBadgePosition takes. Any other value falls to the default branch of
	 * applyLayoutParams and puts the badge at the top right.
	 */
	private static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;
	private static final int POSITION_CENTER = 5;

	private static final int DEFAULT_BADGE_COLOR = 0xccff0000;

	private int badgePosition;
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		badgePosition = POSITION_TOP_RIGHT;
		badgeMarginH = (int) (5 * density);
		badgeMarginV = badgeMarginH;

		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingH = (int) (5 * density);
		setPadding(paddingH, 0, paddingH, 0);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);

		// The same radius repeated for all eight entries rounds every corner by 8dp, and the null
		// inset and inner radii give a solid filled shape.
		float r = 8 * density;
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r,
				r, r, r, r }, null, null));
		background.getPaint().setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(background);

		setVisibility(View.GONE);
		// With no target, or when the target has no ViewGroup parent, the badge is not placed in
		// any layout here, so show only makes it visible wherever the caller adds it.
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		// The layout params and index are read before removeView, so the container takes exactly
		// the target's place and size in the parent.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = group.indexOfChild(target);
		FrameLayout container = new FrameLayout(getContext());
		group.removeView(target);
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		// Gravity and margins are applied only now that the badge is a child of the FrameLayout,
		// replacing the default params addView gave it.
		applyLayoutParams();
		group.invalidate();
	}

	/**
	 * One of 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	/**
	 * Distance in pixels from the two edges of the badge's corner.
	 */
	public void setBadgeMargin(int badgeMargin) {
		this.badgeMarginH = badgeMargin;
		this.badgeMarginV = badgeMargin;
		applyLayoutParams();
	}

	public void show() {
		applyLayoutParams();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}
}
