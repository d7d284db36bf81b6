/*
 * Binds a list of Student objects to rows that show a name, a round avatar loaded through the
 * Universal Image Loader, and a check mark. The mark is visible only when the student's isCheak
 * flag is set. The adapter only reads that flag, so selection state lives in the Student objects
 * that the owner controls. The owner swaps the list through updateListView, which triggers a
 * redraw, and reads the current list back with getStudentData.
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
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectSingleStudentAdapter extends BaseAdapter {

	private Context context;
	private List<Student> studata;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SelectSingleStudentAdapter(Context context, List<Student> studata,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.studata = studata;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/**
	 * Keeps the passed reference instead of copying it, so later edits to that list show up after
	 * the next notifyDataSetChanged.
	 */
	public void updateListView(List<Student> studata) {
		this.studata = studata;
		notifyDataSetChanged();
	}


	public List<Student> getStudentData() {
		return studata;
	}

	@Override
	public int getCount() {
		return studata.size();
	}

	@Override
	public Object getItem(int location) {
		return studata.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are not stable across list replacements.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		// A new view is inflated and its children cached in a ViewHoler tag only when convertView
		// is null; a recycled view reuses the holder already stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_single_student_list_item, parent, false);
			holer = new ViewHoler();
			holer.name = (TextView) convertView.findViewById(R.id.name_text);
			holer.head_img = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			holer.checkTag = (ImageView) convertView
					.findViewById(R.id.check_tag);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		final Student student = studata.get(position);
		holer.name.setText((student.getName()));
		// The avatar URL is derived from the student id by ImageUrlUtils, and the loader and
		// display options are the ones the caller supplied.
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(context, student.getId()),
				holer.head_img, options);
		// Visibility is set in both branches because a recycled row may still show the mark from
		// the student it displayed before.
		if(student.isCheak()){
			holer.checkTag.setVisibility(View.VISIBLE);
		}else{
			holer.checkTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds a row's looked-up child views so getView does not repeat findViewById on every bind.
	 */
	static class ViewHoler {
		CircleImageView head_img;
		TextView name;
		ImageView checkTag;
	}

}
