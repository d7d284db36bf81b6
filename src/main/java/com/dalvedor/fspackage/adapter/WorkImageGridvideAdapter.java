/*
 * Binds each URL string to one ImageView cell of work_image_grid_item, and the supplied Universal
 * Image Loader instance does the downloading and decoding. The inflater is created once in the
 * constructor. Each cell's ImageView is cached in a ViewHolder tag and reused when the grid
 * recycles the cell.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvedor.fspackage.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnail grid of a post's or a work's pictures, loaded from their URLs. Taps are handled by
 * the screen that holds the grid.
 */
public class WorkImageGridvideAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> imgUrl;
	private ImageLoader imageLoader;

	public WorkImageGridvideAdapter(Context context, List<String> imgUrl, ImageLoader imageLoader) {
		this.imgUrl = imgUrl;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imgUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_image_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// displayImage is called on every bind, including recycled cells, so a reused cell is
		// switched to the current position's URL instead of keeping the previous picture.
		imageLoader.displayImage(imgUrl.get(position), holder.image);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
	}
}
