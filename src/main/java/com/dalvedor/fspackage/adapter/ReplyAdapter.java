package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.MyShareActivity;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Lists replies with the replier's name, time, content and avatar. An empty list yields a single
 * placeholder row inflated from empty_listivew_item. getView inflates a fresh row on every call
 * and does not reuse convertView. Tapping an avatar opens MyShareActivity when the reply belongs
 * to the signed-in user from app.getUser_2(). For any other user it deletes that avatar's file
 * from the image loader's disk cache.
 */
public class ReplyAdapter extends BaseAdapter {

	private List<Reply> replies;
	private Context context;
	private ZBApplication app;
	private ImageLoader imageLoader;

	public ReplyAdapter(ZBApplication app, Context context,
			List<Reply> replies, ImageLoader imageLoader) {
		this.app = app;
		this.context = context;
		this.replies = replies;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Reports one row when empty so the placeholder appears. For example, 0 replies gives a
		// count of 1, and 3 replies gives 3.
		return replies.size() == 0 ? 1 : replies.size();
	}

	@Override
	public Object getItem(int location) {
		// For the placeholder this returns a String, so callers must not cast getItem to Reply
		// while the list is empty.
		return replies.size() == 0 ? "Empty" : replies.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (replies.size() == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.empty_listivew_item, parent, false);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_reply_list_item, parent, false);

			ViewHoler holer = new ViewHoler();

			holer.reply_name = (TextView) convertView
					.findViewById(R.id.reply_name);
			holer.reply_content = (TextView) convertView
					.findViewById(R.id.reply_content);
			holer.reply_time = (TextView) convertView
					.findViewById(R.id.reply_time);

			holer.reply_img = (ImageView) convertView
					.findViewById(R.id.reply_img);

			convertView.setTag(holer);
			// Declared final so the click listener below can capture the reply for this row.
			final Reply reply = replies.get(position);
			holer.reply_name.setText(reply.getUname());
			holer.reply_time.setText(reply.getDate());
			holer.reply_content.setText(reply.getContent());

			imageLoader.displayImage(
					ImageUrlUtils.getNewUrl(context, reply.getUid()),
					holer.reply_img);
			holer.reply_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String user = reply.getUid();
					// Compares the reply's uid with the current user's id; a null uid would throw
					// NullPointerException here.
					if (user.equals(app.getUser_2().getUserid())) {
						
						Intent intent = new Intent(context, MyShareActivity.class);
						context.startActivity(intent);
					}
					else {
						// Looked up with the same URL used to display the avatar, so a later load
						// of that URL cannot be served from the disk cache.
						File file = imageLoader.getDiscCache().get(
								ImageUrlUtils.getNewUrl(context, reply.getUid()));
						file.delete();

					}
				}
			});

		}

		return convertView;

	}

	static class ViewHoler {
		TextView reply_name;
		TextView reply_content;
		TextView reply_time;
		ImageView reply_img;
	}
}
