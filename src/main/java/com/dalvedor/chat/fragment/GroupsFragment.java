/*
 * Shows the user's friend list under a search header and sends taps to the chat, group,
 * address-book and service screens. intiListView builds the adapter over the shared listFriends
 * list, registers a broadcast receiver and calls loadRoster. loadRoster refills that same list in
 * place, from the local database or, when the database has no friends, from the XMPP roster. Four
 * broadcast actions and a confirmed long-press delete each reload the list through loadRoster. The
 * receiver is registered on the activity and removed in onDestroyView.
 */
package com.dalvedor.chat.fragment;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.activity.DouXinGroupActivity;
import com.dalvedor.chat.activity.StudentAddressBookActivity;
import com.dalvedor.chat.adapter.DXContactsAdapter;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.JXBServiceActivity;
import com.dalvedor.fspackage.activity.SearchActivity;
import com.dalvedor.fspackage.activity.TeacherAddressBookActivity;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.FriendsPinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;

public class GroupsFragment extends ChatBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
																AdapterView.OnItemLongClickListener {
	
	 private static final String TAG = "GroupsFragment";

	/**
	 * Kept from onCreateView because intiListView looks up the ListView inside it later.
	 */
	private View rootView;
	private UpdateRosterReciver urReciver;
	private DXContactsAdapter adapter;
	private ListView listView; // 联系人列表对象
	/**
	 * The adapter holds this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Friends> listFriends; // 所有联系人的数组
	private Button search_bto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ZBLog.e("", "---------------------------------------");
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_groups, container, false); // 填充或分配布局
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because it needs both getActivity() and the
		// rootView built there.
		intiListView();
	}

	private void intiListView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_search_layout, null);
		search_bto = (Button) headerView.findViewById(R.id.search_bto);
		listView = (ListView) rootView.findViewById(R.id.dxContactListview);
		// The header takes list position 0, so every position in the click handlers counts it.
		listView.addHeaderView(headerView, null, true);
		listFriends = new ArrayList<Friends>();
		adapter = new DXContactsAdapter(getActivity(), listFriends);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// 好友列表变化的广播接收器
		urReciver = new UpdateRosterReciver();
		IntentFilter filter = new IntentFilter("com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
		filter.addAction("com.dalvedor.fspackage.FRIENDS_INFO_CHANGE");
		filter.addAction("com.dalvedor.fspackage.LOGIN_SUCCESS");
		filter.addAction("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS");
		// Registered on the activity, which is why onDestroyView unregisters it through
		// getActivity().
		getActivity().registerReceiver(urReciver, filter);
		loadRoster();
		search_bto.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(position==1)//斗信群---直接打开不需要加载
		{
			Intent intent = new Intent(getActivity(), DouXinGroupActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if(position==2)//通信录---点进去
		{
			if(app.isTeacher())
			{
				Intent intent = new Intent(getActivity(),TeacherAddressBookActivity.class);// 老师用的通信录
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else
			{
				Intent intent = new Intent(getActivity(),StudentAddressBookActivity.class);// 学生用的通信录
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		else if(position==4)//家校服务---点进去
		{
			Intent intent = new Intent(getActivity(),JXBServiceActivity.class);// 家校服务
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if(position>4)//具体的好友----点进去Chat
		{
			// Position is shifted by 4 before indexing the adapter's list; for example, position 5
			// reads index 1.
			Friends friends = (Friends) adapter.getListfriend().get(position-4);
			Intent intent = new Intent(getActivity(),ChatWindowActivity.class);
			intent.putExtra("User", friends.getUser());
			intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
			intent.putExtra("Username", friends.getName());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}


	// 好友列表加载
	private void loadRoster() {
		// Clearing keeps the same list object that the adapter already holds.
		if (listFriends != null&&listFriends.size()>0) {
			listFriends.clear();
		}

		// With no user id the database is skipped, so the list stays empty and the roster path
		// below runs.
		if (app.getUser_2().getUserid() != null) {
			List<Friends> tmpArray = DBManager.getInstance(getActivity()).queryFriendByUser(app.getUser_2().getUserid());
			listFriends.addAll(tmpArray);
		}
	
		ZBLog.e("好友数量","现在有好友个数为："+listFriends.size());
		
		if (listFriends.size() == 0) { // 数据库中没有好友时，从服务器名册中创建好友
			// 投递到消息队列中加载
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					List<RosterEntry> listGroups = new ArrayList<RosterEntry>();
					// group fills the list passed in with the server roster entries.
					app.xmppapiManager().group(listGroups);

					if (listGroups.size() != 0) {
						for (RosterEntry entery : listGroups) {
							String myuser = app.getUser_2().getUserid();
							String friendUser = entery.getUser();
							// Drops the domain part, for example "1001@host" becomes "1001", so it
							// can be compared with the user's own id.
							if (friendUser.contains("@")) {
								friendUser = friendUser.substring(0, friendUser.indexOf("@"));
							}
							
							if(!myuser.equals(friendUser))//不能是我自己
							{
								// 没有订阅关系的好友从数据库中删除
								if (entery.getStatus()==null && entery.getType()==RosterPacket.ItemType.none) {
									DBManager.getInstance(getActivity()).deleteFriendByUser(myuser,friendUser);
								} else {
									// A pending subscription gives contact 0, and any other status
									// gives 1.
									int contact = (entery.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) ? 0 : 1;

									String frienduser = entery.getUser();
									String username = entery.getName();

									Friends fts = new Friends(username, contact,frienduser);

									app.xmppapiManager().addUser(frienduser, username,"我的好友", contact);

									 listFriends.add(fts);
								}
							}
						}
						// Index 0 holds the service account, so only the entries after it are sorted.
						Collections.sort(listFriends.subList(1, listFriends.size()), new FriendsPinyinComparator());
					}
					// Changes made in this runnable reach the screen only when mHander receives
					// message 1, 500 ms later, and calls notifyDataSetChanged.
					mHander.sendEmptyMessageDelayed(1, 500);
				}
			});
		} else {
			for (int i = 0; i < listFriends.size(); i++) {
				Friends friends = listFriends.get(i); // 每个好友
				if (friends.getContact() == 0) { // 非好友状态
					int contact = app.xmppapiManager().getWaitVerifyState(friends.getUser());
					if (contact == 2) { // 等待验证状态为2时删去这个好友
						listFriends.remove(friends);
						// Stepping back makes the element that shifted into slot i get checked.
						// For example, after removing index 2, the old index 3 is the new index 2.
						i--;
					} else if (contact == 1) {
						friends.setContact(1); // 把好友状态改成双向后
					}

				} else if (friends.getContact() == 1) {
					int contact = app.xmppapiManager().getWaitVerifyState(friends.getUser());
					if (contact == 2) {
						listFriends.remove(friends);
						i--;
					}
				}
			}
		}

		// The service entry is inserted after sorting, so it always stays first.
		Collections.sort(listFriends, new FriendsPinyinComparator()); 
		listFriends.add(0, new Friends("家校平台客服", 1, "40001008@127.0.0.1"));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		ZBLog.e(TAG, "GroupsFragment       onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ZBLog.e(TAG, "GroupsFragment        onPause()");
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long arg3) {

		if (position>4) {
			// Uses the same position minus 4 mapping as onItemClick.
			final Friends friends = listFriends.get(position-4);
			String name = friends.getName();
			DialogManager.showDialog(getActivity(),
					"删除-" + name,
					new String[] { "删除", "取消" }, new DialogItemOnClicked() {

						@Override
						public void itemOnClicked(int pos) {
							// Option 0 is delete. Option 1 (cancel) does nothing.
							if (pos == 0) {
								// Without a connection, the roster item is left alone and only a
								// toast is shown.
								if (!app.xmppapiManager().isConnect()) {
									Toast.makeText(getActivity(), "未连接到服务器，请连接后再试",
											Toast.LENGTH_LONG).show();
								} else {
									app.xmppapiManager().removeRosterItem(friends.getUser());
									// Reloads from the database so the list reflects the removal.
									loadRoster();
								}
							}
						}
					});
		}
		
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	public void onClick(View v) {

		Intent intent = new Intent(getActivity(),SearchActivity.class);
		Bundle bundle = new Bundle();
		// SearchActivity receives a one-element list whose single element is the whole friend
		// list.
		ArrayList list = new ArrayList();
		list.add(listFriends);
		bundle.putParcelableArrayList("list", list);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 好友列表更新的广播接收器
	class UpdateRosterReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action in the filter leads to loadRoster.
			String action = intent.getAction();
			if (action.equals("com.dalvedor.fspackage.FRIENDS_INFO_CHANGE")) {

				loadRoster();
				adapter.notifyDataSetChanged();
			} else if (action.equals("com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST")) { // 如果有人请求了状态变更
				loadRoster();
			} else if (action.equals("com.dalvedor.fspackage.LOGIN_SUCCESS") || action.equals("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS")) { // 登录或切换账号成功
				loadRoster();
			}
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (urReciver != null)
			getActivity().unregisterReceiver(urReciver);
	}


}
