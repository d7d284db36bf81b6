package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 分段选择按钮组（直角，无圆角）：子 RadioButton 连成一排，选中的一段填充主题色、
 * 文字用选中色，其余只有主题色边框和主题色文字。
 */
public class NotRadiusSegmentedGroup extends RadioGroup {

	/** 边框宽度（dp） */
	private static final int STROKE_DP = 1;

	private int mTintColor = Color.parseColor("#33B5E5");
	private int mCheckedTextColor = Color.WHITE;
	private final int mStrokeWidth;

	public NotRadiusSegmentedGroup(Context context) {
		this(context, null);
	}

	public NotRadiusSegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DP,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * 设置主题色（边框、选中段的填充、未选中段的文字）与选中段的文字颜色
	 */
	public void setTintColor(int tintColor, int checkedTextColor) {
		mTintColor = tintColor;
		mCheckedTextColor = checkedTextColor;
		updateBackground();
	}

	/**
	 * 按当前颜色重画每一段
	 */
	public void updateBackground() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				updateBackground((RadioButton) child);
			}
		}
	}

	private void updateBackground(RadioButton button) {
		ColorStateList textColors = new ColorStateList(
				new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { mCheckedTextColor, mTintColor });
		button.setTextColor(textColors);
		button.setButtonDrawable(null);

		GradientDrawable checked = new GradientDrawable();
		checked.setCornerRadius(0);
		checked.setColor(mTintColor);
		checked.setStroke(mStrokeWidth, mTintColor);

		GradientDrawable unchecked = new GradientDrawable();
		unchecked.setCornerRadius(0);
		unchecked.setColor(Color.TRANSPARENT);
		unchecked.setStroke(mStrokeWidth, mTintColor);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[] {}, unchecked);
		button.setBackground(background);
	}
}
