/*
 * Shows a fixed settings list of three rows: feedback, update check and about. Each row has a
 * title string and an icon taken from two parallel arrays by the same index. Its background is
 * chosen by position so the rows form one grouped block.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.SlideSwitch;

public class CommonSettingAdapter extends BaseAdapter {
	/**
	 * The two arrays are read with the same index, so they must stay the same length and in
	 * matching order.
	 */
	private int[] settingTeahItems = new int[] { R.string.feedback,
			R.string.check_update, R.string.about_app };
	private int[] imagerTeahItems = new int [] { R.drawable.pers_feedback, R.drawable.pers_update, 
		R.drawable.pers_about};
	private Context context;

	public CommonSettingAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return settingTeahItems.length;
	}

	@Override
	public Object getItem(int i) {
		// Returns the string resource id of the row's title, boxed as an Integer.
		return settingTeahItems[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.app_setting_list_item, viewGroup, false);
			viewHolder.besicimg = (ImageView) view.findViewById(R.id.besic_set_img);
			viewHolder.titleText = (TextView) view
					.findViewById(R.id.tv_list_item);
			viewHolder.arrowImage = (ImageView) view
					.findViewById(R.id.iv_list_item);
			viewHolder.aSwitch = (SlideSwitch) view.findViewById(R.id.aSwitch);
			viewHolder.bgLayout = (RelativeLayout) view
					.findViewById(R.id.bgLayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.arrowImage.setVisibility(View.VISIBLE);

		// With three items, row 0 gets the top background, row 1 the middle one and row 2 the
		// bottom one. A single-item list would take the top branch only.
		if (i == 0) {
			viewHolder.bgLayout
					.setBackgroundResource(R.drawable.list_item_top_selector);
		} else if (i == settingTeahItems.length - 1) {
			viewHolder.bgLayout
					.setBackgroundResource(R.drawable.list_item_bottom_selector);
		} else {
			viewHolder.bgLayout
					.setBackgroundResource(R.drawable.list_item_middle_selector);
		}
		viewHolder.titleText.setText(settingTeahItems[i]);
		viewHolder.besicimg.setImageResource(imagerTeahItems[i]);
		return view;
	}

	static class ViewHolder {
		TextView titleText;
		ImageView arrowImage,besicimg;
		RelativeLayout bgLayout;
		SlideSwitch aSwitch;
	}
}
