/*
 * Shows students in a grid with their name, avatar and an evaluated marker for those whose isCheak
 * flag is set. Rows are recycled through a holder stored in the view tag. Avatars come from
 * ImageUrlUtils.getUrl with the school code of app.getUser_2(), the student id and a fixed type of
 * 1, using the supplied display options and listener.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class CommentGridViewAdapter extends BaseAdapter{

	private Context context;
	private List<Student> data;
	private ImageLoader imageloader;

	private ZBApplication app;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	public CommentGridViewAdapter( ZBApplication app,Context context,
			List<Student> date, ImageLoader imageloader,ImageLoadingListener animateFirstListener, DisplayImageOptions options) {
		super();
		this.app = app;
		this.context = context;
		this.data = date;
		this.imageloader = imageloader;
		this.animateFirstListener = animateFirstListener;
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
		ViewHoler holer;
		// A new row is inflated only when none is recycled, and the holder saves repeated view
		// lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.new_attance_gridview_item, parent, false);
			holer = new ViewHoler();
			holer.stutastextview = (TextView) convertView.findViewById(R.id.stutastextview);
			holer.studentNameText = (TextView) convertView.findViewById(R.id.studentNameText);
			holer.imge = (CircleImageView) convertView.findViewById(R.id.studentHeaderImage);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
			Student student = data.get(position);
			holer.studentNameText.setText(student.getName());
			// The type argument is fixed at 1 for every student here.
			imageloader.displayImage(ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), 
					student.getId(), 1), holer.imge, options, animateFirstListener);
			// Both branches set visibility and text, so a recycled cell does not keep a marker
			// from another student. INVISIBLE keeps the marker's space, so names stay aligned.
			if (data.get(position).isCheak()) {
				holer.stutastextview.setVisibility(View.VISIBLE);
				holer.stutastextview.setBackgroundResource(R.drawable.callname_late);
				holer.stutastextview.setText("已评");
			} else {
				holer.stutastextview.setVisibility(View.INVISIBLE);
				holer.stutastextview.setText("");
			}
		return convertView;
	}
	
	static class ViewHoler{
		 CircleImageView imge;
		 TextView studentNameText;
		 TextView stutastextview;
	}

}
