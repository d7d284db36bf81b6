/*
 * Chat home screen: a tab strip over a ViewPager of child pages, plus a bar that shows network and
 * server connection state. onActivityCreated clears notifications, registers myReceiver for eight
 * actions and wires the views. If emoticons are not yet loaded, it loads them on a background
 * thread. It also sets up the manual reconnect button. myReceiver picks a branch by action string
 * to toggle the warning bar, spinner and reconnect button. After a successful reconnect it opens
 * any push message left in the host activity's intent and may start loading bind users. The
 * completion broadcast for that load sends the bind list over XMPP. onDestroyView unregisters the
 * receiver.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.chat.utils.FaceConversionUtil;
import com.dalvedor.chat.utils.NotiManager;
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
import com.dalvedor.fspackage.adapter.DouXinPagerAdapter;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.entity.PushBundle;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadingBindUserUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 豆信
 */
public class DouXinFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "DouXinFragment";
	private PagerSlidingTabStrip tabs;
	private DouXinPagerAdapter pageAdapter;
	private ViewPager pager;
	private Activity myActivity;

	private LinearLayout network_layout;
	private ImageView warningImageView;
	private ProgressBar progressBar;
	private TextView warningText;
	
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from onAttach so the notification manager has a context during onActivityCreated.
		myActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZBLog.e("FE-LifeDDD", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_douxin, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionbar();
		// 清除通知栏
		NotiManager.cleanNotification(myActivity);
		// 注册广播
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.jspackage.NETWORKJUDGEBROADCAST",
				myReceiver);
		// Every action registers the same receiver, so each action string here needs a matching
		// branch in onReceive.
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.RECONNECT_RESULT",
				myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.AUTO_RECONNECT_RESULT",
				myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.AUTO_RECONNECTING",
				myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.AUTO_RECONNECT_FAIL",
				myReceiver);
		RegisterBroadCastUtils
				.registerMyReceiver(
						getActivity(),
						"com.dalvedor.fspackage.CONNECT_OPENFIRE_START",
						myReceiver);

		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.fspackage.LOAD_BINDUSER_COMPLETE",
				myReceiver);

		// 注册绑定账号广播
		RegisterBroadCastUtils.registerMyReceiver(getActivity(),
				"com.dalvedor.jspackage.BINDUSERSUCCESS",
				myReceiver);

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setTextSize(17);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		network_layout = (LinearLayout) rootView
				.findViewById(R.id.network_layout);
		network_layout.setOnClickListener(this);
		warningText = (TextView) rootView.findViewById(R.id.warningText);
		warningImageView = (ImageView) rootView
				.findViewById(R.id.warningRightView);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.reConnectProgress);

		// A child fragment manager ties the pager's pages to this fragment's own lifecycle.
		pageAdapter = new DouXinPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pageAdapter);
		tabs.setViewPager(pager);
		// 加载表情
		if (!app.isLoadFace) {
			// 表情适配
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread; the app flag is set only after getFileText
					// returns.
					FaceConversionUtil.getInstace().getFileText(app);
					app.setLoadFace(true);
				}
			}).start();
		}
		// 重新连接服务器
		reconnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 正在重连则重连，否则重新登录
				if (app.xmppapiManager().isReconnecting) {
					// If a reconnect is already under way it is resumed; otherwise a full login is
					// started.
					XMPPManager.getInstance().reconnectOpenfire(app);
				} else {
					XMPPManager.getInstance().loginOpenfire(app);
				}
				// The button stays hidden and the spinner stays visible until a later connection
				// broadcast changes them.
				reconnectBtn.setVisibility(View.GONE);
				showConnectingImage();
			}
		});

	}

	/**
	 * 初始话标题栏
	 */
	private void initActionbar() {
		navTitleText.setText(getString(R.string.douxin));
		rightTop_bto.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		ZBLog.e(TAG, "onResume");

		// Two separate checks: when online the bar is hidden; when offline only its text and
		// spinners are updated, and its visibility is left as it was.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			network_layout.setVisibility(View.GONE);
		}
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			warningText.setText(R.string.net_unavailable);
			progressBar.setVisibility(View.GONE);
			connectingImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示服务器正在连接的标识
	 */
	private void showConnectingImage() {
		connectingImageView.setVisibility(View.VISIBLE);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation speed constant instead of easing at each turn.
		operatingAnim.setInterpolator(lin);
		connectingImageView.startAnimation(operatingAnim);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST")) {
				// A true "network" extra means offline. When the extra is absent it defaults to
				// false, so the bar is hidden.
				boolean isoff = intent.getBooleanExtra("network", false);// 判断当前网络的状态
				if (isoff) {
					warningImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					warningText.setText(R.string.net_unavailable);
					network_layout.setVisibility(View.VISIBLE);
				} else {
					network_layout.setVisibility(View.GONE);
				}
			} else if (action
					.equals("com.dalvedor.fspackage.RECONNECT_RESULT")) {
				// Status values other than the two constants leave the views unchanged.
				int status = intent.getExtras().getInt("status");
				if (status == Constant.RESPONSE_STATUS_FAIL) {
					connectingImageView.setVisibility(View.GONE);
					connectingImageView.clearAnimation();
					reconnectBtn.setVisibility(View.VISIBLE);
				} else if (status == Constant.RESPONSE_STATUS_SUCESS) {
					connectingImageView.setVisibility(View.GONE);
					connectingImageView.clearAnimation();
					// The push bundle is read from the host activity's intent and removed before
					// handling, so a later reconnect success does not open it again.
					Bundle bundle = getActivity().getIntent().getExtras();
					if (bundle != null) {
						PushBundle pushBundle = (PushBundle) bundle
								.getParcelable("pushBundle");
						if (pushBundle != null) {
							getActivity().getIntent().removeExtra("pushBundle");
							handlerPushMsg(pushBundle);
						}
					}
					// The tag is set before loading starts, so further reconnect successes do not
					// start another load while it stays true.
					if (!app.isLoadBindUserTag()) {
						// 重连成功后再重新获取一下bindusers
						app.setLoadBindUserTag(true);
						LoadingBindUserUtils.loadBindUser(app, getActivity());
					}
					reconnectBtn.setVisibility(View.GONE);
					network_layout.setVisibility(View.GONE);
					warningImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			} else if (action
					.equals("com.dalvedor.fspackage.AUTO_RECONNECT_RESULT")) {
				// Whatever the outcome, an automatic reconnect result hides both the spinner and
				// the reconnect button.
				connectingImageView.setVisibility(View.GONE);
				connectingImageView.clearAnimation();
				reconnectBtn.setVisibility(View.GONE);
			} else if (action
					.equals("com.dalvedor.fspackage.AUTO_RECONNECTING")) {
				// When offline, nothing changes here, so the offline state set by the network
				// broadcast stays on screen.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					showConnectingImage();
					reconnectBtn.setVisibility(View.GONE);
				}
			} else if (action
					.equals("com.dalvedor.fspackage.AUTO_RECONNECT_FAIL")) {
				// The retry button is offered only while a network is available.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					connectingImageView.setVisibility(View.GONE);
					connectingImageView.clearAnimation();
					reconnectBtn.setVisibility(View.VISIBLE);
				}
			} else if (action
					.equals("com.dalvedor.fspackage.CONNECT_OPENFIRE_START")) {
				showConnectingImage();
				reconnectBtn.setVisibility(View.GONE);
			} else if (action
					.equals("com.dalvedor.fspackage.LOAD_BINDUSER_COMPLETE")) {
				// 更新豆信助手的角标数
				DBManager.getInstance(app).updateBadgeCount(
						app.getUser_2().getUserid(),
						"40004041@127.0.0.1");
				// Builds one JSON object per bind user. Two users with ids "a" and "b" give
				// [{"user":"a"},{"user":"b"}]; with no bind users, "[]" is sent.
				ArrayList<BindUser> binduserList = BindUserPersistence
						.selectAllBindUser(getActivity(),
								app.getUser_2().getUserid());
				ArrayList<JSONObject> bindInfo = new ArrayList<JSONObject>();
				// 遍历绑定用户，组织成JSON后发送消息
				for (BindUser bindUser : binduserList) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user", bindUser.getBindId());
					bindInfo.add(new JSONObject(map));
				}
				JSONArray array = new JSONArray(bindInfo);
				XMPPManager.getInstance().sendLoadBindUserMessage(app,
						array.toString());

			} else if (action
					.equals("com.dalvedor.jspackage.BINDUSERSUCCESS")) { 
			}

		}

		// 处理推送过来的消息
		private void handlerPushMsg(PushBundle pushBundle) {
			// Chooses the screen for a push message. A chat type containing "groupchat" opens the
			// group chat window. Otherwise the uid gets the fixed domain suffix if missing and is
			// matched against fixed service ids, each with its own screen. Any other uid opens a
			// one-to-one chat, unless JudgeConstancUtils excludes it.
			Intent intent = null;
			String name = pushBundle.getName();
			if (pushBundle.getChatType().contains("groupchat")) {//如果是群聊天
				String uid = pushBundle.getUid();
				// When both are present, name keeps only the text between the first "(" and the
				// last ")". For example, "Class(Grade 3)" gives "Grade 3".
				intent = new Intent(getActivity(), ChatWindowActivity.class);
				// 处理群聊天窗口的消息
				if (name.indexOf("(") >= 0 && name.lastIndexOf(")") > name.indexOf("(")) {
					name = name.substring(name.indexOf("(") + 1,
							name.lastIndexOf(")"));
				}
				intent.putExtra("User", uid);
				intent.putExtra("chattype", pushBundle.getChatType());
				intent.putExtra("Username", name);
			} else {
				String uid = pushBundle.getUid();
				// uid没有@127.0.0.1的话补上
				if (!uid.contains("@127.0.0.1")) {
					// For example, "12345" gains the suffix, so it can be compared with the full
					// ids below.
					uid = uid + "@127.0.0.1";
				}
				if (uid.equals("40001001@127.0.0.1")) {// 通知
					// The notice id comes from the "att" JSON. If parsing fails or "id" is
					// missing, intent becomes null and the check below skips navigation.
					try {
						intent = new Intent(getActivity(), NoticActivity.class);
						intent.putExtra("pushNoticId",
								new JSONObject(pushBundle.getAtt())
										.getString("id"));
					} catch (JSONException e) {
						intent = null;
						e.printStackTrace();
					}
				} else if (uid.equals("40001002@127.0.0.1")) { // 作业
					intent = new Intent(getActivity(), NWorkActivity.class);
				} else if (uid.equals("40001003@127.0.0.1")) { // 成绩
					intent = new Intent(getActivity(),
							StudentScoreActivity.class);
				} else if (uid.equals("40001004@127.0.0.1")) { // 考勤
					intent = new Intent(getActivity(), AttenActivity.class);
				} else if (uid.equals("40001005@127.0.0.1")) { // 表现
					intent = new Intent(getActivity(), StudentPerfActivity.class);
				} else if (uid.equals("40001006@127.0.0.1")) { // 点评
					intent = new Intent(getActivity(),
							StudentCommentActivity.class);
				} else if (uid.equals("40001007@127.0.0.1")) { // 投票
					intent = new Intent(getActivity(), VoteActivity.class);
				} else if (uid.equals("40001009@127.0.0.1")) { // 课程表
					intent = new Intent(getActivity(), TimeTableActivity.class);
				} else if (uid.equals("40001010@127.0.0.1")) { // 工资条
					intent = new Intent(getActivity(), WageActivity.class);
				} else if (uid.equals("40004040@127.0.0.1")) { // 系统消息
					intent = new Intent(getActivity(), SystemMsgActivity.class);
				} else if (uid.equals("40001008@127.0.0.1")) { // 家信宝服务
					intent = new Intent(getActivity(), JXBServiceActivity.class);
				} else if (uid.equals("40001012@127.0.0.1")) { // 礼品回执
					intent = new Intent(getActivity(), ReceiveGiftActivity.class);
				} else if (uid.equals("40001011@127.0.0.1")) { // 新功能
					intent = new Intent(getActivity(), NewFeatureActivity.class);
				} else {
					if (JudgeConstancUtils.isNoShowPashId(uid)) { // 不在这处理的一些ID
						// Excluded ids return before any intent is built, so no screen opens.
						return;
					}
					intent = new Intent(getActivity(), ChatWindowActivity.class); // 联系人
					intent.putExtra("User", uid);
					intent.putExtra("chattype", pushBundle.getChatType());
					intent.putExtra("Username", name);
				}
			}
			// 解析推送附加信息失败时不跳转
			if (intent == null) {
				return;
			}
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		ZBLog.e(TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		// The action string is Android's general settings screen, opened when the network bar is
		// tapped.
		Intent intent = new Intent("android.settings.SETTINGS");
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in onActivityCreated. Any exception while unregistering is
		// logged instead of propagating.
		try {
			if (myReceiver != null) {
				getActivity().unregisterReceiver(myReceiver);
			}
		} catch (Exception e) {
			ZBLog.e(TAG, "注销豆信页面的广播出现异常");
		}
	}
}
