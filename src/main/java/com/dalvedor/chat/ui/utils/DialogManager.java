/*
 * Static helpers that inflate a layout into a dialog, wire its buttons and return the dialog so
 * callers can dismiss it later. Most callbacks run after the dialog has been dismissed.
 * creadBasicDialog is the only builder that does not show its dialog. The variants cover a titled
 * list, update prompts, one-line text entry and a bottom action sheet.
 */
package com.dalvedor.chat.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.chat.adapter.DialogListAdapter;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.listener.SetDoubiPriceListener;
import com.dalvedor.fspackage.utils.KeyboardUtils;

public class DialogManager {

	/**
	 * Builds the list dialog through creadBasicDialog and shows it; a tap reports the row position
	 * to itemOnClicked.
	 */
	public static void showDialog(Activity context, String title,
			String[] items, final DialogItemOnClicked itemOnClicked) {
		DialogListAdapter adapter = new DialogListAdapter(items, context);
		final Dialog dialog = DialogManager.creadBasicDialog(context, title,
				adapter, false, itemOnClicked);
		dialog.show();
	}

	/**
	 * Width is the screen width minus one sixth; for a 1080 px screen that is 900 px. The returned
	 * dialog is not shown yet, so the caller must show it.
	 */
	public static Dialog creadBasicDialog(Activity act, String title,
			DialogListAdapter adapter, boolean tpyp,
			final DialogItemOnClicked itemOnClicked) {
		int screenwidth = act.getWindowManager().getDefaultDisplay().getWidth();
		final Dialog dialog = new Dialog(act, R.style.Dialog);
		View layout = act.getLayoutInflater().inflate(
				R.layout.dailog_custom_basic, null);
		dialog.addContentView(layout, new LayoutParams(screenwidth
				- (screenwidth / 6), LayoutParams.WRAP_CONTENT));
		TextView titletv = (TextView) layout.findViewById(R.id.title);
		titletv.setText(title);
		ListView contentLv = (ListView) layout.findViewById(R.id.listview);
		contentLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Here the callback runs before the dismiss, unlike the button handlers below.
				itemOnClicked.itemOnClicked(position);
				dialog.dismiss();
			}
		});
		contentLv.setAdapter(adapter);

		return dialog;
	}

	/**
	 * The update button dismisses and then calls viewOnClicked; cancel only dismisses.
	 */
	public static Dialog showAppUpdateDialog(Activity act, String content,
			final DialogViewOnClicked viewOnclick) {
		final AlertDialog dialog = new AlertDialog.Builder(act).create();
		View layout = act.getLayoutInflater().inflate(
				R.layout.umeng_update_dialog, null);
		TextView contentText = (TextView) layout
				.findViewById(R.id.umeng_update_content);
		contentText.setText(content);
		Button updateBto = (Button) layout.findViewById(R.id.umeng_update_id_ok);
		updateBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				viewOnclick.viewOnClicked();
			}
		});
		Button cancelBto = (Button) layout
				.findViewById(R.id.umeng_update_id_cancel);
		cancelBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// setContentView comes after show because the AlertDialog builds its own layout when first
		// shown, which would otherwise replace this layout.
		dialog.show();
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * The dialog is not cancelable and its cancel button is hidden, so the update button is the
	 * only way out.
	 */
	public static Dialog showMustAppDialog(Activity act, String content,
			final DialogViewOnClicked viewOnclick) {
		final AlertDialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		View layout = act.getLayoutInflater().inflate(
				R.layout.umeng_update_dialog, null);
		TextView contentText = (TextView) layout
				.findViewById(R.id.umeng_update_content);
		contentText.setText(content);
		Button updateBto = (Button) layout.findViewById(R.id.umeng_update_id_ok);
		updateBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				viewOnclick.viewOnClicked();
			}
		});
		Button cancelBto = (Button) layout
				.findViewById(R.id.umeng_update_id_cancel);
		cancelBto.setVisibility(View.GONE);
		dialog.show();
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * name pre-fills the field and hint shows when it is empty. OK hands back the text as typed,
	 * possibly empty, and cancel returns nothing.
	 */
	public static Dialog showCreateGroupNameDialog(Activity act, String name,
			String title, String hint,
			final CreateGroupDialogImp groupDialogImp) {
		final Dialog dialog = new Dialog(act, R.style.Dialog);
		dialog.setCancelable(false);
		View layout = act.getLayoutInflater().inflate(
				R.layout.add_group_name_dialog, null);
		final EditText contentEdit = (EditText) layout
				.findViewById(R.id.name_edit);
		TextView title_text = (TextView) layout.findViewById(R.id.title_text);
		title_text.setText(title);
		contentEdit.setText(name);
		contentEdit.setHint(hint);
		Button okBto = (Button) layout.findViewById(R.id.ok_bto);
		// Places the cursor in the field and opens the soft keyboard after a delay, once the
		// dialog window exists.
		KeyboardUtils.setCursorSeat(contentEdit.getText());
		KeyboardUtils.showDelayedSoftInput(act, contentEdit);
		okBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				groupDialogImp.getGroupName(contentEdit.getText().toString());
			}
		});
		Button cancelBto = (Button) layout.findViewById(R.id.cancel_bto);
		cancelBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Same flow as the name dialog but with no title; the entered text goes to the listener
	 * unparsed.
	 */
	public static Dialog setDoubiPriceDialog(Activity act,
			final SetDoubiPriceListener setDoubiPriceListener) {
		final Dialog dialog = new Dialog(act, R.style.Dialog);
		dialog.setCancelable(false);
		View layout = act.getLayoutInflater().inflate(
				R.layout.set_doubi_price_dialog, null);
		final EditText contentEdit = (EditText) layout
				.findViewById(R.id.name_edit);
		Button okBto = (Button) layout.findViewById(R.id.ok_bto);
		KeyboardUtils.setCursorSeat(contentEdit.getText());
		KeyboardUtils.showDelayedSoftInput(act, contentEdit);
		okBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setDoubiPriceListener.setDoubiPrice(contentEdit.getText()
						.toString());
			}
		});
		Button cancelBto = (Button) layout.findViewById(R.id.cancel_bto);
		cancelBto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Action sheet with two caller-supplied buttons. Their listeners are attached as given and do
	 * not dismiss, so callers must dismiss through the returned dialog. context must be an
	 * Activity or the cast throws.
	 */
	public static Dialog showCommonDialog(Context context, String hint,
			String text1, String text2,
			View.OnClickListener itemsOnClick1, View.OnClickListener itemsOnClick2) {
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.common_dialog, null);
		TextView hintText = (TextView) view.findViewById(R.id.hinttv);
		hintText.setText(hint);
		Button bto1 = (Button) view.findViewById(R.id.bto1);
		Button bto2 = (Button) view.findViewById(R.id.bto2);
		bto1.setText(text1);
		bto2.setText(text2);
		bto1.setOnClickListener(itemsOnClick1);
		bto2.setOnClickListener(itemsOnClick2);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is the full display height, which pushes the sheet toward the bottom of the
		// screen.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// Applies the changed attributes to the window, which is already attached.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Single-action variant: the action uses the second button and the first button is hidden.
	 */
	public static Dialog showCommonDialog(Context context, String hint,
			String text1, 
			View.OnClickListener itemsOnClick1) {
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.common_dialog, null);
		TextView hintText = (TextView) view.findViewById(R.id.hinttv);
		hintText.setText(hint);
		Button bto1 = (Button) view.findViewById(R.id.bto1);
		Button bto2 = (Button) view.findViewById(R.id.bto2);
		bto2.setText(text1);
		bto2.setOnClickListener(itemsOnClick1);
		bto1.setVisibility(View.GONE);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

}
