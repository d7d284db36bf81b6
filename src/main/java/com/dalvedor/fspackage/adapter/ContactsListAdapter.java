package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * The teacher's colleagues sorted by pinyin, each letter group opened by its letter, for the A–Z
 * side bar; a row shows avatar, name and department. The list must be sorted by index
 * (PinyinComparator) for the letters to group.
 */
public class ContactsListAdapter extends ContactsAdapter {
	private ZBApplication app;
	private Context context;
	private List<Contacts_Teacher> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public ContactsListAdapter(ZBApplication app, Context context, List<Contacts_Teacher> list,
			ImageLoader imageLoader, ImageLoadingListener animateFirstListener,
			DisplayImageOptions options) {
		this.app = app;
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
		this.options = options;
	}

	/**
	 * Shows the given list from now on instead of the one passed to the constructor.
	 */
	public void updateListView(List<Contacts_Teacher> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_list_item, parent, false);
			holder = new ViewHolder();
			holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.headImage);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.deptText = (TextView) convertView.findViewById(R.id.deptText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contacts_Teacher teacher = list.get(position);
		// The first row of each letter shows the letter above it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(String.valueOf((char) section));
		} else {
			holder.catalogText.setVisibility(View.GONE);
		}
		holder.nameText.setText(teacher.getName());
		holder.deptText.setText(teacher.getDepartment());
		// Type 0 is a teacher's avatar.
		imageLoader.displayImage(
				ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), teacher.getId(), 0),
				holder.headImage, options, animateFirstListener);
		return convertView;
	}

	/**
	 * The index letter of the row, upper-cased; '#' when the index is not a letter.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return ContactsClassAdapter.sectionOf(list.get(position).getIndex());
	}

	/**
	 * The first row whose letter is the given one, or -1 when no row has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView catalogText;
		CircleImageView headImage;
		TextView nameText;
		TextView deptText;
	}
}
