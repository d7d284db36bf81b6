/*
 * Shows chosen photos in a grid: each cell loads its image from the PhotoInfo path parsed as a Uri
 * and offers a remove control. Pressing remove deletes that entry from the list given to the
 * constructor, which is the caller's own list object, then redraws the grid.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.PhotoInfo;

import java.util.List;

public class WorkSelectImageGridvideAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PhotoInfo> selectPhone;
	private Context context;

	public WorkSelectImageGridvideAdapter(Context context,
			List<PhotoInfo> selectPhone) {
		this.context = context;
		this.selectPhone = selectPhone;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return selectPhone.size();
	}

	@Override
	public Object getItem(int position) {

		return selectPhone.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_gridview_list_item,
					null);
			holder = new ViewHolder();
			holder.reduce_text = (TextView) convertView
					.findViewById(R.id.reduce_text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String image_url = selectPhone.get(position).getPath_file();
		Uri uri = Uri.parse(image_url);
		holder.image.setImageURI(uri);
		// The listener is replaced on every bind because cells are recycled. It captures this
		// bind's position, and the redraw after a removal rebinds later cells with their shifted
		// positions.
		holder.reduce_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhone.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView reduce_text;
	}
}
