package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * A class's students sorted by pinyin, each letter group opened by its letter, for the A–Z side
 * bar. The list must be sorted by index (PinyinComparator) for the letters to group.
 */
public class ContactsClassAdapter extends ContactsAdapter {
	private ZBApplication app;
	private Context context;
	private List<Student> list;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public ContactsClassAdapter(ZBApplication app, Context context, List<Student> list,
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
	public void updateListView(List<Student> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_class_list_item, parent, false);
			holder = new ViewHolder();
			holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.headImage);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Student student = list.get(position);
		// The first row of each letter shows the letter above it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(String.valueOf((char) section));
		} else {
			holder.catalogText.setVisibility(View.GONE);
		}
		holder.nameText.setText(student.getName());
		// Type 1 is a student's avatar.
		imageLoader.displayImage(
				ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), student.getId(), 1),
				holder.headImage, options, animateFirstListener);
		return convertView;
	}

	/**
	 * The index letter of the row, upper-cased; '#' when the index is not a letter.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return sectionOf(list.get(position).getIndex());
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

	static int sectionOf(String index) {
		if (index == null || index.length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(index.charAt(0));
		return (c >= 'A' && c <= 'Z') ? c : '#';
	}

	static class ViewHolder {
		TextView catalogText;
		CircleImageView headImage;
		TextView nameText;
	}
}
