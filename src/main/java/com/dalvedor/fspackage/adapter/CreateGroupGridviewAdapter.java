/*
 * Binds the members of a group being created to grid cells, each with a name and a picture. The
 * adapter reads the caller's list directly, so the add tile is just an entry with the reserved id
 * and appears wherever the caller places it. Member avatars come from ImageUrlUtils.getNewUrl by
 * member id and load through the given ImageLoader with the given options.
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
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Member cells of the create-group screen: avatar and name. The entry with id "99999999" is the
 * "add member" tile and shows the add icon instead of an avatar.
 */
public class CreateGroupGridviewAdapter extends BaseAdapter {

	/**
	 * Compared with equals on this constant, so a member whose id is null is treated as a real
	 * member and not as the tile.
	 */
	private static final String ADD_TILE_ID = "99999999";

	private Context context;
	private List<Contacts_Teacher> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CreateGroupGridviewAdapter(Context context, List<Contacts_Teacher> data,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.data = data;
		this.imageLoader = imageLoader;
		this.options = options;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once for each new cell and kept in its tag. Recycled cells reuse
		// them, so every bind must reset both the name and the picture.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.create_group_grid_item, parent, false);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contacts_Teacher member = data.get(position);
		holder.nameText.setText(member.getName());
		// A recycled cell may still be loading another avatar; cancelling it keeps the add icon.
		imageLoader.cancelDisplayTask(holder.headImage);
		if (ADD_TILE_ID.equals(member.getId())) {
			holder.headImage.setImageResource(R.drawable.add_member_btn_selector);
		} else {
			// The options apply only to real members; the add tile never goes through the loader.
			imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, member.getId()),
					holder.headImage, options);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView headImage;
		TextView nameText;
	}
}
