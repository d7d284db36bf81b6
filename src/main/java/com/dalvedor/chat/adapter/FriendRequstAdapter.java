package com.dalvedor.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pending friend requests, one row each with the requester's avatar and name and an accept
 * button. Accepting adds the requester as a friend and removes the request from the list and the
 * database; a long press on the row (in FriendRequestActivity) rejects instead.
 */
public class FriendRequstAdapter extends BaseAdapter {

	private Context context;
	private List<MsgEntity> listMessages;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ZBApplication app;

	/**
	 * The list is kept by reference; accepting removes the entry from it.
	 */
	public FriendRequstAdapter(Context context, List<MsgEntity> listMessages, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.listMessages = listMessages;
		this.imageLoader = imageLoader;
		this.options = options;
		this.app = (ZBApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return listMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHoler holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.binding_account_message_list_item, parent, false);
			holder = new ViewHoler();
			holder.headImg = (ImageView) view.findViewById(R.id.msgHeaderImage);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.agreeBtn = (Button) view.findViewById(R.id.agreeBto);
			view.setTag(holder);
		} else {
			holder = (ViewHoler) view.getTag();
		}
		final MsgEntity entity = listMessages.get(pos);
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, JudgeConstancUtils.getUserIdForUser(entity.getUserID())),
				holder.headImg, options);
		holder.name.setText(entity.getUserName());
		holder.agreeBtn.setText("接受");
		// Reassigned on every bind, so a recycled row accepts the request now at this position.
		holder.agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptRequest(entity);
			}
		});
		return view;
	}

	/**
	 * Same steps as accepting from the chat window: subscribed plus roster entry, then the request
	 * is removed. When it was the last one, the conversation list's friend-request row goes too.
	 */
	private void acceptRequest(MsgEntity entity) {
		if (!app.xmppapiManager().isConnect()) {
			Toast.makeText(context, "未连接到服务器，请连接后再试", Toast.LENGTH_LONG).show();
			return;
		}
		String user = entity.getUserID();
		String uid = app.getUser_2().getUserid();
		app.xmppapiManager().acceptRosterRequest(user, entity.getUserName(), "我的好友");
		DBManager.getInstance(context).deleteApplyMsg(uid, user);
		listMessages.remove(entity);
		if (listMessages.size() == 0) {
			DBManager.getInstance(context).deleteLastestCheckMessage(uid);
			Intent intent = new Intent("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
			context.sendBroadcast(intent);
		}
		Toast.makeText(context, "已经将" + entity.getUserName() + "加为好友", Toast.LENGTH_SHORT).show();
		notifyDataSetChanged();
	}

	static class ViewHoler {
		ImageView headImg;
		TextView name;
		Button agreeBtn;
	}
}
