/*
 * Supplies the attachment grid with four cells, each a platform icon and a title taken from two
 * parallel arrays at the same index. The item is the title and the id is the position.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;

/**
 * The chat window's attachment menu. The order is fixed, because the window acts on the position:
 * 0 camera, 1 album, 2 video, 3 file.
 */
public class MenuAdapter extends BaseAdapter {

	private static final String[] TITLES = { "拍照", "图片", "视频", "文件" };

	/**
	 * Must have the same length and order as TITLES. getCount uses TITLES.length, so a shorter
	 * ICONS array would throw in getView.
	 */
	private static final int[] ICONS = { android.R.drawable.ic_menu_camera,
			android.R.drawable.ic_menu_gallery, android.R.drawable.ic_media_play,
			android.R.drawable.ic_menu_upload };

	private Context context;

	public MenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		// The title string is the item; callers act on the position instead.
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sunshine_meun_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.menuImageView = (ImageView) convertView.findViewById(R.id.menuImageView);
			holder.menuTitleText = (TextView) convertView.findViewById(R.id.menuTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both arrays are indexed by the same position, which keeps each icon paired with its
		// title.
		holder.menuImageView.setImageResource(ICONS[position]);
		holder.menuTitleText.setText(TITLES[position]);
		return convertView;
	}

	static class ViewHolder {
		ImageView menuImageView;
		TextView menuTitleText;
	}
}
