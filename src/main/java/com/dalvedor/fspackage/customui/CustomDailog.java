/*
 * Builds a two-button dialog entirely in code. Builder collects a title, a message or a custom
 * view, cancelability, and the two button texts and listeners. create assembles these into one
 * vertical LinearLayout inside a dialog using the Dialog style. Parts whose text is null are
 * skipped, so a dialog can lack a title, a body or the whole button row. create reads the
 * Builder's values once, so setter calls made after create do not change a dialog already built.
 */
package com.dalvedor.fspackage.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

/**
 * The app's two-button dialog: a title, a message or a custom view, and a negative and a
 * positive button. Built through Builder.
 */
public class CustomDailog extends Dialog {

	/**
	 * Private so that dialogs are made only through Builder.create, which supplies the theme and
	 * the content.
	 */
	private CustomDailog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A button whose text is null is left out. A button listener receives the dialog and
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and must dismiss the dialog itself; a
	 * button without a listener just closes it.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		/**
		 * Starts as true, so the back key cancels the dialog unless setIsCancelable(false) is
		 * called.
		 */
		private boolean isCancelable = true;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Either listener may be null; makeButton then falls back to dismissing the dialog.
		 */
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Shown instead of the message.
		 */
		public Builder setContentView(View v) {
			// When set, create ignores the message even if one was given.
			this.contentView = v;
			return this;
		}

		public Builder setIsCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Works like setPositiveButton for the other button; in the row the negative button is
		 * placed first, on the left.
		 */
		public Builder setNegiveButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDailog create() {
			final CustomDailog dialog = new CustomDailog(context, R.style.Dialog);
			// density converts dp to pixels; at density 2 the 16 dp padding becomes 32 px.
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (16 * density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(6 * density);
			layout.setBackgroundDrawable(background);

			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setTextColor(0xff333333);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(padding, padding, padding, padding / 2);
				layout.addView(titleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The content frame is added even when it stays empty, so the title and the button row
			// keep their order.
			FrameLayout content = new FrameLayout(context);
			if (contentView != null) {
				content.addView(contentView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextSize(16);
				messageView.setTextColor(0xff666666);
				messageView.setGravity(Gravity.CENTER);
				messageView.setPadding(padding, padding / 2, padding, padding);
				content.addView(messageView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			layout.addView(content, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The divider and the button row are built only when at least one button text is set.
			if (negativeButtonText != null || positiveButtonText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(0xffdddddd);
				// The cast can give 0 on low densities, for example 0.75 becomes 0, and Math.max
				// raises the divider to 1 px so it stays visible.
				layout.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				if (negativeButtonText != null) {
					// Width 0 with weight 1 makes the buttons share the row equally; a lone button
					// takes the full width at 48 dp high.
					buttons.addView(makeButton(dialog, negativeButtonText,
							negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE),
							new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
				}
				// The vertical split between buttons is only needed when both are present.
				if (negativeButtonText != null && positiveButtonText != null) {
					View split = new View(context);
					split.setBackgroundColor(0xffdddddd);
					buttons.addView(split, new LinearLayout.LayoutParams(
							Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (positiveButtonText != null) {
					buttons.addView(makeButton(dialog, positiveButtonText,
							positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE),
							new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
				}
				layout.addView(buttons, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The dialog is five sixths of the screen width: on a 1080 px screen that is 1080 -
			// 180 = 900 px.
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					screenWidth - screenWidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The layout draws its own rounded white background over a see-through window.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(isCancelable);
			return dialog;
		}

		private Button makeButton(final CustomDailog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextSize(16);
			// The positive button uses the accent green and the negative one uses grey.
			button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? 0xff2e9e5b : 0xff666666);
			button.setBackgroundColor(Color.TRANSPARENT);
			// The listener gets the dialog and the button code, the same arguments a standard
			// alert button passes.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
