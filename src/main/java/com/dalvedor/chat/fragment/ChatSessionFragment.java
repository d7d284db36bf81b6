/*
 * Shows the list of recent conversations, one row per contact or service account, and keeps it
 * current from the database and from broadcasts. The fragment's lifecycle methods, both item
 * handlers and the inner receiver all change listMessages, and ChatSessionAdapter renders that
 * same list, so most changes end with a sort by MsgEntityComparator and notifyDataSetChanged.
 * onActivityCreated builds the adapter and registers the receiver, onResume reloads the latest
 * message per conversation from DBManager, and onDestroyView unregisters the receiver. A tap opens
 * a screen chosen by the row's user ID or message type, and a long press offers to delete the
 * conversation.
 */
package com.dalvedor.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.dalvedor.chat.activity.BindingAccountMessageActivity;
import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.activity.FriendRequestActivity;
import com.dalvedor.chat.adapter.ChatSessionAdapter;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.entity.MsgEntity.MsgType;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AttenActivity;
import com.dalvedor.fspackage.activity.JXBServiceActivity;
import com.dalvedor.fspackage.activity.NWorkActivity;
import com.dalvedor.fspackage.activity.NewFeatureActivity;
import com.dalvedor.fspackage.activity.NoticActivity;
import com.dalvedor.fspackage.activity.ReceiveGiftActivity;
import com.dalvedor.fspackage.activity.StudentCommentActivity;
import com.dalvedor.fspackage.activity.StudentPerfActivity;
import com.dalvedor.fspackage.activity.StudentScoreActivity;
import com.dalvedor.fspackage.activity.SystemMsgActivity;
import com.dalvedor.fspackage.activity.TimeTableActivity;
import com.dalvedor.fspackage.activity.VoteActivity;
import com.dalvedor.fspackage.activity.WageActivity;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.MsgEntityComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSessionFragment extends ChatBaseFragment implements OnItemClickListener,
		OnItemLongClickListener {
	private static final String TAG = ChatSessionFragment.class.getName();
	/**
	 * Holds the latest message of each conversation. onResume, the click handlers and
	 * MessageReciver change it in place, and the adapter renders this same list object.
	 */
	private List<MsgEntity> listMessages;
	private ListView msgListView;
	private ChatSessionAdapter listAdapter;
	
	/**
	 * Registered on the host activity in onActivityCreated and unregistered in onDestroyView; the
	 * null check there covers a view destroyed before registration.
	 */
	private MessageReciver msgReciver;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_chat_session,container,false);
		return rootView;
		
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ZBLog.e(TAG, "onActivityCreated");
		listMessages = new ArrayList<MsgEntity>();
		String user = app.getUser_2().getUserid();
		if (user != null) {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				//判断是否与服务器连接
				if (app.xmppapiManager().isConnect()) {
					//如果连接上服务器，就直接取得id（UserInfoBean的id）
					user = app.getUser_2().getUserid();
				}
			}
			//取得最后一条消息的数据
			List<MsgEntity> tmpEntities = DBManager.getInstance(this.getActivity()).queryLastestMessage(user);
			// queryLastestMessage gives the stored summary rows, and contains, which relies on
			// MsgEntity.equals, drops repeats before they are added.
			if (!tmpEntities.isEmpty()) {
				for (MsgEntity msgEntity : tmpEntities) {
					if (!listMessages.contains(msgEntity)) {
						listMessages.add(msgEntity);
					}
				}
			}
		}
		//排序
		Collections.sort(listMessages, new MsgEntityComparator());
		registerReceiver();
		


		msgListView = (ListView) rootView.findViewById(R.id.messageList);
		// The adapter is bound to whatever list listMessages refers to at this point; onResume
		// later clears and refills that same list.
		listAdapter = new ChatSessionAdapter(getActivity(), listMessages);
		msgListView.setAdapter(listAdapter);
		// ListView shows this view instead of rows whenever the adapter reports zero items.
		msgListView.setEmptyView(rootView.findViewById(android.R.id.empty));
		msgListView.setOnItemClickListener(this);
		msgListView.setOnItemLongClickListener(this);
	}
	
	/**
	 * @Title: registerReceiver
	 * @Description: 注册消息的广播接收器
	 */
	private void registerReceiver(){
		// Listens for an incoming message and for a change in the stored last-message info. The
		// receiver is registered without a Handler, so onReceive runs on the main thread and may
		// touch the list and adapter directly.
		msgReciver = new MessageReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvedor.fspackage.RECIVER_MESSAGE");
		filter.addAction("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
		filter.addAction("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
		this.getActivity().registerReceiver(msgReciver, filter);
		listMessages = new ArrayList<MsgEntity>();
	}

	@Override
	public void onResume() {
		super.onResume();
		ZBLog.e(TAG, "onResume");
		// The list is rebuilt from the database on every resume, so rows and badge counts match
		// what is stored after other screens have run. The list object is kept, so the adapter
		// sees the new contents.
		listMessages.clear();
		if (app.getUser_2().getUserid() != null) {
			List<MsgEntity> tmpEntities = DBManager.getInstance(this.getActivity()).queryLastestMessage(app.getUser_2().getUserid());
			if (!tmpEntities.isEmpty()) {
				for (MsgEntity msgEntity : tmpEntities) {
					ZBLog.e(TAG,msgEntity.getBadgeCount()+"有没有刷新");
					if (!listMessages.contains(msgEntity)) {
						listMessages.add(msgEntity);
					}
				}
			}
		}
		Collections.sort(listMessages, new MsgEntityComparator());
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listMessages directly; this matches the rows because the adapter draws
		// the same sorted list.
		MsgEntity msg = listMessages.get(position);
		Intent intent = null;
		String userid = msg.getUserID();
		
		// Fixed service-account IDs are matched first, each opening its own activity; only IDs not
		// listed here fall through to the message-type checks.
		if (userid.equals("40001001@127.0.0.1")) 
		{
			try {
				intent = new Intent(getActivity(), NoticActivity.class);
				// The notice row's content is parsed as JSON, and only its id field is forwarded.
				intent.putExtra("pushNoticId", new JSONObject(msg.getContent()).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		else if (userid.equals("40001002@127.0.0.1")) {
			intent = new Intent(getActivity(), NWorkActivity.class);
		} 
		else if (userid.equals("40001003@127.0.0.1")) {
			intent = new Intent(getActivity(), StudentScoreActivity.class);
		} 
		else if (userid.equals("40001004@127.0.0.1")) {
			intent = new Intent(getActivity(), AttenActivity.class);
		} 
		else if (userid.equals("40001005@127.0.0.1")) {
			intent = new Intent(getActivity(), StudentPerfActivity.class);
		} 
		else if (userid.equals("40001006@127.0.0.1")) {
			intent = new Intent(getActivity(), StudentCommentActivity.class);
		} 
		else if (userid.equals("40001007@127.0.0.1")) {
			intent = new Intent(getActivity(), VoteActivity.class);
		} 
		else if (userid.equals("40001009@127.0.0.1")) {
			intent = new Intent(getActivity(), TimeTableActivity.class);
		} 
		else if (userid.equals("40001010@127.0.0.1")) {
			intent = new Intent(getActivity(), WageActivity.class);
		} 
		else if (userid.equals("40004040@127.0.0.1")) {
			intent = new Intent(getActivity(), SystemMsgActivity.class);
		} 
		else if(userid.equals("40001008@127.0.0.1")){
			intent = new Intent(getActivity(),JXBServiceActivity.class);
		}
		else if(userid.equals("40001012@127.0.0.1")){
			intent = new Intent(getActivity(),ReceiveGiftActivity.class);
		}
		else if(userid.equals("40001011@127.0.0.1")){
			intent = new Intent(getActivity(),NewFeatureActivity.class);
		}
		else if(userid.equals("40004041@127.0.0.1")){
			intent = new Intent(getActivity(),BindingAccountMessageActivity.class);
		}
		else if (msg.getMsgType() == MsgType.check) {
			DBManager.getInstance(getActivity()).updateBadgeCount(app.getUser_2().getUserid(), "friend_apply_meg_id");
			intent = new Intent(getActivity(), FriendRequestActivity.class);
			intent.putParcelableArrayListExtra("Info", msg.getMsgEntities());
		} else {
			// Any other row is a conversation. The chat window gets the peer ID, the message type
			// as its enum name and the display name.
			intent = new Intent(getActivity(), ChatWindowActivity.class);
			intent.putExtra("User", msg.getUserID());
			intent.putExtra("chattype", String.valueOf(msg.getMsgType()));
			intent.putExtra("Username", msg.getUserName());
		}
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		listAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(msgReciver!=null){
			this.getActivity().unregisterReceiver(msgReciver);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MsgEntity msgEntity = listMessages.get(position);
		// Kept final so the dialog callback, which runs later, can read them.
		final String entityId = msgEntity.getUserID();
		msgEntity.getMsgType();
		final String entityName = msgEntity.getUserName();
		
		
		// 显示弹出菜单
		String[] names= new String[]{"删除","取消"};
		
		DialogManager.showDialog(this.getActivity(), "删除-" + entityName+"-会话",names, new DialogItemOnClicked() {
			@Override
			public void itemOnClicked(int pos) {
				if(pos==0){
					// Deletes the conversation's summary row and then its messages for the current
					// user. It then removes the first in-memory row with that user ID; the break
					// stops iteration right after the list was changed.
					DBManager.getInstance(getActivity()).deleteLastestMessage(app.getUser_2().getUserid(), entityId);
					DBManager.getInstance(getActivity()).deleteMsgByReciver(app.getUser_2().getUserid(), entityId);
					for (int i = 0; i < listMessages.size(); i++) {
						MsgEntity entity = listMessages.get(i);
						if (entity.getUserID().equals(entityId) ) {
							listMessages.remove(entity);
							break;
						}
					}
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		return true;
	}
	
	/**
	 * Handles both registered actions and ends each delivery with a sort and an adapter refresh.
	 */
	class MessageReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// LASTMESSAGE_INFO_CHANGE replaces the whole list with the database's current summary.
			// Any other action is treated as one new message, carried as a ChatEntity under the
			// Msg extra.
			if(intent.getAction().equals("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE")){
				ZBLog.e(TAG, "接收到LASTMESSAGE_INFO_CHANGE广播____________________");
				if (app.getUser_2().getUserid() != null) {
					List<MsgEntity> tmpEntities = DBManager.getInstance(ChatSessionFragment.this.getActivity()).queryLastestMessage(app.getUser_2().getUserid());
					listMessages.clear();
					listMessages.addAll(tmpEntities);
				}
			}else{
				if(listMessages==null)
					listMessages = new ArrayList<MsgEntity>();
				ChatEntity msg = (ChatEntity) intent.getExtras().get("Msg");
				MsgEntity mEntity = new MsgEntity();
				mEntity.setBadgeCount(msg.getUnReadCount());
				mEntity.setContent(msg.getMessage());
				mEntity.setDate(msg.getDate());
				mEntity.setMsgType(msg.getMsgType());
				mEntity.setUserID(msg.getUser());
				mEntity.setUserName(msg.getUserName());
				//增加临时会话聊天人昵称
				mEntity.setNickname(msg.getNickname());
				
				// Friend requests are merged into a single row of type check with user ID check,
				// rather than one row per sender.
				if(msg.getMsgType() ==MsgType.check){

					MsgEntity checkEntity = null;
					for (MsgEntity entity : listMessages) {
						if(entity.getMsgType() ==MsgType.check){
							checkEntity = entity;
							break;
						}
					}
					
					// The first request creates the row with badge 1 and that request's text. Each
					// later request raises the badge; a second one makes it 2, which is above 1,
					// so the text becomes the newest sender's name plus a summary phrase. Every
					// request is appended to the row's list, which onItemClick forwards.
					if(checkEntity==null){
						checkEntity = new MsgEntity();
						checkEntity.setBadgeCount(1);
						checkEntity.setContent(mEntity.getContent());
						checkEntity.setDate(msg.getDate());
						checkEntity.setMsgType(MsgType.check);
						checkEntity.setUserID("check");
						checkEntity.setUserName(msg.getUserName());
						ArrayList<MsgEntity> mEntities = new ArrayList<MsgEntity>();
						mEntities.add(mEntity);
						checkEntity.setMsgEntities(mEntities);
						
						listMessages.add(checkEntity);
					}else{
						checkEntity.setBadgeCount(checkEntity.getBadgeCount()+1);
						if(checkEntity.getBadgeCount()>1){
							checkEntity.setContent(mEntity.getUserName()+"等人申请加你为好友");
						}
						
						checkEntity.getMsgEntities().add(mEntity);
					}
					
				}else{
					// contains depends on MsgEntity.equals. On a match, the loop finds the row by
					// user ID, updates its preview and adds one unread while keeping the same row
					// object. Otherwise the new entity becomes a row with the badge count carried
					// by the message.
					if (listMessages.contains(mEntity)) {
						for (MsgEntity m : listMessages) {
							if (m.getUserID().equals(msg.getUser())) {
								m.setDate(msg.getDate());
								m.setMsgType(msg.getMsgType());
								m.setContent(msg.getMessage());
								//增加临时会话聊天人昵称
								m.setNickname(msg.getNickname());
								m.setBadgeCount(m.getBadgeCount()+1);
								break;
							}
						}
					} else {
						listMessages.add(mEntity);
					}					
				}
				
			}
			
			//排序
			Collections.sort(listMessages, new MsgEntityComparator());
			listAdapter.notifyDataSetChanged();
		}
		
	}

}
