/*
 * Hosts the chat home screen: a tab strip over a fragment pager, plus a status bar that reports
 * network loss and chat-server connection state. The status bar views are shared by onResume, the
 * bar's click handler and myReceiver. myReceiver reacts to network-change, reconnect-result and
 * forced-logout broadcasts, and the code here may request a reconnect by broadcasting
 * RECONNECT_OPENFIRE. myReceiver lives from onCreate to onDestroy, while messageBeceiver is
 * registered in onResume and removed in onPause, so incoming-message popups show only while this
 * screen is in the foreground.
 */
package com.dalvedor.chat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvedor.chat.adapter.FramgentPagerAdapter;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;

public class ChatMainActivity extends BaseActivity implements View.OnClickListener{

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private FramgentPagerAdapter infoPagerAdapter;
	
	//Warning of status for users
	private LinearLayout network_layout;//status bar
	private TextView warningText;
	private ImageView warningImageView;
	private ProgressBar progressBar;//连接服务器 显示进度条
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        // Clears the notification posted under id 10234 when the screen opens; the forced-logout
        // path cancels the same id.
        notificationManager.cancel(10234);
		// One receiver handles all three actions and branches on the action string in onReceive.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.jspackage.NETWORKJUDGEBROADCAST", myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.CRUSH_DOWN_LINE",myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.RECONNECT_RESULT",myReceiver);
		setContentView(R.layout.activity_chat_main);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		network_layout = (LinearLayout) findViewById(R.id.network_layout);
		warningText = (TextView)findViewById(R.id.warningText);
		warningImageView = (ImageView)findViewById(R.id.warningRightView);
		progressBar = (ProgressBar) findViewById(R.id.reConnectProgress);
		
		network_layout.setOnClickListener(this);
		
		tabs.setTextSize(18);

		pager = (ViewPager) findViewById(R.id.pager);
		
		infoPagerAdapter = new FramgentPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(infoPagerAdapter);

		tabs.setViewPager(pager);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4ac90c")));
		getSupportActionBar().setIcon(R.drawable.chat_action_bar_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("即时消息");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with the unregister in onPause, so each resume and pause registers and removes
		// this receiver exactly once.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.RECIVER_MESSAGE", messageBeceiver);
		// Hides the bar when the network is up; the next check may show it again if the chat
		// server is not connected.
		if(NetworkUtils.isNetworkAvailable(ChatMainActivity.this)){
			network_layout.setVisibility(View.GONE);
		}
		if(NetworkUtils.isNetworkAvailable(ChatMainActivity.this) && !app.xmppapiManager().isConnect()){
			// While a connection attempt is already running, only the spinner state is shown.
			// Otherwise the error state is shown and a reconnect is requested by broadcast.
			if(app.isConnectingOf){
				network_layout.setVisibility(View.VISIBLE);
				warningText.setText(R.string.of_connecting);
				warningImageView.setVisibility(View.GONE);
				progressBar.setIndeterminate(true);
				progressBar.setVisibility(View.VISIBLE);
			}else{
				network_layout.setVisibility(View.VISIBLE);
				warningText.setText(R.string.of_connect_error);
				warningImageView.setVisibility(View.VISIBLE);
				Intent intent = new Intent("com.dalvedor.fspackage.RECONNECT_OPENFIRE");
				sendBroadcast(intent);
			}
		}
		// With no network, only the text and spinner change here; the bar's visibility stays as
		// the network broadcast or an earlier state left it.
		if(!NetworkUtils.isNetworkAvailable(ChatMainActivity.this)){
			warningText.setText(R.string.net_unavailable);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(messageBeceiver);
	}
	
	/**
	 * 点击通知条：无网络时进入系统设置页面，否则重连服务器
	 */
	@Override  
	public void onClick(View v) {
		// With no network the tap opens system settings. With network but no server connection it
		// shows the connecting state and asks for a reconnect. When connected, the tap does
		// nothing.
		if(!NetworkUtils.isNetworkAvailable(ChatMainActivity.this)){
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}else if(NetworkUtils.isNetworkAvailable(ChatMainActivity.this) && !app.xmppapiManager().isConnect()){
			warningText.setText(R.string.of_connecting);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
			warningImageView.setVisibility(View.GONE);
			Intent intent1 = new Intent("com.dalvedor.fspackage.RECONNECT_OPENFIRE");
			sendBroadcast(intent1);
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST")) {
				// A true "network" extra means the network is off; a missing extra defaults to
				// false and hides the bar.
				boolean isoff = intent.getBooleanExtra("network", false);
				if (isoff) {
					warningImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					warningText.setText(R.string.net_unavailable);
					network_layout.setVisibility(View.VISIBLE);
				}else{
					network_layout.setVisibility(View.GONE);
				}
			}else if(action.equals("com.dalvedor.fspackage.RECONNECT_RESULT")){
				// Only the fail and success status constants change the bar; any other status
				// leaves it as it is.
				int status = intent.getExtras().getInt("status");
				if(status==Constant.RESPONSE_STATUS_FAIL){
					warningText.setText(R.string.of_connect_error);
					warningImageView.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.GONE);
				}else if(status==Constant.RESPONSE_STATUS_SUCESS){
					network_layout.setVisibility(View.GONE);
					warningImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}else if(action.equals("com.dalvedor.fspackage.CRUSH_DOWN_LINE")){
				// The dialog is shown on the app's current activity, which may not be this one,
				// and only the OK button acts.
				app.showDialog(app.getCurrentActivity(), "系统提示", "你的账号在其他地方登录，请确认是否是你本人登录！", "确定", null, false, new DialogButtonClicked() {
					@Override
					public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
						if(buttonIndex == Constant.DIALOG_BUTTON_OK){
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
							notificationManager.cancel(10234);
							// Finishes every tracked activity, records isLogout as "true" in the
							// login config file, then opens the login screen.
							for(Activity act : app.activityList){
								act.finish();
							}
							ConfigFileUtils.save(ChatMainActivity.this, app.loginConfigFileName, "isLogout", String.valueOf(true));
							Intent intent = new Intent(ChatMainActivity.this, NewLoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		}
	};
	
	private BroadcastReceiver messageBeceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
    		// Builds a one-line popup prefixed with the sender's user name. Group chat messages
    		// add the nickname, so user A, nickname B and message hi give "A: B:hi", while chat
    		// and any other type give "A: hi". The "Msg" extra must be present or this throws.
    		ChatEntity msg = (ChatEntity) intent.getExtras().get("Msg");
			String showContent = msg.getUserName()+": ";
			if(msg.getMsgType()==MsgEntity.MsgType.chat){
				showContent += msg.getMessage();
				AppMsgUtils.showInfo(ChatMainActivity.this, showContent);
			}else if(msg.getMsgType()==MsgEntity.MsgType.groupchat){
				showContent += msg.getNickname()+":"+msg.getMessage();
				AppMsgUtils.showInfo(ChatMainActivity.this, showContent);
			}else{
				showContent += msg.getMessage();
				AppMsgUtils.showInfo(ChatMainActivity.this, showContent);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then sends BINDREFRESHBROADCAST each
		// time this screen is destroyed.
		unregisterReceiver(myReceiver);
		Intent broadcastIntent = new Intent("com.dalvedor.jspackage.BINDREFRESHBROADCAST");
		sendBroadcast(broadcastIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button closes this screen with a slide animation; any other item
		// goes to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
