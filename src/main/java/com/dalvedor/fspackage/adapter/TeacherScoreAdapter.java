/*
 * Lists student scores; each row shows the student's name, mark and avatar. The image loader,
 * display options and first-display listener are all supplied by the caller. The avatar URL is
 * built from the current user's school code, read from the application object, together with the
 * student's id. Rows are recycled through a ViewHolder, so each bind sets the name, the mark and
 * the image again.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.Score;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class TeacherScoreAdapter extends BaseAdapter {

	private Context context;
	
	private List<Score> scoreLists;
	
	private ImageLoader imageLoader;

	private ImageLoadingListener animateFirstListener;
	
	private DisplayImageOptions options;
	
	/**
	 * Read on every bind to get the logged-in user's school code, so getUser_2 must return a user
	 * while the list is shown.
	 */
	private ZBApplication app;
	
	public TeacherScoreAdapter(ZBApplication app,Context cxt, List<Score> list,ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener,DisplayImageOptions options) {
		this.app=app;
		this.context = cxt;
		this.scoreLists = list;
		this.imageLoader=imageLoader;
		this.animateFirstListener=animateFirstListener;
		this.options=options;
	}

	@Override
	public int getCount() {
		return scoreLists.size();
	}

	@Override
	public Object getItem(int i) {
		return scoreLists.get(i);
	}

	@Override
	public long getItemId(int i) {
		
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.teacher_score_list_item, parent, false);
			holer = new ViewHoler();
			holer.headImage = (CircleImageView) convertView.findViewById(R.id.headerImage);
			holer.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holer.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
			holer.rootLayout = (LinearLayout) convertView.findViewById(R.id.scorlItemRootLayout);
			convertView.setTag(holer);
		}else{
           holer = (ViewHoler) convertView.getTag();
		}
		Score score = scoreLists.get(position);
		holer.nameText.setText(score.getStuname());
		holer.scoreText.setText(score.getMark());
		// An image request is issued on every bind, targeting the holder's CircleImageView with
		// the caller's options and listener.
		imageLoader.displayImage(ImageUrlUtils.getUrl(context,app.getUser_2().getSchoolCode(),score.getStuId(),1),holer.headImage,options,animateFirstListener);
		return convertView;
	}
	
	static class ViewHoler{
		CircleImageView headImage;
		TextView nameText;
		TextView scoreText;
		LinearLayout rootLayout;
	}

	
}
