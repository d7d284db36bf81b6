/*
 * Shows the current user's friend list and keeps it in step with the local database and the Smack
 * XMPP roster. loadRoster is the central path: it reads friends from DBManager. If none are
 * stored, it fetches the roster on a background thread and hands the result to mHander; otherwise
 * it prunes the stored friends in place using getWaitVerifyState. Both paths end with a fresh
 * ContactsExListAdapter over listFriends. A tap opens a chat window, a long press offers to delete
 * a friend, and UpdateRosterReciver reloads the list on friend-data, roster-request or login
 * broadcasts.
 */
package com.dalvedor.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.adapter.ContactsExListAdapter;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.entity.MsgEntity.MsgType;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket.ItemStatus;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;

public class ContactsFragment extends ChatBaseFragment implements
		OnItemClickListener,OnItemLongClickListener {
	private static final String TAG = "ContactsFragment";
	private Activity mContext;
	private List<Friends> listFriends;
	private ContactsExListAdapter adapter;
	private ListView contactsList;
	
	private UpdateRosterReciver urReciver;
	private View rootView;
	private PopupWindow pop;
	
	/**
	 * Created without an explicit Looper, so it posts to the looper of the thread that constructs
	 * the fragment. loadRoster's worker thread uses it to return results: message what 1 carries a
	 * List of Friends that replaces listFriends and the adapter.
	 */
	private Handler mHander = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1)
			{
				listFriends = (List<Friends>) msg.obj;
				adapter = new ContactsExListAdapter(getActivity(),
						app.xmppapiManager(), listFriends);
				contactsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_friends, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactsList = (ListView)rootView.findViewById(R.id.contactsList);
		
		
		listFriends = new ArrayList<Friends>();
		// Starts with an empty list so the ListView has an adapter before loadRoster replaces it.
		adapter = new ContactsExListAdapter(getActivity(),app.xmppapiManager(), listFriends);
		//没有数据时显示
		contactsList.setEmptyView(rootView.findViewById(android.R.id.empty));
		//设置适配器
		contactsList.setAdapter(adapter);
		//更新数据
		loadRoster();
		//注册listener
		contactsList.setOnItemClickListener(this);
		contactsList.setOnItemLongClickListener(this);
		
		// Registered after the first loadRoster, so broadcasts sent during that first load do not
		// reach it; onDestroyView unregisters it.
		urReciver =  new UpdateRosterReciver();
		IntentFilter filter = new IntentFilter("com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
		filter.addAction("com.dalvedor.fspackage.FRIENDS_INFO_CHANGE");
		filter.addAction("com.dalvedor.fspackage.LOGIN_SUCCESS");
		getActivity().registerReceiver(urReciver, filter);
	}

	//销毁广播接收器
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.getActivity().unregisterReceiver(urReciver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listFriends directly; each adapter here is built over the current
		// listFriends, so rows and list stay aligned.
		Friends friends = listFriends.get(position);
		//跳转到聊天窗口
		Intent intent = new Intent(getActivity(), ChatWindowActivity.class);
		intent.putExtra("User", friends.getUser());
		intent.putExtra("chattype", String.valueOf(MsgType.chat));
		intent.putExtra("Username", friends.getName());
		//跳转到聊天界面
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		
		final Friends friends = listFriends.get(position);
		String name = friends.getName();
		
		// 显示弹出菜单
		String[] names = new String[] { "删除", "取消" };
		DialogManager.showDialog(getActivity(), "删除-" + name, names,
			new DialogItemOnClicked() {
				@Override
				public void itemOnClicked(int pos) {
					if (pos == 0) {
						// Removal needs a live connection. When offline, a toast is shown and
						// nothing changes locally.
						if (!app.xmppapiManager().isConnect()) {
							Toast.makeText(getActivity(), "未连接到服务器，请连接后再试", Toast.LENGTH_LONG).show();
							return;
						}
						// 删除好友
						app.xmppapiManager().removeRosterItem(friends.getUser());
						//更新列表
						loadRoster();
					}
				}
		});
		
		return true;
	}

	/**
	 * @Title: loadRoster
	 * @Description: 更新列表数据
	 */
	private void loadRoster() {
		//如果列表存在，就清除里面数据
		if (listFriends != null && listFriends.size() > 0) {
			listFriends.clear();
		}
		//从DB中获得数据，listFrients中加入数据
		if (app.getUser_2().getUserid() != null) {
			listFriends = DBManager.getInstance(getActivity()).queryFriendByUser(
					app.getUser_2().getUserid());
		}
		ZBLog.e("好友数量", "现在有好友个数为："+listFriends.size());
		//如果数据库没有好友数据，就去服务器请求，否则，就调用DB的数据显示
		if (listFriends.size() == 0) {
			
			// Empty local data starts a roster fetch on a new thread. Until mHander delivers the
			// result, the adapter set at the end of this method shows the empty list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					//从服务器获得好友列表
					List<RosterEntry> listGroups = new ArrayList<RosterEntry>();
					List<Friends> fetched = new ArrayList<Friends>();
					app.xmppapiManager().group(listGroups);
					if(listGroups.size()!=0){
						for (RosterEntry entry : listGroups) {
							ZBLog.e(TAG, "第一次看到自己的好友user = "+entry.getUser());
							String myuser = app.getUser_2().getUserid();
							String friendUser = entry.getUser();
							// Only the part before @ is compared with the current user ID, so the
							// user's own roster entry is skipped; for example, alice@host becomes
							// alice.
							if(friendUser.contains("@")){
								friendUser = friendUser.substring(0,friendUser.indexOf("@"));
							}
							if(!myuser.equals(friendUser)){
								// An entry with no status and subscription type none is deleted
								// from the database instead of being listed.
								if(entry.getStatus()==null && entry.getType() == ItemType.none){
									DBManager.getInstance(getActivity()).deleteFriendByUser(myuser, friendUser);
								}else{
									int contact;
									// contact 0 marks a pending subscription and 1 marks anything
									// else. Each kept entry is passed to addUser with the fixed
									// group name and collected for display.
									if (entry.getStatus() == ItemStatus.SUBSCRIPTION_PENDING) {
										contact = 0;
									} else
										contact = 1;
									String frienduser = entry.getUser();
									String username = entry.getName();
									Friends friends = new Friends(username, contact,frienduser);
									app.xmppapiManager().addUser(frienduser, username, "我的好友", contact);
									fetched.add(friends);
								}
								
							}
						}
					}
					// Results go back to mHander as message 1 after a 500 ms delay, even when
					// fetched is empty.
					mHander.sendMessageDelayed(mHander.obtainMessage(1, fetched), 500);
				}
			}).start();
			
		} else {
			// Stored friends whose contact is 0 or 1 are checked with getWaitVerifyState and
			// removed when it returns 2; other contact values are kept unchecked. For [a, b] where
			// a returns 2, a is removed at i 0, i drops to -1, and the increment re-checks index
			// 0, which is now b.
			for (int i = 0; i < listFriends.size(); i++) 
			{
				Friends friends = listFriends.get(i);
				if (friends.getContact() == 0) {
					int contact = app.xmppapiManager().getWaitVerifyState(
							friends.getUser());
					if (contact == 2) {
						listFriends.remove(friends);
						// stay on the same index after removal
						i--;
					}
				} else if (friends.getContact() == 1) {
					int contact = app.xmppapiManager().getWaitVerifyState(
							friends.getUser());
					if (contact == 2) {
						listFriends.remove(friends);
						// stay on the same index after removal
						i--;
					}
				}
			}
		}
		
		// Rebuilt on every call so the adapter points at the list object listFriends now holds,
		// because the database query returns a new list.
		adapter = new ContactsExListAdapter(getActivity(),app.xmppapiManager(), listFriends);
		contactsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	class UpdateRosterReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// FRIENDS_INFO_CHANGE only re-reads the database, skipping both the roster fetch and
			// the pruning. The login and roster-request actions go through the full loadRoster.
			if(intent.getAction().equals("com.dalvedor.fspackage.FRIENDS_INFO_CHANGE")){
				listFriends = DBManager.getInstance(context).queryFriendByUser(app.getUser_2().getUserid());
				adapter = new ContactsExListAdapter(getActivity(),app.xmppapiManager(), listFriends);
				contactsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else
			    loadRoster();
			
		}
		
	}
}
