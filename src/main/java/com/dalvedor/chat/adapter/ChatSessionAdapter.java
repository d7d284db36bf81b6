/*
 * Renders the recent-chat session list, one row per MsgEntity. Each row's title, preview text and
 * avatar depend on the message type. Friend requests get a fixed title and icon, group chats put
 * the sender nickname before the text, and single chats may unwrap JSON content and pick a
 * built-in icon for a set of fixed ids before falling back to a loaded avatar. Every row ends with
 * the formatted date and an unread badge.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.BadgeView;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSessionAdapter extends BaseAdapter {

	private Context context;
	private List<MsgEntity> listMessages;
	private ImageLoader imageLoader;
	
	public ChatSessionAdapter(Context context, List<MsgEntity> listMessages) {
		this.context = context;
		this.listMessages = listMessages;
		// Uses the library's shared loader instance, set up with the default configuration for
		// this context.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		// Each call inflates a new row and holder, so any field a branch leaves unset keeps the
		// layout's default.
		ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.chat_session_list_item, parent, false);
		//最近聊天在这里的
		holder.headImageView = (CircleImageView) view.findViewById(R.id.msgHeaderImage);
		holder.nameText = (TextView) view.findViewById(R.id.msgUserText);
		holder.dateText = (TextView) view.findViewById(R.id.msgDateText);
		holder.contentText = (TextView) view.findViewById(R.id.msgContentText);
		// The badge is anchored to the avatar's top right, with a minimum size of 25 by 20.
		holder.badgeView =new BadgeView(context, holder.headImageView);
		holder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		holder.badgeView.setBadgeMargin(5);
		holder.badgeView.setMinWidth(25);
		holder.badgeView.setMinHeight(20);
		view.setTag(holder);
		//最近聊天的session
		MsgEntity msg = listMessages.get(pos);
		String userid = msg.getUserID();
		// Friend-request rows ignore the sender and use a fixed title and drawable; the content is
		// shown as stored.
		if(msg.getMsgType() == MsgEntity.MsgType.check){
			holder.contentText.setText(msg.getContent());
			holder.nameText.setText("好友申请");
			holder.headImageView.setImageResource(R.drawable.chat_type_friend_request);
		}else if (msg.getMsgType() == MsgEntity.MsgType.groupchat) {  //群聊
			holder.headImageView.setImageResource(R.drawable.group_default);
			// The preview joins nickname and text with a colon, e.g. "Wang" and "hello" give
			// "Wang:hello"; the title comes from getUserName.
			String contentText = msg.getNickname() + ":" + msg.getContent();
			holder.contentText.setText(contentText);
			holder.nameText.setText(msg.getUserName());
		} else if(msg.getMsgType() == MsgEntity.MsgType.chat){	//单聊
			holder.nameText.setText(msg.getUserName());
			// For ids accepted by isShowPashId the content is parsed as JSON and only its
			// "content" field is shown, e.g. {"content":"hi"} shows hi. A parse error or a missing
			// field falls back to the raw text.
			if(JudgeConstancUtils.isShowPashId(userid)){
				try {
					JSONObject jsonObject = new JSONObject(msg.getContent());
					holder.contentText.setText(jsonObject.getString("content"));
				} catch (JSONException e) {
					holder.contentText.setText(msg.getContent());
					e.printStackTrace();
				}
			}else{
				holder.contentText.setText(msg.getContent());
			}
			// The fixed ids are matched in order, each to its own drawable, and the first match
			// wins.
			if(userid.equals("40001001@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_notice);
			} else if(userid.equals("40001002@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_work);
			} else if(userid.equals("40001003@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_mark);
			} else if(userid.equals("40001004@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_attance);
			} else if(userid.equals("40001005@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_performance);
			} else if(userid.equals("40001006@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_comment);
			} else if(userid.equals("40001007@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_vote);
			} else if(userid.equals("40001008@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_feedback);
			} else if(userid.equals("40001009@127.0.0.1") || userid.equals("40001010@127.0.0.1")){
				// 这两个频道不设置头像
			} else if(userid.equals("40004040@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_sys_message);
			} else if(userid.equals("40001012@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_gift);
			} else if(userid.equals("40001011@127.0.0.1")){
				holder.headImageView.setImageResource(R.drawable.chat_type_feature);
			}else {
				// Any other id loads a remote avatar whose URL is built from the id after
				// getUserIdForUser converts it.
				imageLoader.displayImage(ImageUrlUtils.getNewUrl(context, JudgeConstancUtils.getUserIdForUser(userid)), holder.headImageView);
			}
			
		}
		// DateUtils turns getDate into a date string and then into the display form; this runs for
		// every type, including types none of the branches above handle.
		holder.dateText.setText(DateUtils.formatDate(DateUtils.longTimeToString(msg.getDate())));
		// Zero hides the badge; any other count, e.g. 3, is shown as the text "3".
		if(msg.getBadgeCount() == 0){
			holder.badgeView.hide();
		}else{
			holder.badgeView.setText("" + msg.getBadgeCount());
			holder.badgeView.show();
		}
		return view;
	}
	
	class ViewHolder{
		CircleImageView headImageView;//头像
		TextView nameText;//姓名
		TextView dateText;//时间
		TextView contentText;//内容
		BadgeView badgeView;
	}
	
}
