/*
 * Shows a full-width drop-down popup below an anchor view, listing rows from a caller-supplied
 * adapter. Tapping a row marks it selected in the adapter, reports its position to the callback,
 * and closes the popup. Each call builds a new window and list, and nothing is kept between calls.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PopupListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupListWindow {

	public static void ShowWindow(Context context, View parentView,
			PopupListAdapter adpter,
			final PopupListViewOnItemOnClicked onItemOnClicked) {

		List<String> dataList = new ArrayList<String>();

		View popupViewWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_list_window, null);

		ListView lv_group = (ListView) popupViewWindow
				.findViewById(R.id.lvGroup);
		
		lv_group.setAdapter(adpter);

		// MATCH_PARENT is stored as -1, so getWidth() later returns -1 rather than a pixel width.
		final PopupWindow popupWindow = new PopupWindow(popupViewWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Being focusable and outside-touchable with a background drawable lets a tap outside the
		// popup or the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int displayWidth = wm.getDefaultDisplay().getWidth();
		// Turns the -1 of MATCH_PARENT into the real display width so the centring sum uses
		// pixels.
		int popupWidth = popupWindow.getWidth() == LayoutParams.MATCH_PARENT
				? displayWidth : popupWindow.getWidth();
		// With a full-width popup the offset is zero, for example 1080 / 2 - 1080 / 2 = 0, so the
		// popup sits flush with the anchor's left edge.
		int xPos = displayWidth / 2
				- popupWidth / 2;

		popupWindow.showAsDropDown(parentView, xPos, 0);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				PopupListAdapter popListAdapter = (PopupListAdapter) adapterView
						.getAdapter();
				
				// The selection is stored in the adapter before the callback runs, so the adapter
				// already marks the chosen row when the caller reacts.
				popListAdapter.setSelectedIndext(position);
				
				onItemOnClicked.popupListItemOnSelected(position);
				
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

}
