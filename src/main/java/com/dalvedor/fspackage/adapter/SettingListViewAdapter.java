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

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the system settings list: each map holds a "title" String and an "image" drawable id.
 * The rows use the same settings row layout as CommonSettingAdapter, with the arrow shown.
 */
public class SettingListViewAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;

	public SettingListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.app_setting_list_item, viewGroup, false);
			viewHolder.besicimg = (ImageView) view.findViewById(R.id.besic_set_img);
			viewHolder.titleText = (TextView) view.findViewById(R.id.tv_list_item);
			viewHolder.arrowImage = (ImageView) view.findViewById(R.id.iv_list_item);
			viewHolder.bgLayout = (RelativeLayout) view.findViewById(R.id.bgLayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.arrowImage.setVisibility(View.VISIBLE);
		// The first row gets the top background, the last the bottom one, the others the middle.
		if (position == 0) {
			viewHolder.bgLayout.setBackgroundResource(R.drawable.list_item_top_selector);
		} else if (position == data.size() - 1) {
			viewHolder.bgLayout.setBackgroundResource(R.drawable.list_item_bottom_selector);
		} else {
			viewHolder.bgLayout.setBackgroundResource(R.drawable.list_item_middle_selector);
		}
		HashMap<String, Object> item = data.get(position);
		viewHolder.titleText.setText((String) item.get("title"));
		viewHolder.besicimg.setImageResource((Integer) item.get("image"));
		return view;
	}

	static class ViewHolder {
		TextView titleText;
		ImageView arrowImage, besicimg;
		RelativeLayout bgLayout;
	}
}
