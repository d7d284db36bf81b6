package com.dalvedor.fspackage.customui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown as a coloured bar across the top of an activity's content, in the manner
 * of a toast. Each stays for its style's duration; a newer one shows above an older one.
 */
public class AppMsg {

	private static final int LENGTH_SHORT = 3000;
	private static final int LENGTH_LONG = 5000;

	/** Red, long: an error or a refused action. */
	public static final Style STYLE_ALERT = new Style(LENGTH_LONG, 0xffff4444);
	/** Green, short: a completed action. */
	public static final Style STYLE_CONFIRM = new Style(LENGTH_SHORT, 0xff99cc00);
	/** Blue, short: a plain notice. */
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, 0xff33b5e5);

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final Activity mActivity;
	private final TextView mView;
	private final int mDuration;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		mActivity = activity;
		mDuration = style.duration;
		float density = activity.getResources().getDisplayMetrics().density;
		mView = new TextView(activity);
		mView.setText(text);
		mView.setTextColor(0xffffffff);
		mView.setTextSize(15);
		mView.setGravity(Gravity.CENTER);
		mView.setBackgroundColor(style.background);
		int padding = (int) (10 * density);
		mView.setPadding(padding, padding, padding, padding);
		// A tap closes the message early.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide(AppMsg.this);
			}
		});
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	/**
	 * Shows the message at once; an activity that is finishing gets nothing shown.
	 */
	public void show() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (mActivity.isFinishing() || content == null) {
			return;
		}
		content.addView(mView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide(AppMsg.this);
			}
		}, mDuration);
	}

	private static void hide(AppMsg msg) {
		ViewGroup parent = (ViewGroup) msg.mView.getParent();
		if (parent != null) {
			parent.removeView(msg.mView);
		}
	}

	/**
	 * How long a message stays and the colour of its bar.
	 */
	public static class Style {
		private final int duration;
		private final int background;

		private Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}
}
