/*
 * Supplies a grid of menu entries, each with an icon, a title and an optional badge. Items are
 * maps that hold an image resource id under "resid", a title under "title" and a key under "code".
 * The code is looked up in the badge map to choose the badge text. Cells are recycled through a
 * ViewHolder, so every bind resets the icon, the title, the badge text and the badge's visibility.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.BadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunShineMenuAdapter extends BaseAdapter {

	private static final String TAG = "SunShineMenuAdapter";
	
	private Context context;
	
	private List meunLists;
	
	private List<HashMap<String, String>> showFlagArrays;
	
	/**
	 * Maps a menu item's code to its badge text; a missing entry or "0" means no badge is shown.
	 */
	private Map<String, String> badgeMap;

	public SunShineMenuAdapter(Context context, List meunLists, Map<String, String> badgeMap) {
		super();
		this.context = context;
		this.meunLists = meunLists;
		this.badgeMap = badgeMap;
	}

	@Override
	public int getCount() {
		return meunLists.size();
	}

	@Override
	public Object getItem(int i) {
		return meunLists.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sunshine_meun_gridview_item, viewGroup,false);
			viewHolder = new ViewHolder();
			viewHolder.rootLayout = (ImageView) convertView.findViewById(R.id.meunRootLayout);
			viewHolder.menuImageView = (ImageView) convertView.findViewById(R.id.menuImageView);
			viewHolder.menuTitleText = (TextView) convertView.findViewById(R.id.menuTitle);
			// The badge is created once per inflated cell and kept in the holder, pinned to the
			// top-right of the root image with a margin of 10.
			viewHolder.badgeView = new BadgeView(context, viewHolder.rootLayout);
			viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			viewHolder.badgeView.setBadgeMargin(10);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String,Object> tempMap = (HashMap<String, Object>) meunLists.get(i);
		viewHolder.menuImageView.setImageResource((Integer) tempMap.get("resid"));
		viewHolder.menuTitleText.setText((String) tempMap.get("title"));
		String msgExist = badgeMap.get(tempMap.get("code"));
		// The badge is hidden here rather than left alone, because a recycled cell may still show
		// the badge of the item it held before.
		if (msgExist == null || msgExist.equals("0")) {
			viewHolder.badgeView.hide();
		} else {
			viewHolder.badgeView.setText(msgExist);
			viewHolder.badgeView.show();
		}
		return convertView;
	}
	
	static class ViewHolder {
		
		TextView menuTitleText;
		
		ImageView menuImageView;
		
		ImageView rootLayout;
		
		BadgeView badgeView;
	}
}
