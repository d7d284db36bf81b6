package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.ChatMsgEntity;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Message rows of the old HTTP chat (ChatActivity): received messages on the left, the user's own
 * on the right, each with its time, the sender's avatar and the text.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;

	private ZBApplication app;
	private Context context;
	private List<ChatMsgEntity> data;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * chatObjectId is the full id the screen sends to; the rows need only the sender id each
	 * message carries, so it is not kept.
	 */
	public ChatMsgViewAdapter(ZBApplication app, Context context, List<ChatMsgEntity> data,
			String chatObjectId) {
		this.app = app;
		this.context = context;
		this.data = data;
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

	/**
	 * getMsgType is true for a received message.
	 */
	@Override
	public int getItemViewType(int position) {
		return data.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = data.get(position);
		boolean isComMsg = entity.getMsgType();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					isComMsg ? R.layout.chatting_item_msg_text_left
							: R.layout.chatting_item_msg_text_right, parent, false);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.msgTime);
			holder.headImage = (ImageView) convertView.findViewById(R.id.chatHeadImage);
			holder.contentText = (TextView) convertView.findViewById(R.id.msgText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timeText.setText(entity.getDate());
		holder.contentText.setText(entity.getMessage());
		holder.headImage.setImageResource(R.drawable.user_default);
		// As in the chat list, user type 3 has no avatar on the server, so the default stays.
		if (entity.getUserType() != 3) {
			String id = isComMsg ? entity.getChatID() : app.getUser_2().getUserid();
			imageLoader.displayImage(
					ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), id,
							entity.getUserType()), holder.headImage);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView timeText;
		ImageView headImage;
		TextView contentText;
	}
}
