/*
 * Lists one group's members from the local database, sorted with the pinyin comparator, and opens
 * a one-to-one chat when a member is tapped. Tapping the current user shows a toast instead. The
 * "room" extra is required.
 */
package com.dalvedor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvedor.chat.adapter.GroupMemberDetalisAdapter;
import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.customui.SelectPicPopupWindow;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.GroupMemberPinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMemberDetalisActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private List<GroupMember> memberList;
	private GroupMemberDetalisAdapter adapter;
	private String room;
	private SelectPicPopupWindow menuWindow;
	private String currName;
	private String currUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_detalis);
		initActionBar();
		// getExtras returns null without extras, so the caller must supply "room".
		room = getIntent().getExtras().getString("room"); 
		memberList = new ArrayList<GroupMember>();
		List<GroupMember> tmpGM = DBManager.getInstance(this).queryGroupMembers(app.getUser_2().getUserid(),room);
		memberList.addAll(tmpGM);
		// Sorting before the adapter is built keeps list positions equal to memberList indexes,
		// which onItemClick relies on.
		Collections.sort(memberList, new GroupMemberPinyinComparator());
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GroupMemberDetalisAdapter(this, memberList, super.imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initActionBar() {
		navTitleText.setText("群成员");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GroupMemberDetalisActivity.this.finish();
				GroupMemberDetalisActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,				long id) {
		//点击成员进入单聊天界面 
		GroupMember mb = memberList.get(position);
		currUser = mb.getMemberID();
		String myuser = app.getUser_2().getUserid();
		// Member IDs must contain '@'; the part before it is compared with the logged-in user ID
		// to block chatting with oneself.
		String shoatCurruser = currUser.substring(0, currUser.indexOf("@"));
		if(myuser.equals(shoatCurruser)){
			Toast.makeText(this, "不能对自己会话", Toast.LENGTH_SHORT).show();
		}else{
			currName = mb.getMemberName();
			Intent intent = new Intent(this, ChatWindowActivity.class);  
			intent.putExtra("User", currUser);
			// The chat type is passed as the string form of the enum constant.
			intent.putExtra("chattype",String.valueOf(MsgEntity.MsgType.chat));
			intent.putExtra("Username", currName);
			startActivity(intent);
			// Finishing here means that back from the chat skips this list.
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
