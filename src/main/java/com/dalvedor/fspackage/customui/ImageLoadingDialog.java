package com.dalvedor.fspackage.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

/**
 * A small dark box with a spinner and a line of text, shown while a picture or file loads.
 * setTitle changes the text under the spinner.
 */
public class ImageLoadingDialog extends Dialog {

	private TextView titleText;

	public ImageLoadingDialog(Context context) {
		super(context, R.style.Dialog);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(14);
		titleText.setText("正在加载..");
		titleText.setPadding(0, padding / 2, 0, 0);
		layout.addView(titleText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		// The box draws its own rounded background over a see-through window.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}
}
