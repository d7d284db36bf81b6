/*
 * Binds ClassSpace posts to recycled rows showing the author, avatar, time, text, reply and
 * support counts and an optional grid of images. The adapter is also the click listener for each
 * row's comment and like icons. Each icon carries its ClassSpace under the tag key
 * R.string.first_params, and onClick reads it back and passes it to ClassHomeListener. The like
 * icon is disabled when SupportPersistence finds an existing record for this user and post.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ImagePagerActivity;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.ClassSpace;
import com.dalvedor.fspackage.listener.ClassHomeListener;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassHomePageListAdapter extends BaseAdapter implements
		OnClickListener {
	private Context context;
	private List<ClassSpace> classSpaces;
	private ImageLoader imageLoader;
	private ClassHomeListener listener;
	private String userid;

	public ClassHomePageListAdapter(Context context, String userid,
			List<ClassSpace> classSpaces, ImageLoader imageLoader,
			ClassHomeListener listener) {
		super();
		this.context = context;
		this.userid = userid;
		this.classSpaces = classSpaces;
		this.imageLoader = imageLoader;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return classSpaces.size();
	}

	@Override
	public Object getItem(int location) {
		return classSpaces.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		// A view is inflated only when none is recycled, and the holder stored in its tag lets
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_homepage_list_item, parent, false);
			holer = new ViewHoler();
			holer.head_img = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			holer.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			holer.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
			holer.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holer.reply_text = (TextView) convertView
					.findViewById(R.id.commentCountText);
			holer.support_text = (TextView) convertView
					.findViewById(R.id.likeCountText);
			holer.img_gridview = (MyGridView) convertView
					.findViewById(R.id.img_gridview);
			holer.commentImage = (ImageView) convertView
					.findViewById(R.id.commentImage);
			holer.likeImage = (ImageView) convertView
					.findViewById(R.id.likeImage);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		final ClassSpace classSpace = classSpaces.get(position);
		holer.name_text.setText(classSpace.getUname());
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(context, classSpace.getUid()),
				holer.head_img);
		holer.time_text.setText(classSpace.getDate());
		holer.content_text.setText(classSpace.getContent());
		holer.reply_text.setText(classSpace.getReply() + "");
		holer.support_text.setText(classSpace.getSupport() + "");
		// imgUrl must not be null because size() is called on it. It is final so the item click
		// listener below can capture it.
		final List<String> imgUrl = classSpace.getImgUrl();
		if (imgUrl.size() > 0) {
			holer.img_gridview.setVisibility(View.VISIBLE);
			// A new grid adapter is made on every bind, so a recycled row never shows the previous
			// post's images.
			WorkImageGridvideAdapter gridAdapter = new WorkImageGridvideAdapter(
					context, imgUrl, imageLoader);
			holer.img_gridview.setAdapter(gridAdapter);
			holer.img_gridview.setClickable(false);
			holer.img_gridview.setPressed(false);
			// Inside this listener, position is the index of the tapped image within the grid, not
			// the row position.
			holer.img_gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					// The cast requires getImgUrl to return an ArrayList, otherwise it throws
					// ClassCastException when an image is tapped.
					intent.putExtra("image_urls", (ArrayList<String>) imgUrl);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});
		} else {
			holer.img_gridview.setVisibility(View.GONE);
		}
		// Resource ids serve as tag keys. The position is stored as a string under the second key,
		// but onClick reads only the first.
		holer.commentImage.setTag(R.string.first_params, classSpace);
		holer.commentImage.setTag(R.string.second_params, position + "");
		holer.commentImage.setOnClickListener(this);
		// The enabled state is set in both branches because recycled rows would otherwise keep the
		// previous post's like state.
		if (SupportPersistence.judgeExist(context, userid, classSpace.getId()) != null) {
			holer.likeImage.setEnabled(false);
		} else {
			holer.likeImage.setEnabled(true);
		}
		holer.likeImage.setTag(R.string.first_params, classSpace);
		holer.likeImage.setTag(R.string.second_params, position + "");
		holer.likeImage.setOnClickListener(this);
		return convertView;
	}

	static class ViewHoler {
		CircleImageView head_img;
		TextView name_text;
		TextView time_text;
		TextView content_text;
		TextView reply_text;
		TextView support_text;
		MyGridView img_gridview;
		ImageView commentImage, likeImage;
	}

	@Override
	public void onClick(View v) {
		// The adapter handles clicks from both icon types, so the view id decides which listener
		// callback runs. Clicks are ignored when no listener was given.
		switch (v.getId()) {
		case R.id.commentImage:// 评论
			ClassSpace replySpace = (ClassSpace) v
					.getTag(R.string.first_params);
			if (listener != null) {
				listener.replyClassSpace(replySpace);
			}
			break;
		case R.id.likeImage:// 支持
			ClassSpace supportSpace = (ClassSpace) v
					.getTag(R.string.first_params);
			if (listener != null) {
				listener.suportClassSpace(supportSpace);
			}
			break;
		}

	}
}
