/*
 * Shows a group chat's members in a grid and lets the user change the group's notification setting
 * or leave the group. Members come first from the local database and are then replaced by a server
 * list that arrives as a LOAD_MEMBER_DONE broadcast. That broadcast rewrites the database rows,
 * sorts the list and appends placeholder cells for adding or removing members. Which placeholders
 * appear depends on whether the current user is the role-2 member. The notification setting goes
 * through ApnsPushManager callbacks, and leaving sends an XMPP IQ whose result comes back as
 * LEAVE_ROOM_HANDLER broadcasts to myReceiver.
 */
package com.dalvedor.chat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvedor.chat.adapter.GroupMemberAdapter;
import com.dalvedor.chat.entity.GroupMember;
import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.api.manager.ApnsPushManager;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GroupMemberPinyinComparator;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupDetalisActivity extends BaseSunshineActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DataParserComplete{
	private static final String TAG = "GroupDetalisActivity";
	private TextView groupname_text;
	private Button back_bto;
	private LoadMemberReciver lmReciver;
	private List<GroupMember> memberList;
	private GroupMemberAdapter adapter;
	private String room;
	private String groupName;
	private GridView gridview;
	/**
	 * Set true only in handlerAdminData when the role-2 member's bare ID matches the current user;
	 * it picks the leave dialog text and the role sent with the leave IQ.
	 */
	private boolean isAdmin = false;
	private LinearLayout msg_set_layout;
	private Dialog setDialog;
	/**
	 * Only "1" shows the notify text; "0" and the initial empty value both show the no-alert text.
	 */
	private String groupMsgStatus ="";
	private TextView group_msg_text;
	/**
	 * Sentinel member IDs that mark placeholder grid cells; onItemClick compares against these
	 * same literal values to tell them from real members.
	 */
	public static final String ADD_ID = "1111111";
	public static final String MINUS = "2222222";
	private Dialog backDialog;
	/**
	 * Stays true until the first onPause, so the progress bar is shown only on the first resume
	 * and not on later returns to this screen.
	 */
	private boolean isFirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		// The leave-room receivers are registered before the leave IQ can ever be sent, and
		// onDestroy unregisters myReceiver.
		RegisterBroadCastUtils.registerMyReceiver(this,"com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_WAITING",myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(this,"com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE",myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(this,"com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_ERROR",myReceiver);
		initActionBar();
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so callers must always supply the
		// room and groupName strings.
		room = bundle.getString("room"); 
		groupName = bundle.getString("groupName");
		memberList = new ArrayList<GroupMember>();
		// The cached members fill the grid at once, before any server refresh arrives.
		List<GroupMember> tmpGM = DBManager.getInstance(this).queryGroupMembers(app.getUser_2().getUserid(),room);
		memberList.addAll(tmpGM);
		gridview = (GridView) findViewById(R.id.memberListview);
		groupname_text = (TextView) findViewById(R.id.groupname_text);
		group_msg_text = (TextView) findViewById(R.id.group_msg_text);
		back_bto = (Button) findViewById(R.id.back_bto);
		msg_set_layout = (LinearLayout) findViewById(R.id.msg_set_layout);
		back_bto.setOnClickListener(this);
		adapter = new GroupMemberAdapter(this, memberList,super.imageLoader);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		lmReciver = new LoadMemberReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvedor.fspackage.LOAD_MEMBER_DONE");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// inside this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(lmReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(lmReciver , filter);
		}
		msg_set_layout.setOnClickListener(this);
		initGroupStatus();
	}

	private void initActionBar() {
		navTitleText.setText("群详情");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GroupDetalisActivity.this.finish();
				GroupDetalisActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}
	private void initGroupStatus(){
		// The reply goes to GroupMsgStatusImp rather than to this activity's own callbacks, so
		// loading the setting never dismisses a progress bar.
		ApnsPushManager.getGroupchatSetting(app.getUser_2().getUserid(), JudgeConstancUtils.getUserIdForUser(room), new GroupMsgStatusImp());
	}
	/**
	 * Stores the server value as a string and refreshes the label; on failure groupMsgStatus keeps
	 * its empty default, which displays as the no-alert text.
	 */
	public class GroupMsgStatusImp implements DataParserComplete{
		@Override
		public void parserCompleteSuccess(Object object) {
			groupMsgStatus = String.valueOf(object);
			setGroupMsgText();
		}

		@Override
		public void parserCompleteFail(int status) {
			
		}
		
	}
	public void setGroupMsgText(){
		if(groupMsgStatus.equals("1")){
			group_msg_text.setText("接收消息并提醒");
		}else {
			group_msg_text.setText("接收消息但不提醒");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// With no connection the user only gets a toast and the grid keeps the database copy
		// without placeholders.
		if(!app.xmppapiManager().isConnect()){
			Toast.makeText(this, "未连接到服务器，请连接后再试", Toast.LENGTH_LONG).show();
		}else{
			if(isFirst){
				LoadDialog.showPressbar(this);
			}
			// Requests the member list again on every resume; the result arrives as a
			// LOAD_MEMBER_DONE broadcast, and LoadMemberReciver dismisses the progress bar.
			app.xmppapiManager().getRoomMember(room);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		isFirst = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(lmReciver);
		unregisterReceiver(myReceiver);
	}
	/**
	 * Uses the first member with role 2. If none is found, no placeholders are added and back_bto
	 * keeps its layout state. Callers must refresh memberList before each call, because
	 * placeholders are appended every time.
	 */
	private void handlerAdminData(){
		GroupMember admin = null;
		for(int i = 0;i < memberList.size();i ++){
			GroupMember tempMember = memberList.get(i);
			if(tempMember.getRole() == 2){
				admin = tempMember;
				break;
			}
		}
		if(admin!=null){
			back_bto.setVisibility(View.VISIBLE);
			// Member IDs must contain '@'; otherwise indexOf gives -1 and substring throws.
			String adminId = admin.getMemberID().substring(0, admin.getMemberID().indexOf("@"));
			//置换最后一项为管理构
			if(memberList.size()>=10){
				Collections.swap(memberList, memberList.indexOf(admin), memberList.size()-1);
			}
			// The current user as admin gets both the add and delete cells; anyone else gets only
			// the add cell, and the button is relabelled for leaving.
			if(adminId.equals(app.getUser_2().getUserid())){
				isAdmin = true;
				GroupMember groupMember1 = new GroupMember();
				groupMember1.setMemberName("添加成员");
				groupMember1.setMemberID(ADD_ID);
				GroupMember groupMember2 = new GroupMember();
				groupMember2.setMemberName("删除成员");
				groupMember2.setMemberID(MINUS);
				memberList.add(groupMember1);
				memberList.add(groupMember2);
			}else{
				back_bto.setText("退出该群");
				GroupMember groupMember1 = new GroupMember();
				groupMember1.setMemberName("添加成员");
				groupMember1.setMemberID(ADD_ID);
				memberList.add(groupMember1);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,				long id) {
		//如果是管理构那么后面跟两项添加成员与删除成员暂定后两项
		if(memberList.size()>=12){
			position = position +(memberList.size()-12);
		}
		GroupMember tempMember = memberList.get(position);
		// Collects the bare IDs of every entry before the first add placeholder, which are the
		// real members because placeholders are appended after them. The next screen receives
		// these as selectId.
		if(tempMember.getMemberID().equals("1111111")){
			ArrayList<String> selectId = new ArrayList<String>();
			for(GroupMember groupMember:memberList){
				if(groupMember.getMemberID().equals("1111111")){
					break;
				}else{
					String userid = groupMember.getMemberID();
					userid = userid.substring(0, userid.indexOf("@"));
					selectId.add(userid);
				}
			}
			Intent intent = new Intent(this, ContinuAddGroupMemberActivity.class);  
			intent.putStringArrayListExtra("selectId", selectId);
			intent.putExtra("room", room);
			startActivity(intent); 
			GroupDetalisActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}else if(tempMember.getMemberID().equals("2222222")){
			Intent intent = new Intent(this,DeleteGroupMemberActivity.class);
			intent.putExtra("room", room);
			startActivity(intent); 
			GroupDetalisActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}else{
			// Any real member opens the member list screen for this room; the tapped member itself
			// is not passed.
			Intent intent = new Intent(this,GroupMemberDetalisActivity.class);
			intent.putExtra("room", room);
			startActivity(intent); 
			GroupDetalisActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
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
	/**
	 * For each server member it sets the group ID and writes a row through insertGroupMember,
	 * keyed by user, group and member ID. Then it swaps memberList for the server list, sorts it,
	 * updates the title count and re-adds the placeholders.
	 */
	class LoadMemberReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e("这里有没有","有啊");
			// The broadcast must carry a "member" parcelable list; a missing extra is null and the
			// loop would throw.
			ArrayList<GroupMember>memArrayList = intent.getParcelableArrayListExtra("member");
			for(GroupMember groupMember:memArrayList){
				groupMember.setGroupID(room);
				if(!memArrayList.contains(groupMember)){
					memberList.add(groupMember);
				}
				ContentValues values = new ContentValues();
				values.put("groupID", groupMember.getGroupID());
				values.put("mname", groupMember.getMemberName());
				values.put("membeID", groupMember.getMemberID());
				values.put("mimage", groupMember.getMemberImage());
				values.put("role", groupMember.getRole());
				DBManager.getInstance(GroupDetalisActivity.this).insertGroupMember(app.getUser_2().getUserid(), groupMember.getGroupID(), groupMember.getMemberID(), values);
			}
			// Clearing before handlerAdminData keeps placeholder cells from piling up across
			// repeated loads.
			memberList.clear();
			memberList.addAll(memArrayList);
			Collections.sort(memberList, new GroupMemberPinyinComparator());
			// The count is taken before placeholders are appended, so it counts only server
			// members.
			groupname_text.setText(groupName+"("+memberList.size()+")");
			handlerAdminData();
			LoadDialog.dissPressbar();
		}
	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_set_layout:
			// groupMsgStatus changes locally when a choice is made, but the label is redrawn only
			// in parserCompleteSuccess; on failure the label keeps its old text.
			setDialog = DialogManager.showCommonDialog(GroupDetalisActivity.this, "正确的群消息设置将更有利于你处理消息", "接收并提醒", "接收不提醒", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDialog.dismiss();
					groupMsgStatus = "1";
					setGroupMsgMentod("1");
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDialog.dismiss();
					setGroupMsgMentod("0");
					groupMsgStatus = "0";
				}
			});
			break;
		case R.id.back_bto:
			String hint = "";
			String text1 = "";
			if(isAdmin){
				hint = "删除退出群("+groupName+")系统将不会帮您保存记录";
				text1 = "退出并删除该群组";
			}else{
				hint = "退出群("+groupName+")系统将不会帮您保存记录";
				text1 = "退出群组";
			}
			// The role sent is "admin" or "members" depending on isAdmin. The outcome comes back
			// as a LEAVE_ROOM_HANDLER_DONE or _ERROR broadcast, and myReceiver dismisses the
			// progress bar.
			backDialog = DialogManager.showCommonDialog(GroupDetalisActivity.this, hint, text1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backDialog.dismiss();
					String role = "members";
    				if(isAdmin){
    					role = "admin";
    				}
    				LoadDialog.showPressbar(GroupDetalisActivity.this, "正在退出..");
					XMPPManager.getInstance().sendLeaveRoomIQ(app,room,app.getUser_2().getUserid(),role);
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * The progress bar shown here is dismissed by this activity's parserCompleteSuccess or
	 * parserCompleteFail, because this activity is passed as the callback.
	 */
	private void setGroupMsgMentod(String status){
       LoadDialog.showPressbar(this,"正在提交请求！");
       ApnsPushManager.postGroupchatSetting(app.getUser_2().getUserid(), status, JudgeConstancUtils.getUserIdForUser(room), this);
	}
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();	
		setGroupMsgText();
	}

	@Override
	public void parserCompleteFail(int status) {
		AppMsgUtils.showAlert(this, "设置失败,请稍后再试");
		LoadDialog.dissPressbar();
	}
	/**
	 * Handles only the DONE and ERROR actions; a WAITING broadcast matches neither branch and
	 * changes nothing.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			ZBLog.e(TAG, "接收到广播  action = "+action);
			if(action.equals("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE")){
				LoadDialog.dissPressbar();
				AppMsgUtils.showConfirm(GroupDetalisActivity.this, "退出群成功");
				// Deletes the group and its messages locally, keyed by the XMPP user, before the
				// screen closes.
				DBManager.getInstance(GroupDetalisActivity.this).deleteGroupsByGroupId(app.xmppapiManager().getUser(), room);
				DBManager.getInstance(GroupDetalisActivity.this).deleteMsgByReciver(app.xmppapiManager().getUser(), room);
				// Closing waits 1000 ms so the success confirmation is visible first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GroupDetalisActivity.this.finish();
						GroupDetalisActivity.this.overridePendingTransition(0, R.anim.push_right_out);
					}
				}, 1000);
			}else if(action.equals("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_ERROR")){
				LoadDialog.dissPressbar();
				AppMsgUtils.showAlert(GroupDetalisActivity.this, "退出群失败,请稍后再试!");
			}
		}
	};
}
