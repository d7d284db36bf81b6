/*
 * Shows the current user's chat groups from the local database in a list sorted by
 * GroupsComparator. The list is reloaded in place on every onResume, and again one second after a
 * room destroyed-or-deleted broadcast arrives. The receiver for that broadcast is registered in
 * onCreate and unregistered in onDestroy. Tapping a row opens ChatWindowActivity in group-chat
 * mode, and only teachers get the create-group button.
 */
package com.dalvedor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.adapter.GroupsAdapter;
import com.dalvedor.chat.entity.ChatGroup;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.GroupsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class DouXinGroupActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener{
	
	private ListView groupListView;
	/**
	 * Backing list shared with groupAdapter; it is always refilled in place with clear and addAll,
	 * so the adapter keeps the same reference and notifyDataSetChanged shows the new contents.
	 */
	private List<ChatGroup> listGroups;
	private GroupsAdapter groupAdapter;
	private GroupDestoryOrDeleteReceiver gbReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douxin_group);
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole life, including while it is in the background.
		gbReceiver = new GroupDestoryOrDeleteReceiver();
		IntentFilter gbfilter = new IntentFilter("com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED");
		this.registerReceiver(gbReceiver, gbfilter);
		initActionbar();
		
		groupListView = (ListView)findViewById(R.id.groupListview);
		
		// Starts empty; the first fill happens in onResume, which runs after onCreate.
		listGroups = new ArrayList<ChatGroup>();
		Collections.sort(listGroups, new GroupsComparator());
		groupAdapter = new GroupsAdapter(this, listGroups);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		listGroups.clear();
		// Re-querying on each resume means a group made in CreateGroupActivity shows up when the
		// user comes back here.
		listGroups.addAll(DBManager.getInstance(this).queryGroups(app.getUser_2().getUserid()));
		Collections.sort(listGroups, new GroupsComparator());
		groupAdapter.notifyDataSetChanged();
	}
	
	private void initActionbar() {
		navTitleText.setText("群组");
		navRightBtn.setImageResource(R.drawable.add_group_selector);
		navRightBtn.setVisibility(View.VISIBLE);
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		// Non-teachers get the right button hidden, so only teachers can reach CreateGroupActivity
		// from here.
		if(app.isTeacher()){
			navRightBtn.setVisibility(View.VISIBLE);
			navRightBtn.setOnClickListener(new View.OnClickListener() {// 点击创建组
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DouXinGroupActivity.this, CreateGroupActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
				}
			});
		}else{
			navRightBtn.setVisibility(View.GONE);
		}
	}

	class GroupDestoryOrDeleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Handler handler = new Handler();
			// The reload is deferred by 1000 ms instead of running inside onReceive; it repeats
			// the same query, sort and notify steps as onResume.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listGroups.clear();
					listGroups.addAll(DBManager.getInstance(DouXinGroupActivity.this).queryGroups(app.getUser_2().getUserid()));
					Collections.sort(listGroups, new GroupsComparator());
					groupAdapter.notifyDataSetChanged();
				}
			}, 1000);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// The position indexes listGroups directly, which works because the adapter was built over
		// this same list.
		ChatGroup group = listGroups.get(position);
		Intent intent = new Intent(this, ChatWindowActivity.class);
		intent.putExtra("User", group.getGroupID());
		intent.putExtra("Username", group.getGroupName());
		// The chat type is passed as the string form of Smack's groupchat message type, with the
		// group ID and name as the other two extras.
		intent.putExtra("chattype", String.valueOf(Message.Type.groupchat));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(gbReceiver);
	}

}
