/*
 * Runs a one-to-one or group chat screen: it loads stored messages from the local database page by
 * page, shows them in a list, and sends text, voice, picture, file and video messages through the
 * XMPP manager held by the application object. Each outgoing message becomes a ChatEntity that is
 * saved with status sending, appended to the shared listMessages and later updated by the upload
 * callback or the send-status receiver. Voice recording runs through onTouchEvent, the flag field
 * (1 idle, 2 recording), a one-second Timer that counts recordTimeLimit down through a Handler,
 * and endRecord, which sends the file. Receivers registered in onCreate and unregistered in
 * onDestroy feed in incoming messages, send receipts, audio play state and group-removal events.
 */
package com.dalvedor.chat.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.editor.EditorResult;
import com.dalvedor.chat.adapter.ChatWindowAdapter;
import com.dalvedor.chat.adapter.ChatWindowAdapter.ChatItemClickListener;
import com.dalvedor.chat.adapter.MenuAdapter;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.ChatEntity.SEND_STATUS;
import com.dalvedor.chat.entity.MsgEntity.MsgType;
import com.dalvedor.chat.network.utils.FileServerManager;
import com.dalvedor.chat.network.utils.XMPPAPIManager.ResponseListener;
import com.dalvedor.chat.ui.utils.DialogItemOnClicked;
import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.Base64Utils;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.chat.utils.FileUtils;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.chat.utils.MsgPresistener;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseSunshineActivity;
import com.dalvedor.fspackage.activity.PickerFileActivity;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.sdkmanager.QuPaiSDKManager;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ChatEntityComparator;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.SoundMeter;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own proximity-sensor listener (registered only between onResume and onPause), click
 * listener for the send and "+" buttons, and item listener for the attachment grid.
 */
public class ChatWindowActivity extends BaseSunshineActivity implements
		SensorEventListener, OnClickListener, OnItemClickListener {
	private static final String TAG = "ChatWindowActivity";
	private static final int TIME_LIMIT = 60;
	/**
	 * Peer or room identifier from the "User" extra. It keys every database query here, and
	 * incoming broadcasts are matched against it.
	 */
	private String user;
	private String userName;
	private ListView chatListView;
	/**
	 * Shared between the adapter and the broadcast receivers. It is changed in place, and the
	 * adapter is notified after each change.
	 */
	private List<ChatEntity> listMessages;
	private EditText contentText;
	private Button sendBtn;
	private ChatWindowAdapter chatAdapter;
	private ImageView addPanelView;
	private LinearLayout playModeLayout;
	private ImageView audioBtn;
	private ImageView btn_face;
	/**
	 * File name of the current recording under Constant.Audio_Path. It is set on the press that
	 * starts recording and reused on cancel (delete) or send.
	 */
	private String voiceName;
	/**
	 * Set before the camera or album is launched and read again in onActivityResult and
	 * sendFileMessage, so it must keep its value until the result comes back.
	 */
	private String imageName;
	private SensorManager _sensorManager = null;
	private Sensor mProximiny = null;
	private AudioManager audioManager = null;
	private float f_proximiny;
	private Handler mHandler = new Handler();
	/**
	 * Both are SystemClock.elapsedRealtime milliseconds, so the recording length does not change
	 * if the wall clock is adjusted.
	 */
	private long startVoiceT, endVoiceT;

	/**
	 * True while the "too short" hint is shown, which lasts 500 ms. It stops the 300 ms delayed
	 * runnable in onTouchEvent from switching the popup to the recording hint.
	 */
	private boolean isShosrt = false;
	private ImageView img1, sc_img1;
	private SoundMeter mSensor;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;
	private ImageView volume;
	private TextView pressToRecordBtn;
	private LinearLayout canelRecLayout;
	private LinearLayout menuLayout;
	private GridView menuGridView;
	private MenuAdapter menuAdapter;
	private AudioPlayStatusReciver apsReciver;
	private IsShowEditViewBroadcastReciver showReciver;
	private View faceView;
	private ChatMessageBroadcastReciver msgReciver;
	private ChatMsgSendStatusReceiver smssReciver;
	private ImageView playModeIcon;
	private TextView playModeText;
	/**
	 * Parsed from the "chattype" extra. It selects between the groupchat and chat send calls
	 * everywhere in this class.
	 */
	private MsgType chatType;
	/**
	 * True while the text box is shown and false while the hold-to-talk button is shown.
	 * onTouchEvent records only when it is false. The IsShowEditViewBroadcastReciver can also set
	 * it from outside.
	 */
	private boolean isShowEditText;
	private LinearLayout linearLayout;
	private TextView hint_textview;
	
	/**
	 * Sets the title and the right-hand button from chatType. It reads linearLayout and
	 * hint_textview, so onCreate must have found those views before calling it.
	 */
	private void initActionBar() {
		navTitleText.setText(userName);
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The slide-out animation is applied after finish so the closing transition uses
				// it.
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				
			}
		});
		if (chatType == MsgType.groupchat) {
			navRightBtn.setVisibility(View.VISIBLE);
			navRightBtn.setImageResource(R.drawable.group_member_bto_selector);
		}else if (chatType == MsgType.chat) {
			// Friend relation code from the database: 0 shows the "request sent" banner, 2 shows
			// the not-friends banner, and 1 hides the banner. Codes 0 and 2 also show the
			// add-member button.
			int contact = DBManager.getInstance(ChatWindowActivity.this).queryFriendContact(app.getUser_2().getUserid(), user);
			if (contact == 0) {
				linearLayout.setVisibility(View.VISIBLE);
				hint_textview.setText(getString(R.string.send_apply));
				navRightBtn.setVisibility(View.VISIBLE);
				navRightBtn.setImageResource(R.drawable.add_member_btn_selector);
			} else if (contact == 2) {
				linearLayout.setVisibility(View.VISIBLE);
				// A user type of 0 gets a literal text; every other type gets the string resource.
				if (app.getUser_2().getUserType() == 0) {
					hint_textview.setText("你们还不是好友");
				} else {
					hint_textview.setText(getString(R.string.youer_no_friend));
				}
				linearLayout.setVisibility(View.VISIBLE);
				navRightBtn.setVisibility(View.VISIBLE);
				navRightBtn.setImageResource(R.drawable.add_member_btn_selector);
			} else if (contact == 1) {
				linearLayout.setVisibility(View.GONE);
				
			}
		}
		
		
		// Group chats open the member details. One-to-one chats act on the friend relation as it
		// stands at the moment of the click.
		navRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chatType == MsgType.groupchat) {
					Intent intent = new Intent(ChatWindowActivity.this,GroupDetalisActivity.class);
					intent.putExtra("room", user);
					intent.putExtra("groupName", userName);
					startActivity(intent);
				} else if(chatType == MsgType.chat) {
					// The relation is read again here because it may have changed since the screen
					// was built.
					int contact = DBManager.getInstance(ChatWindowActivity.this).queryFriendContact(app.getUser_2().getUserid(), user);
					if (contact == 1) {
						Toast.makeText(ChatWindowActivity.this, "你们已经是好友", Toast.LENGTH_SHORT).show();
						linearLayout.setVisibility(View.GONE);
						return;
					} else if (contact == 0) {
						AppMsgUtils.showConfirm(ChatWindowActivity.this, "已经发出了好友申请，正在等待对方验证！");
						return;
					} else {
						// True when a stored friend request from this peer exists. In that case,
						// choosing the first dialog item accepts that request instead of sending a
						// new one.
						final boolean frieadApply = DBManager.getInstance(ChatWindowActivity.this).queryApplyMsg(app.getUser_2().getUserid(), user);
						String[] item1 = {"申请添加好友","取消"};
						DialogManager.showDialog(ChatWindowActivity.this, "添加好友", item1, new DialogItemOnClicked() {
							
							@Override
							public void itemOnClicked(int pos) {
								// Only position 0 ("apply to add") does anything; the cancel item
								// just closes the dialog.
								if (pos == 0) {
									if (!app.xmppapiManager().isConnect()) {
										Toast.makeText(ChatWindowActivity.this, "未连接到服务器，请连接后再试", Toast.LENGTH_LONG).show();
									} else {
										if (frieadApply) {
											// Accepts the pending request into the roster group
											// named by the literal, hides the banner, and deletes
											// the stored request.
											app.xmppapiManager().acceptRosterRequest(user, userName, "我的好友");
											Toast.makeText(ChatWindowActivity.this, "已经将" + user + userName + "加为好友", Toast.LENGTH_SHORT).show();
											linearLayout.setVisibility(View.GONE);
											DBManager.getInstance(ChatWindowActivity.this).deleteApplyMsg(app.getUser_2().getUserid(), user);
											
											// When the request just handled was the last stored
											// one, the latest check message is deleted and a
											// LASTMESSAGE_INFO_CHANGE broadcast is sent for any
											// receiver of that action.
											boolean isLastApplyMsg =  DBManager.getInstance(ChatWindowActivity.this).queryLastApplyMsg(app.getUser_2().getUserid(), user);
											if (isLastApplyMsg) {
												ZBLog.e("是不是刚好处理的是最好一条申请消息", "这么神奇  确实是最后一条");
												DBManager.getInstance(ChatWindowActivity.this).deleteLastestCheckMessage(app.getUser_2().getUserid());
												
												Intent intent = new Intent("com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE");
												sendBroadcast(intent);
												
											}
										} else {
											// With no pending request from the peer, a new add
											// request is sent and the banner text switches to
											// "request sent".
											app.xmppapiManager().addUser(user, userName, "我的好友", 0);
											
											hint_textview.setText(getString(R.string.send_apply));
											
										}
										
									}
								}
								
							}
						});
						
					}
					
				}
				
				// This transition runs after every right-button click, including the group-details
				// launch.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels the posted notification with this id when the chat opens.
		notificationManager.cancel(10234);

		// The extras must include User, Username and chattype. MsgType.valueOf throws
		// IllegalArgumentException if chattype is not the name of a constant.
		Bundle bundle = getIntent().getExtras();
		user = bundle.getString("User");
		userName = bundle.getString("Username");
		chatType = MsgType.valueOf(bundle.getString("chattype"));
		
		setContentView(R.layout.activity_chat_window);
		
		ZBLog.e(TAG, "user = " + user);
		// A reconnect broadcast is sent only when the network is available but the XMPP link is
		// down.
		if (NetworkUtils.isNetworkAvailable(ChatWindowActivity.this)
				&& !app.xmppapiManager().isConnect()) {
			Intent intent = new Intent("com.dalvedor.fspackage.RECONNECT_OPENFIRE");
			sendBroadcast(intent);
		}
		// 返回最近的20条数据
		listMessages = DBManager.getInstance(ChatWindowActivity.this)
				.queryMessages(app.getUser_2().getUserid(), user,msgPage);
		// 将时间按先后顺序排列
		Collections.sort(listMessages, new ChatEntityComparator());
		// 把数据载入
		newMessageCountTextView = (TextView) findViewById(R.id.newMesageCountTextView);
		// Read once when the screen opens. A value above 20 shows the "more unread" banner further
		// down.
		unReadCount = unReadCount();
		
		chatListView = (ListView) findViewById(R.id.chatListview);
		chatAdapter = new ChatWindowAdapter(this, listMessages,imageLoader);
		chatListView.setAdapter(chatAdapter);
		// Jumps to the newest row, since the list is sorted with the newest last.
		chatListView.setSelection(listMessages.size() - 1);
		
		// Touching the list hides the keyboard, the face panel and the menu. Returning false
		// leaves the touch to the ListView, so scrolling still works.
		chatListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeybroad();
				faceView.setVisibility(View.GONE);
				menuLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		// Tapping the new-message counter resets it and jumps to the newest row.
		newMessageCountTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				newMessageCount = 0;
				newMessageCountTextView.setText("");
				newMessageCountTextView.setVisibility(View.GONE);
				chatListView.setSelection(listMessages.size()-1);
			}
		});
		
		chatListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (chatListView.getLastVisiblePosition() == (chatListView
							.getCount() - 1)) {
						// 已经滑动到最底部
					}

					// Loads the next page when the list rests at its top and older pages may
					// remain. A page with fewer than 20 rows marks loading as done and steps
					// msgPage back. For example, if page 3 returns 7 rows, msgPage returns to 2,
					// isLoadMsgDone becomes true, the 7 rows are added, and the selection moves to
					// index 7.
					if (chatListView.getFirstVisiblePosition() == 0
							&& !isLoadMsgDone
							 ) {
						ZBLog.e("log", "滑到顶部");
						// Reaching the top with more than 20 unread counts as having seen them, so
						// the banner is hidden and the count is cleared.
						if (unReadCount > 20) {
							unReadCount = 0;
							linearLayout.setVisibility(View.GONE);
						}
						msgPage++;
						List<ChatEntity> tmpList = DBManager.getInstance(ChatWindowActivity.this)
								.queryMessages(app.getUser_2().getUserid(), user,msgPage);
						if (tmpList.isEmpty() || tmpList.size() < 20) {
							msgPage--;
							isLoadMsgDone = true;
						}
						if (!tmpList.isEmpty()) {
							listMessages.addAll(tmpList);
							chatAdapter.notifyDataSetChanged();
							if (tmpList.size() >= 20) {
								chatListView.setSelection(20);
							} else {
								chatListView.setSelection(tmpList.size());
							}
						}

						// The page rows were appended at the end, so sorting puts them back in
						// comparator order with the rest.
						Collections.sort(listMessages, new ChatEntityComparator());
					}
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0 && !isLoadMsgDone) {
				}
				
				// When the last row is on screen, the pending-count badge is cleared and the row
				// is recorded as visible.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					newMessageCount = 0;
					newMessageCountTextView.setText("");
					newMessageCountTextView.setVisibility(View.GONE);
					isLastItemVisiability = true;
				} else {
					isLastItemVisiability = false;
				}
				
			}
		});
		addPanelView = (ImageView) findViewById(R.id.moreFounction);
		audioBtn = (ImageView) findViewById(R.id.audioBtn);
		btn_face = (ImageView) findViewById(R.id.btn_face);
		contentText = (EditText) findViewById(R.id.enterEditText);
		sendBtn = (Button) findViewById(R.id.sendBtn);

		pressToRecordBtn = (TextView) findViewById(R.id.recordAudioBtn);
		canelRecLayout = (LinearLayout) findViewById(R.id.del_re);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		timeAlertText = (TextView) findViewById(R.id.timeAlertText);
		
		menuLayout = (LinearLayout) findViewById(R.id.meunLayout);
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		hint_textview = (TextView) findViewById(R.id.hint_textview);
		menuGridView = (GridView) findViewById(R.id.chatMenugridview);
		menuAdapter = new MenuAdapter(this);
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The speaker mode starts as normal; the play-mode toggle and the proximity sensor change
		// it later.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// 传感器
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor drives earpiece versus speaker output in onSensorChanged. Its
		// listener is registered in onResume.
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		playModeLayout = (LinearLayout) findViewById(R.id.playModeLayout);
		playModeIcon = (ImageView) findViewById(R.id.playModeIcon);
		playModeText = (TextView) findViewById(R.id.playModeText);
		faceView = findViewById(R.id.ll_facechoose);
		initActionBar();
		// 媒体播放模式切换
		playModeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Toggles between earpiece (in-call mode, voice-call volume stream) and
				// loudspeaker (normal mode). The icon and label are updated to match.
				if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
					audioManager.setSpeakerphoneOn(false);
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					playModeIcon
							.setImageResource(R.drawable.aio_speaker_phone_nor);
					playModeText.setText(R.string.play_mode_ic_call);
				} else if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					playModeIcon
							.setImageResource(R.drawable.aio_speaker_phone_over);
					playModeText.setText(R.string.play_mode_over);
				}
			}
		});
		mSensor = new SoundMeter();
		// Returning false keeps the button from consuming the touch. Recording itself is handled
		// in onTouchEvent.
		pressToRecordBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		sendBtn.setOnClickListener(this);
		addPanelView.setOnClickListener(this);
		contentText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing or leaving the text box closes the face panel. Gaining focus also
				// closes the attachment menu.
				if (faceView.getVisibility() == View.VISIBLE) {
					faceView.setVisibility(View.GONE);
					btn_face.setImageResource(R.drawable.face_bto_selector);
				}

				if (hasFocus) {
					menuLayout.setVisibility(View.GONE);
				}
			}
		});
		contentText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button appears only while there is text; an empty box shows the voice
				// button instead. Because of this, sendBtnClicked is reached only with non-empty
				// text.
				if (contentText.getText().toString().length() != 0) {
					sendBtn.setVisibility(View.VISIBLE);
					audioBtn.setVisibility(View.GONE);
				} else {
					audioBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
				
			}
		});
		// The screen opens in text-entry mode, so voice recording stays off until the mode is
		// switched.
		isShowEditText = true;
		if (unReadCount > 20) {
			linearLayout.setVisibility(View.VISIBLE);
			// With 27 unread, for example, the banner reports 7 more beyond the 20 already loaded.
			hint_textview.setText("还有" + (unReadCount - 20) + "条未读消息，下拉查看");
		}
		// 注册广播，接收消息
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvedor.fspackage.RECIVER_MESSAGE");
		msgReciver = new ChatMessageBroadcastReciver();
		registerAppReceiver(msgReciver, filter);

		smssReciver = new ChatMsgSendStatusReceiver();
		IntentFilter filter2 = new IntentFilter("com.dalvedor.fspackage.MSG_SEND_STATUS");
		registerAppReceiver(smssReciver, filter2);

		apsReciver = new AudioPlayStatusReciver();
		IntentFilter filter3 = new IntentFilter(
				"com.dalvedor.fspackage.AUDIO_PLAY_STATUS_CHANGE");
		registerAppReceiver(apsReciver, filter3);

		showReciver = new IsShowEditViewBroadcastReciver();
		IntentFilter filter4 = new IntentFilter("com.dalvedor.fspackage.IS_SHOW_EDITEVIEW");
		registerAppReceiver(showReciver, filter4);

		gbReceiver = new GroupBackReceiver();
		IntentFilter gbfilter = new IntentFilter(
				"com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED");
		gbfilter.addAction("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE");
		registerAppReceiver(gbReceiver, gbfilter);
		
		
		// Tapping a video item in the adapter opens the player with that item's path.
		chatAdapter.setListener(new ChatItemClickListener() {
			
			@Override
			public void playVideo(String videoPath) {
				Intent intent = new Intent(ChatWindowActivity.this, PlayerChatVideoActivity.class);
				intent.putExtra("path", videoPath);
				startActivity(intent);
			}
		});
		
		
	}
	
	/**
	 * From API 33 (TIRAMISU) on, the receiver is registered as not exported, so it does not
	 * receive broadcasts sent by other apps. Older versions use the plain two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public int unReadCount() {
		return DBManager.getInstance(ChatWindowActivity.this).getUnReadCount(
				app.getUser_2().getUserid(), user);
	}

	/**
	 * Sends the text box content as contentType 0. The message must pass both the connection check
	 * and the friend gate in isCancelSendMessage. It is saved to the database with status sending
	 * and appended to the list; the send-status receiver later updates it.
	 */
	public void sendBtnClicked() {
		if (!app.xmppapiManager().isConnect()) {
			Toast.makeText(ChatWindowActivity.this, "未连接到服务器，请连接后再试",
					Toast.LENGTH_LONG).show();
		} else {
			if (isCancelSendMessage()) {
				final ChatEntity messages = new ChatEntity(user, userName,
						app.getUser_2().getUserid() + "@127.0.0.1",
						contentText.getText().toString(),
						DateUtils.detaildateToLong(new Date()), "OUT");
				messages.setMsgType(chatType);
				messages.setNickname(app.getUser_2().getUsername());
				messages.setUserName(userName);
				messages.setContentType(0);

				messages.setStatus(SEND_STATUS.sending);

				// Group messages also pass the room name. One-to-one messages go to the peer only.
				if (chatType == MsgType.groupchat) {
					app.xmppapiManager().sendMultiChatMessage(user, userName,
							messages.getNickname(),
							contentText.getText().toString(), messages);
				} else {
					app.xmppapiManager().sendMessage(user,
							messages.getNickname(),
							contentText.getText().toString(), messages);
				}
				// 保存信息到数据库
				MsgPresistener.savedMessageToDB(ChatWindowActivity.this, app
						.getUser_2().getUserid(), messages, "0");
				listMessages.add(messages);
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(listMessages.size() - 1);
				// Clearing the box fires afterTextChanged, which swaps the send button back to the
				// voice button.
				contentText.setText("");
			}
		}
	}
	
	private void hideKeybroad() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View arg0) {
		// Each case closes or toggles the menu, face and input panels so that only one of them is
		// open at a time.
		switch (arg0.getId()) {
		case R.id.audioBtn:
			menuLayout.setVisibility(View.GONE);
			faceView.setVisibility(View.GONE);
			// Switching to voice hides the keyboard and the text box and shows the hold-to-talk
			// button. Switching back restores the text box and the soft keyboard. The flag flips
			// at the end in both directions.
			if (isShowEditText) {
				hideKeybroad();
				contentText.setVisibility(View.GONE);
				pressToRecordBtn.setVisibility(View.VISIBLE);
				audioBtn.setImageResource(R.drawable.keybroad_message_selector);
				addPanelView.setImageResource(R.drawable.file_message_selector);
			} else {
				contentText.setFocusable(true);
				KeyboardUtils.showSoftInput(this, contentText);
				contentText.setVisibility(View.VISIBLE);
				pressToRecordBtn.setVisibility(View.GONE);
				audioBtn.setImageResource(R.drawable.audio_message_selector);
				btn_face.setEnabled(true);
			}
			isShowEditText = !isShowEditText;
			break;
		case R.id.sendBtn:
			menuLayout.setVisibility(View.GONE);
			sendBtnClicked();
			break;
		case R.id.moreFounction:
			// the "+" button opens and closes the menu of pictures, voice, video and files
			faceView.setVisibility(View.GONE);
			// Toggles the attachment menu and always closes the face panel first.
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * 录音处理逻辑
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A recording works as a small state machine. A press with flag 1 inside the button starts
		// recording and sets flag 2. A release with flag 2 either cancels (inside the cancel area)
		// or sends through endRecord. A move above the button shows the cancel area. All of this
		// happens only in voice mode, after the connection and friend checks pass.
		hideKeybroad();
		if (!app.xmppapiManager().isConnect()) {

			Toast.makeText(ChatWindowActivity.this, "未连接到服务器，请连接后再试",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (!isCancelSendMessage()) {
			return false;
		}
		ZBLog.e("OnTouchEvent", "开始录音");
		if (!isShowEditText) {
			// Each new press clears the timeout state, so the "release to send" label can show
			// again.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isRecordTimeout = false;
			}
			if (!isRecordTimeout) {
				pressToRecordBtn.setText("松开发送");
			}
			// Window positions of the button and the cancel area are compared against the event
			// coordinates for the hit tests below.
			int[] location = new int[2];
			pressToRecordBtn.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			canelRecLayout.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& flag == 1
			) {
				// Recording needs the external storage directory to exist; otherwise nothing
				// starts.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatWindowActivity.this, "No SDCard",
							Toast.LENGTH_LONG).show();
					return false;
				}
				System.out.println("2");
				// The press counts only when it lands below and to the right of the button's
				// top-left corner.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					pressToRecordBtn
							.setBackgroundResource(R.drawable.press_speak_perssed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// The loading hint shows for 300 ms before the recording hint, unless a
					// too-short hint is on screen.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					canelRecLayout.setVisibility(View.GONE);
					startVoiceT = SystemClock.elapsedRealtime();
					recordTimeLimit = 60;
					// The file name is the getDate() text plus the start time in milliseconds,
					// with an .amr extension.
					voiceName = getDate() + startVoiceT + ".amr";
					start(voiceName);
					
					// The timer fires at once and then every second. Each tick posts what=1 to
					// handler, which counts recordTimeLimit down. A new timer is created only when
					// none is running.
					if (recordTimer == null) {
						recordTimer = new Timer();
						recordTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(1);
							}
						}, 0, 1000);
					}
					
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				System.out.println("4");
				pressToRecordBtn.setText("按住说话");
				pressToRecordBtn
						.setBackgroundResource(R.drawable.press_speak_nomal);
				// The countdown stops on every release, whether the recording is cancelled or
				// sent.
				cancelRecordTimer();
				
				// A release inside the cancel area stops the meter, resets flag to 1 and deletes
				// the recorded file without sending it.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + canelRecLayout.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + canelRecLayout.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					canelRecLayout.setVisibility(View.GONE);
					stop();
					flag = 1;
					FileUtils.deleteCacheFile(Constant.Audio_Path + voiceName, "");
				} else {
					return endRecord();
					
				}
			}

			// A finger above the button shows the cancel area, which is highlighted and animated
			// while the finger is over it. Back over the button, the normal microphone image
			// returns.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				canelRecLayout.setVisibility(View.VISIBLE);
				canelRecLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + canelRecLayout.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + canelRecLayout.getWidth()) {
					canelRecLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {

				img1.setVisibility(View.VISIBLE);
				canelRecLayout.setVisibility(View.GONE);
				canelRecLayout.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Stops the one-second countdown and clears the field, so the next press creates a new Timer.
	 */
	private void cancelRecordTimer() {
		recordTimer.cancel();
		recordTimer = null;
		
	}
	
	/**
	 * Ends a recording and returns true only when it was sent. Length is measured in tenths of a
	 * second: 80 ms gives 0, which shows the "too short" hint for 500 ms. Otherwise the file is
	 * sent as type 2 with a payload of duration, "|", base64.
	 */
	private boolean endRecord() {
		voice_rcd_hint_rcding.setVisibility(View.GONE);
		stop();
		endVoiceT = SystemClock.elapsedRealtime();
		flag = 1;
		int time = (int) ((endVoiceT - startVoiceT) / 100l);
		if (time < 1) {
			isShosrt = true;
			voice_rcd_hint_loading.setVisibility(View.GONE);
			voice_rcd_hint_rcding.setVisibility(View.GONE);
			voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					rcChat_popup.setVisibility(View.GONE);
					isShosrt = false;
				}
			}, 500);

		} else {
			rcChat_popup.setVisibility(View.GONE);
			String base64 = Base64Utils.fileToBase64(Constant.Audio_Path
					+ voiceName);
			// The duration is the number of timer ticks. Holding for 11.5 s fires ticks at 0, 1,
			// …, 11 seconds, which leaves recordTimeLimit at 48 and gives "12".
			String recordTime =  (60 - recordTimeLimit) + "";
			 recordTimeLimit = 60;
			sendFileMessage(Constant.Audio_Path + voiceName, voiceName,
					"[语音]", 2, "Audio", recordTime + "|" + base64);
			ZBLog.e("Time", "time:" + ((endVoiceT - startVoiceT) / 60l));
			return true;
		}
		return false;
	}

	private int recordTimeLimit = 60;
	private Timer recordTimer;
	
	/**
	 * Runs on the main thread for each timer tick. In the last 10 seconds it shows the time left.
	 * At 0 it marks the timeout, sends the recording through endRecord (which resets flag to 1, so
	 * the later release does nothing) and stops the timer.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			recordTimeLimit--;
			if (recordTimeLimit <= 10 && recordTimeLimit > 0) {
				timeAlertText.setText("还可以说" + recordTimeLimit + "秒");
			}
			
			if (recordTimeLimit <= 0) {
				isRecordTimeout = true;
				pressToRecordBtn.setText("按住说话");
				pressToRecordBtn
						.setBackgroundResource(R.drawable.press_speak_nomal);
				endRecord();
				cancelRecordTimer();
				timeAlertText.setText("向上滑动，取消发送");
				
			}
		}
		
	};
	
	/**
	 * A message with what 1 refreshes the stored badge count for this chat.
	 */
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DBManager.getInstance(ChatWindowActivity.this).updateBadgeCount(
						app.getUser_2().getUserid(), user);
			} else if (msg.what == 2) {
			}
		}

	};
	
	private boolean isRecordTimeout = false;
	private TextView timeAlertText;
	private GroupBackReceiver gbReceiver;
	/**
	 * Request codes that onActivityResult uses to tell the camera, album, file picker and
	 * photo-processing results apart.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	private final int PHOTO_PICKED_WITH_DATA = 1002;
	private final int GET_FILE_TAG = 1004;
	private final int PHOTO_EXCESSIVE_TAG = 1005;
	private final int CAMRA_EXCESSIVE_TAG = 1006;

	/**
	 * 1 while idle and 2 while a recording is in progress. It guards both the start (on press) and
	 * the end (on release).
	 */
	private int flag = 1;

	/**
	 * Joins the calendar fields with no padding or separators. The result is used as a prefix for
	 * voice and image file names.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DATE) + 1);

		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		String s = String.valueOf(c.get(Calendar.SECOND));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + month + day + hour + mins + s);

		return sbBuffer.toString();
	}

	/**
	 * The microphone amplitude is sampled every 300 ms while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after every sample, so it keeps running until stop removes it from mHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	private void start(String name) {
		mSensor.start(Constant.Audio_Path, name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes the pending runnables before stopping the meter, so no amplitude poll runs after
	 * recording ends. It then resets the level icon.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Truncates the amplitude and maps each pair of values to one of seven level images. For
	 * example, 5.9 becomes 5 and shows amp3. Values of 12 or more, and any negative value, fall to
	 * the default amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every receiver registered in onCreate is unregistered here, and the stored message
		// status for this chat is then updated.
		unregisterReceiver(msgReciver);
		unregisterReceiver(smssReciver);
		unregisterReceiver(apsReciver);
		unregisterReceiver(showReciver);
		unregisterReceiver(gbReceiver);

		DBManager.getInstance(ChatWindowActivity.this).upateMessageStatus(
				app.xmppapiManager().getUser(), user);
	}

	@Override
	public void onPause() {
		super.onPause();
		ZBLog.e("ChatWindowActivity", "onPause()");
		// The proximity listener, badge count and voice playback are tied to visibility: paused
		// here and restored in onResume.
		_sensorManager.unregisterListener(this);
		DBManager.getInstance(ChatWindowActivity.this).updateBadgeCount(
				app.getUser_2().getUserid(), user);
		MediaManager.getInstance().stopPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		_sensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		DBManager.getInstance(ChatWindowActivity.this).updateBadgeCount(
				app.getUser_2().getUserid(), user);
		// Redraws the rows on return so they show any status changes made while the screen was
		// hidden.
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * State for paging and the new-message badge. msgPage starts at 1 because onCreate loads the
	 * first page.
	 */
	private boolean isLoadMsgDone = false;
	private int msgPage = 1;
	private int unReadCount = 0;
	private int newMessageCount = 0;
	private boolean isLastItemVisiability = true;
	private TextView newMessageCountTextView;

	/**
	 * Reports whether the newest row is fully on screen. An empty adapter counts as true.
	 * Otherwise the last visible position must be at least the second-to-last item, and that
	 * child's bottom must not pass the list's bottom. With 30 rows, a last visible position of 27
	 * gives false at once, while 28 or 29 goes on to the bottom check.
	 */
	protected boolean isLastItemVisible() {
		boolean result = true;

		Adapter adapter = chatListView.getAdapter();
		if (null != adapter && !adapter.isEmpty()) {

			// 获取列表的最后一项的位置
			int lastItemPosition = adapter.getCount() - 1;
			// 获取列表当前显示的最后一项的位置
			int lastVisiblePosition = chatListView.getLastVisiblePosition();

			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition
						- chatListView.getFirstVisiblePosition();
				final int childCount = chatListView.getChildCount();
				final int index = Math.min(childIndex, childCount - 1);
				final View lastVisibleChild = chatListView.getChildAt(index);
				if (lastVisibleChild != null) {
					result = lastVisibleChild.getBottom() <= chatListView
							.getBottom();
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		addPanelView.setImageResource(R.drawable.file_message_selector);
		menuLayout.setVisibility(View.GONE);
		// The menu closes first. Positions 0–3 then start the camera, the album, video recording
		// and the file picker, each only after the connection and friend checks pass.
		if (!app.xmppapiManager().isConnect()) {
			Toast.makeText(ChatWindowActivity.this, "未连接到服务器，请连接后再试",
					Toast.LENGTH_LONG).show();
		} else {
			if (isCancelSendMessage()) {
				switch (position) {
				case 0:
					if (FileExploer.isExistExstorage()) {
						doTakePhoto();
					} else {
						Toast.makeText(this, "无SD卡，请插入SD卡后再试！", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 1:
					doSelectImageFromLoacal();
					break;
				case 2:
					 // Opens the recording screen through the SDK manager. Its result arrives in
					 // onActivityResult under RECORD_REQUEST_CODE.
					 QuPaiSDKManager.INSTANCE.showRecordUI(this, 8);
					break;
				case 3:
					if (FileExploer.isExistExstorage()) {
						selectFileFromLocal();
					} else {
						Toast.makeText(this, "无SD卡，请插入SD卡后\t再试！",
								Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}
			}
		}

	}

	private void selectFileFromLocal() {
		Intent intent = new Intent(this, PickerFileActivity.class);
		this.startActivityForResult(intent, GET_FILE_TAG);
	}

	private void doSelectImageFromLoacal() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		this.startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Reads the stream to its end in 1 KB chunks, then closes both streams before returning the
	 * bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * The camera writes the photo to Constant.Image_Path plus the new imageName. onActivityResult
	 * relies on imageName to find it.
	 */
	private void doTakePhoto() {
		imageName = getDate() + ".jpg";
		FileExploer.createPath(Constant.Image_Path);
		File file = new File(Constant.Image_Path + imageName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		this.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * Returns null when no bytes are given and uses the options only when they are supplied.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * Resolves a content Uri to its file path from the first row of the DATA column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Saves and sends one attachment. The msgType codes used by callers are 1 image, 2 voice, 3
	 * video and 4 file. Voice is sent inline as base64. Every other type is uploaded first, and
	 * the returned file id is sent in its place. The entity stays in status sending until the
	 * upload callback or the receipt updates it.
	 */
	private void sendFileMessage(final String path, final String filename,
			String content, int msgType, final String fileType,
			final String base64) {
		if (!app.xmppapiManager().isConnect()) {
			Toast.makeText(ChatWindowActivity.this, "未连接到服务器，请连接后再试",
					Toast.LENGTH_LONG).show();
		} else {
			try {
				final ChatEntity messages = new ChatEntity(user, userName,
						app.getUser_2().getUserid() + "@127.0.0.1", content,
						DateUtils.detaildateToLong(new Date()), "OUT");
				messages.setMsgType(chatType);
				messages.setContentType(msgType);
				messages.setNickname(app.getUser_2().getUsername());
				messages.setUserName(userName);
				messages.setFileName(filename);
				messages.setStatus(SEND_STATUS.sending);

				if (fileType.equals("Audio")) {
					messages.setFilePath(path);
					// For voice, the text before the first "|" is the duration, stored as the file
					// size. For example, "12|…" stores "12".
					String time = base64
							.substring(0, base64.indexOf("|"));
					messages.setFileSize(time);
				} else if (fileType.equals("File")) {
					messages.setFilePath(path);
					messages.setFileSize(FileExploer
							.getAutoFileOrFilesSize(path));
				} else if (fileType.equals("Video")) {
					messages.setFilePath(path);
				}else {
					// Images point at the cache copy named after imageName without its extension.
					// For example, "abc.jpg" gives Constant.Cache_Path + "abc".
					messages.setFilePath(Constant.Cache_Path + imageName.substring(0, imageName.indexOf(".")));
				}

				// 保存信息到数据库
				MsgPresistener.savedMessageToDB(ChatWindowActivity.this, app
						.getUser_2().getUserid(), messages, "0");
				listMessages.add(messages);

				if (msgType != 2) {
					FileServerManager.uploadFile(path,
							new ResponseListener() {

								@Override
								public void response(int resultCode,
										Object responseObject) {
									// A result code of 1 means the upload succeeded, and
									// responseObject holds the server file id. The status is then
									// saved as sent before the message goes out.
									if (resultCode == 1) {
										final String imageID = (String) responseObject;
										messages.setStatus(SEND_STATUS.sended);
										DBManager
												.getInstance(
														ChatWindowActivity.this)
												.upateMessageStatus(
														app.getUser_2()
																.getUserid(),
														user,
														messages.getDate(),
														String.valueOf(messages
																.getStatus()));
										if (fileType.equals("Video")) {
											// The video file is renamed to the server id in the
											// same folder, for example "/a/b/v.mp4" with id "f1"
											// becomes "/a/b/f1". The stored path is updated to
											// match.
											String filePath =  renameFile(path, imageID);
											messages.setFilePath(filePath);
											DBManager.getInstance(
													ChatWindowActivity.this)
													.updateFilePath(
															app.getUser_2()
																	.getUserid(), messages.getUser(),
															messages.getDate(),
															messages.getFilePath());
										}
										
										chatAdapter.notifyDataSetChanged();
										if (chatType == MsgType.chat) {
											app.xmppapiManager()
													.setFileMessage(
															user,
															messages.getNickname(),
															imageID, fileType,
															imageID, base64,
															messages);
										} else if (chatType == MsgType.groupchat) {
											app.xmppapiManager()
													.sendMultiImageChatMessage(
															user,
															userName,
															messages.getNickname(),
															imageID, fileType,
															imageID, base64,
															messages);
										}
									} else {
										// Any other result code marks the message failed in memory
										// and in the database, and nothing is sent over XMPP.
										messages.setStatus(SEND_STATUS.fail);
										DBManager
												.getInstance(
														ChatWindowActivity.this)
												.upateMessageStatus(
														app.getUser_2()
																.getUserid(),
														user,
														messages.getDate(),
														String.valueOf(messages
																.getStatus()));
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
				} else {
					// Voice skips the upload and puts the duration and base64 audio in the message
					// itself.
					if (chatType == MsgType.chat) {
						app.xmppapiManager()
								.setFileMessage(user, messages.getNickname(),
										"[语音]", fileType, " ", base64, messages);
					} else if (chatType == MsgType.groupchat) {
						app.xmppapiManager().sendMultiImageChatMessage(user,
								userName, messages.getNickname(), "[语音]",
								fileType, " ", base64, messages);
					}
				}
				chatAdapter.notifyDataSetChanged();
				// Dismisses any progress bar and scrolls to the new message right away, without
				// waiting for the upload callback.
				LoadDialog.dissPressbar();
				chatListView.setSelection(listMessages.size() - 1);
			} catch (Exception e1) {
				ZBLog.e("我到这里没有", e1.toString());
			}
		}
	}

	private String renameFile(String oldPath, String newFileID) {
		
		File oldFile = new File(oldPath);
		
		String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newFileID;
		
		File newFile = new File(newPath);
		
		oldFile.renameTo(newFile);
		
		return newPath;
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// 拍摄
			if (resultCode == RESULT_OK) {
				// A camera result goes to the photo-processing screen with an empty filePath, so
				// the photo saved under imageName is the one used.
				Intent excItent = new Intent(this,
						PhotoExcessiveActivity.class);
				if (imageName == null) {
					Toast.makeText(ChatWindowActivity.this, "获取相片错误，请重新拍摄！",
							Toast.LENGTH_LONG).show();
				} else {

					excItent.putExtra("imageName", imageName);
					excItent.putExtra("filePath", "");
					startActivityForResult(excItent, CAMRA_EXCESSIVE_TAG);
				}

			} else {
				Toast.makeText(ChatWindowActivity.this, "获取相片错误，请重新拍摄！",
						Toast.LENGTH_LONG).show();
			}
			break;

		// 从本地相册获取
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				Uri originalUri;
				try {
					// The album Uri is resolved to a file path, and a new imageName is chosen for
					// the processed copy.
					originalUri = data.getData();
					ZBLog.e("我到这晨", "文件名为" + getPath(originalUri));
					String path = getPath(originalUri);
					imageName = getDate() + ".jpg";
					Intent excItent = new Intent(this,
							PhotoExcessiveActivity.class);

					excItent.putExtra("imageName", imageName);
					excItent.putExtra("filePath", path);
					startActivityForResult(excItent, PHOTO_EXCESSIVE_TAG);

				} catch (Exception e) {
					ZBLog.e("我到这里没有", e.toString());
				}
			} else {
				Toast.makeText(ChatWindowActivity.this, "获取图片错误，请重新选取！",
						Toast.LENGTH_LONG).show();
			}

			break;
		case GET_FILE_TAG:

			if (resultCode == RESULT_OK) {
				String path = data.getExtras().getString("Path");
				String name = data.getExtras().getString("Name");
				ZBLog.e("文件选取：", "Path:" + path + " name:" + name);
				String filesize = FileExploer.getAutoFileOrFilesSize(path);
				try {
					// Files larger than 10485760 bytes (10 × 1024 × 1024) are refused, and break
					// leaves the switch without sending. If the size lookup throws, the error is
					// only logged and sending goes ahead.
					if (FileExploer.getFileSize(new File(path)) > 10485760L) {
						Toast.makeText(ChatWindowActivity.this,
								"目前应用只支持发送小于" + 10 + "M文件发送", Toast.LENGTH_LONG)
								.show();
						break;
					}
				} catch (Exception e) {
					ZBLog.e("获取文件大小出错：", e.toString());
				}
				// The file payload is the name and size joined by "|^|" and then base64-encoded.
				String base64 = Base64Utils.base64Encode(name + "|^|"
						+ filesize);
				sendFileMessage(path, name, "[文件]", 4, "File", base64);
			}

			break;
		case PHOTO_EXCESSIVE_TAG:
			if (resultCode == RESULT_OK) {
				// Both photo paths end here. The processing screen returns a cache path and a
				// base64 preview, which are sent as type 1.
				String cacehPath = data.getStringExtra("cacehPath");
				String base64 = data.getStringExtra("base64");
				sendFileMessage(cacehPath, imageName, "[图片]", 1, "Image",
						base64);
			}
			break;
		case CAMRA_EXCESSIVE_TAG:
			if (resultCode == RESULT_OK) {
				String cacehPath = data.getStringExtra("cacehPath");
				String base64 = data.getStringExtra("base64");
				sendFileMessage(cacehPath, imageName, "[图片]", 1, "Image",
						base64);
			}
			break;

		// The file name is taken after the last "/", and videos carry an empty base64 argument.
		case QuPaiSDKManager.RECORD_REQUEST_CODE:
			if (resultCode == RESULT_OK) {

				EditorResult result = new EditorResult(data);
				ZBLog.e("Video Path", result.getPath());

				String fileName = result.getPath().substring(
						result.getPath().lastIndexOf("/") + 1);
				sendFileMessage(result.getPath(), fileName, "[视频]", 3, "Video",
						"");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range counts as nothing near, which selects the
		// loudspeaker. Any other reading switches to in-call earpiece mode.
		f_proximiny = event.values[0];
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
		}

	}

	/**
	 * 接通信息广播
	 */
	class ChatMessageBroadcastReciver extends BroadcastReceiver {

		/**
		 * Reads the "Msg" extra. Messages for this chat are appended, except check-type ones.
		 * Messages for any other chat only show a short banner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatEntity msg = (ChatEntity) intent.getExtras().get("Msg");
			if (msg.getUser().equals(user)) {
				if (msg.getMsgType() != MsgType.check) {
					listMessages.add(msg);
					chatAdapter.notifyDataSetChanged();
					// Auto-scrolls only when the newest row was already visible. Otherwise the
					// unread badge count goes up.
					if (isLastItemVisible()) {
						chatListView.setSelection(listMessages.size() - 1);
					} else {
						newMessageCount++;
						if (newMessageCount > 0) {
							newMessageCountTextView
									.setVisibility(View.VISIBLE);
							newMessageCountTextView.setText(""
									+ newMessageCount);
						}
					}
				}
			} else {
				String showContent = msg.getUserName() + ": ";
				// Group messages show the sender's nickname. Other messages show the JSON
				// "content" field, or the raw text if it does not parse.
				if (msg.getMsgType() == MsgType.groupchat) {
					showContent += msg.getNickname() + ":" + msg.getMessage();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.getMessage());
						if (jsonObject == null) {
							showContent += msg.getMessage();
						} else {
							showContent += jsonObject.getString("content");
						}
					} catch (JSONException e) {
						showContent += msg.getMessage();
						e.printStackTrace();
					}

				}
				AppMsgUtils.showInfo(ChatWindowActivity.this, showContent);
			}
		}

	}

	/**
	 * 发送回执广播，更新消息的发送状态
	 */
	class ChatMsgSendStatusReceiver extends BroadcastReceiver {

		/**
		 * Finds the message by its XMPP id and stops at the first match. A failure keeps the old
		 * date. A success takes the server time. The old date is passed so the database row can be
		 * located.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getExtras().getInt("status");
			String msgid = intent.getExtras().getString("MsgID");
			String time = intent.getExtras().getString("time");
			SEND_STATUS sendStatus = SEND_STATUS.sended;
			if (status == Constant.RESPONSE_STATUS_FAIL) {
				time = null;
				sendStatus = SEND_STATUS.fail;
			}
			ZBLog.e("ChatWindowActivity", "收到回执广播：" + msgid);
			for (ChatEntity entity : listMessages) {
				String id = entity.getOfMsgID();
				if (id.equals(msgid)) {
					entity.setStatus(sendStatus);
					String oldTime = entity.getDate();
					entity.setDate(time == null ? entity.getDate() : time);
					DBManager
							.getInstance(context)
							.updateMsgStatusAndDate(
									app.getUser_2().getUserid(),
									entity.getUser(),
									String.valueOf(entity.getStatus()), time,
									oldTime);
					break;
				}
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 音频播放启动或停止广播，通知音频的播放状态
	 */

	class AudioPlayStatusReciver extends BroadcastReceiver {

		/**
		 * Shows the play-mode switch only while a voice clip is playing. When playback stops, it
		 * resets to loudspeaker mode and the matching icon.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (MediaManager.getInstance().isPlay()) {
				// 当前正在有语音播放，通知用户
				playModeLayout.setVisibility(View.VISIBLE);

			} else {
				// 没有音频播放
				audioManager.setMode(AudioManager.MODE_NORMAL);
				playModeIcon.setImageResource(R.drawable.aio_speaker_phone_over);
				playModeText.setText(R.string.play_mode_over);
				playModeLayout.setVisibility(View.GONE);

			}
		}

	}

	class IsShowEditViewBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e("ChatWindowActivity", "接收到ISSHOWEDITEVIEW");
			// A missing extra is read as false, which puts the screen into voice mode.
			isShowEditText = intent.getBooleanExtra("isShowEdit", false);

		}

	}

	/**
	 * Closes the chat when its group is gone. If the group was dissolved or the user was removed,
	 * a dialog explains which, and finish happens when OK is pressed. If leaving the room
	 * completed, finish happens at once.
	 */
	class GroupBackReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED")) {
				HashMap<String, String> info = (HashMap<String, String>) intent
						.getExtras().get("info");
				final String type = info.get("type");
				String name = info.get("name");
				final String s = type.equals("destory") ? "群组(" + name
						+ ")被群主删除解散了" : "你被(" + name + ")群主踢出该组";
				app.showDialog(ChatWindowActivity.this, "系统提示", s, "确定",
						null, false, new DialogButtonClicked() {

							@Override
							public void DialogButtonClicked(Dialog dialog,
									int buttonIndex) {
								if (buttonIndex == Constant.DIALOG_BUTTON_OK) {
									dialog.dismiss();
									finish();
									return;
								}
							}
						});

			} else if (action.equals("com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE")) {
				finish();
			}

		}

	}

	/**
	 * Gates every send. It returns false, and shows a notice, only for a nonzero user type in a
	 * one-to-one chat where the relation code is not 1. In every other case it returns true.
	 */
	private boolean isCancelSendMessage() {
		boolean f = true;
		if (app.getUser_2().getUserType() != 0 
				&& chatType == MsgType.chat) {
			int contact = DBManager.getInstance(ChatWindowActivity.this).queryFriendContact(app.getUser_2().getUserid(), user);
			if (contact != 1) {
				f = false;
				AppMsgUtils.showConfirm(ChatWindowActivity.this, "你们还不是好友，无法进行聊天");
			}
			
		}
		
		return f;
	}

}
