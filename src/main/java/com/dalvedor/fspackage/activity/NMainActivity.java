/*
 * Hosts the five-tab main screen and starts the user's session behind it. onCreate registers the
 * chat and reconnection broadcast receivers, logs in again (through the HTTP API, or straight to
 * the chat server through XMPPManager.loginOpenfire), loads user info and promo slides, and then
 * builds the tab host. A RadioGroup switches tabs and records the chosen index in the static
 * showTabIndex. Room-creation IQs go out only after two flags are set: one by the user-info
 * callback and one by the room-info-loaded broadcast. Incoming message broadcasts play a sound,
 * post notifications and toggle the static badge views, which other classes can hide through
 * hideBadge.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.Constant;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dalvedor.chat.asmack.extensions.CreateRoomIQ;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.chat.utils.NotiManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.BadgeView;
import com.dalvedor.fspackage.customui.DialogButtonClicked;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.entity.ActivityEntity;
import com.dalvedor.fspackage.entity.ApkEntity;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.fragment.DouXinFragment;
import com.dalvedor.fspackage.fragment.NUserInfoFragment;
import com.dalvedor.fspackage.fragment.SchoolFragment;
import com.dalvedor.fspackage.fragment.StudyZoneFragment;
import com.dalvedor.fspackage.fragment.SunshineFragment;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkStateService;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.FileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.JudgeServiceisRun;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.UpdateKeyUtils;
import com.dalvedor.fspackage.utils.UpdateManager;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NMainActivity  extends BaseActivity implements DataParserComplete{

	private static final String TAG="NMainActivity";
	/**
	 * Index of the visible tab, set by the RadioGroup listener and by initView; ChatMessageReciver
	 * reads it to decide whether to show the douxin badge.
	 */
	public static int showTabIndex=2;
	private SliderLayout sliderLayout;
	private RelativeLayout activityLayout;
	private ImageButton closeActivtyBtn;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	protected TextView barTitleText;
	/**
	 * Second gate for sendCreateRoomIQ; set true only when LoadUserMucInfoDoneReceiver gets the
	 * room-info-loaded action.
	 */
	private boolean isLoginOpenfireSuccess;
	/**
	 * Room-creation IQs gathered from the user-info response; they are held here until both gates
	 * in sendCreateRoomIQ are open.
	 */
	private ArrayList<CreateRoomIQ> criqList;
	protected ImageButton navLeftBtn,navRightBtn;
	private Intent intent;
	private ReconnectionOpenfireReceiver recOfReceiver;
	private AutoReconnectionSuccessReceiver arsReceiver;
	private ChatMessageReciver cmReciver;
	private GroupBackReceiver gbReceiver;
	/**
	 * 加载用户房间信息是否加载完成
	 */
	private LoadUserMucInfoDoneReceiver lmndReceiver;
	/**
	 * Launch-intent extra; when true, initView opens the user-info tab instead of douxin and sends
	 * a broadcast one second later.
	 */
	private Boolean BindExplain;
	/**
	 * First gate for sendCreateRoomIQ; set true in the readUserInfo success callback.
	 */
	private boolean isLoadUsreInfoDone=false;
	/**
	 * Static so hideBadge can reach them without an instance; onDestroy nulls them only when they
	 * were built with this activity's context, so tearing down an older instance leaves a newer
	 * instance's badges in place.
	 */
	private static BadgeView badgeView,sBadgeView,douxinBadgeview;
	private ImageView featureImg,sunShineImg,douxinImg;
	/**
	 * 主界面fragment
	 **/
	private final Class fragments[]={
		SchoolFragment.class,DouXinFragment.class,SunshineFragment.class,StudyZoneFragment.class,NUserInfoFragment.class
	};
	/**
	 * Shows the connection-failed toast on the main thread when it receives a message whose what
	 * is 1.
	 */
	private Handler eHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(NMainActivity.this, "连接即时消息失败，请重新登录",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Network-state receiver: a false "network" extra means the network is back. It then either
	 * resumes an ongoing reconnection or runs a full autoLogin.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST")){
				boolean isoff=intent.getBooleanExtra("network", false);
				if(!isoff){//网络可用
					if(app.xmppapiManager().isReconnecting){
						app.xmppapiManager().connectionConfigureNetwork(true);
					}else{
						autoLogin();
					}
				}

			}
		}
	};

	/**
	 * Registers every receiver before autoLogin and readUserInfo start, so broadcasts caused by
	 * the login or room loading are not missed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_main);
		ZBLog.e(TAG, "onCreate");
		isLoginOpenfireSuccess=false;
		criqList=new ArrayList<>();
		BindExplain=getIntent().getBooleanExtra("BindExplain", false);
		recOfReceiver=new ReconnectionOpenfireReceiver();
		IntentFilter filter1=new IntentFilter("com.dalvedor.fspackage.RECONNECT_OPENFIRE");
		filter1.addAction("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS");
		registerReceiver(recOfReceiver, filter1);
		arsReceiver=new AutoReconnectionSuccessReceiver();
		IntentFilter filter2=new IntentFilter("com.dalvedor.fspackage.AUTO_RECONNECT_RESULT");
		registerReceiver(arsReceiver, filter2);
		gbReceiver=new GroupBackReceiver();
		IntentFilter gbfilter =new IntentFilter("com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED");//group back.
		registerReceiver(gbReceiver,gbfilter);	
		IntentFilter rmFilter=new IntentFilter("com.dalvedor.fspackage.RECIVER_MESSAGE");
		rmFilter.addAction("com.dalvedor.fspackage.CRUSH_DOWN_LINE");
		cmReciver=new ChatMessageReciver();
		registerReceiver(cmReciver, rmFilter);	
		lmndReceiver=new LoadUserMucInfoDoneReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.dalvedor.fspackage.LOAD_USER_ROOM_INFO_DONE");//登录openfire成功加载房间信息成功
		filter3.addAction("com.dalvedor.fspackage.MUC_NONE_ROOM");
		filter3.addAction("com.dalvedor.fspackage.MUC_CREATE_ROOM_DONE");
		filter3.addAction("com.dalvedor.fspackage.MUC_WAITING_CREATE_ROOM");
		registerReceiver(lmndReceiver, filter3);//注册广播
		// updateVersion4 and autoCheckUpdate both return at once when no local user is stored.
		updateVersion4();
		autoCheckUpdate();
		// initWidget must run before initBadgeView, because the badges attach to the image views
		// that initWidget looks up.
		initWidget();	
		autoLogin();	
		// initBadgeView must run before initView: the mTabRg.check call in initView fires the
		// listener, which calls hide on douxinBadgeview and would fail on a null badge.
		initBadgeView();
		initView();
		handleActivityList();
		// Finishes this activity and opens the login screen if no local user exists.
		readUserInfo();
		resgisterReciver();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears the launcher icon count that ChatMessageReciver sets to 1 while the app is in the
		// background.
		ShortcutBadger.removeCount(this);
		ZBLog.e(TAG, "onResume");
	}
	/**
	 * Adds one tab per fragment class, tagged "0" to "4", so each tab index matches the fragment's
	 * position in the fragments array.
	 */
	private void initView(){
		mTabHost=(FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count=fragments.length;

		for(int i=0;i<count;i++){
			TabHost.TabSpec tabSpec=mTabHost.newTabSpec(""+i).setIndicator(""+i);
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabRg=(RadioGroup)findViewById(R.id.main_tab);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button to its tab index and hides that tab's badge where it has
				// one; the same index is stored in showTabIndex.
				switch (checkedId) {
				case R.id.schoolInfo:
					mTabHost.setCurrentTab(0);
					showTabIndex=0;
					break;
				case R.id.douxin:
					mTabHost.setCurrentTab(1);
					douxinBadgeview.hide();
					showTabIndex=1;
					break;
				case R.id.sunshineschool:
					mTabHost.setCurrentTab(2);
					sBadgeView.hide();
					showTabIndex=2;
					break;
				case R.id.interactive:
					mTabHost.setCurrentTab(3);
					badgeView.hide();
					// Resets the stored "feature" unread count to "0" for the current user, so the
					// interactive badge starts from zero after this tab has been viewed; this
					// needs getUser_2 to be non-null.
					ContentValues values1 = new ContentValues();
					values1.put("count", "0");
					app.helper.update("flagcount",values1,"userid=? and type=?",new String[]{app.getUser_2().getUserid(),"feature"});
					showTabIndex=3;
					break;
				case R.id.userInfo:
					mTabHost.setCurrentTab(4);
					showTabIndex=4;
					break;
				default:
					break;
				}
			}
		});
		// With the bind-explain flag the user-info tab is selected, and the broadcast goes out one
		// second after the switch rather than at once.
		if(BindExplain){
			mTabHost.setCurrentTab(4);
			mTabRg.check(R.id.userInfo);
			final Intent broadcastIntent=new Intent("com.dalvedor.jspackage.BINDEXPLAINBROADCAST");
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sendBroadcast(broadcastIntent);
				}
			}, 1000);
		}else{
			// Default start: the douxin tab. check() fires the listener, which also hides the
			// douxin badge.
			showTabIndex=1;
			mTabHost.setCurrentTab(1);
			mTabRg.check(R.id.douxin);
		}
	}
	/**
	 * Null-safe because the badges are null before initBadgeView runs and after onDestroy clears
	 * them.
	 */
	public static void hideBadge(){
		if(douxinBadgeview!=null){
			douxinBadgeview.hide();
		}
	}
	/**
	 * Sends the queued IQs only when the user info has loaded and room info has arrived, whichever
	 * happens second. Example: user info finishes first, so nothing is sent; the room-info
	 * broadcast then makes both flags true and every queued IQ is sent. The app-level flag is
	 * cleared first, so later calls do not send them again.
	 */
	private void sendCreateRoomIQ(){
		if(isLoadUsreInfoDone&&isLoginOpenfireSuccess){
			if(app.isNeedToCreateRoom()){
				app.setNeedToCreateRoom(false);
				for(CreateRoomIQ crIq:criqList){
					app.xmppapiManager().sendIQPacket(crIq);
				}
			}
		}
	}

	/**
	 * When the app does not need a full login, only the chat server login runs. Otherwise the
	 * stored username and password hash are sent with a derived key and a push flag, and the
	 * result comes back to this activity's parserCompleteSuccess or parserCompleteFail.
	 */
	private void autoLogin(){
		if(!app.isNeedToLogin){
			XMPPManager.getInstance().loginOpenfire(app);
		}else{
			String username=ConfigFileUtils.getConfigInfo(NMainActivity.this, app.loginConfigFileName, "username");
			String md5psd=ConfigFileUtils.getConfigInfo(NMainActivity.this, app.loginConfigFileName, "password");
			String key=new KeyUtils().getKey(username);
			// The "login_flag" file maps username to userId and userId to "1"; both are written by
			// parserCompleteSuccess. Until a successful login has stored them, push stays "0".
			String userId = ConfigFileUtils.getConfigInfo(this, "login_flag", username);
			String push="0";
			if( userId != null && userId.length() > 0 ){
				push = ConfigFileUtils.getConfigInfo(this, "login_flag", userId);
				ZBLog.e("1登录标示：push=" , push);
			}
			ZBLog.e("2登录标示：push=" , push);
			BasicPareseManager.login(NMainActivity.this, username, md5psd,push,key,this);
		}
	}

	private void initWidget(){
		// Held for exit(), which stops the network service with it.
		intent = new Intent(this, NetworkStateService.class);	
		JPushInterface.init(this);
		// The alias is the stored DeviceToken with its hyphens removed; for example "ab-cd"
		// becomes "abcd".
		JPushInterface.setAlias(this, ConfigFileUtils.getConfigInfo(this, app.loginConfigFileName, "DeviceToken").replace("-", ""), new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				ZBLog.e("UUID2:", alias);
			}
		});
		Log.LOG=false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		// These lookups depend on setCustomView having run first; otherwise getCustomView would
		// have no such children.
		navLeftBtn=(ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.navLeftBtn);
		navRightBtn=(ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.navRightBtn);
		barTitleText=(TextView)getSupportActionBar().getCustomView().findViewById(R.id.mytext);
		featureImg=(ImageView)findViewById(R.id.featureImg);
		sunShineImg=(ImageView)findViewById(R.id.sunShineImg);
		douxinImg=(ImageView)findViewById(R.id.douXinImg);
	}




	/**
	 * Attaches a top-right badge to each tab icon; the three sizes differ (15, 13 and 18) for the
	 * feature, sunshine and douxin icons.
	 */
	private void initBadgeView(){
		badgeView = new BadgeView(this, featureImg);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView.setBadgeMargin(10);
		badgeView.setWidth(15);
		badgeView.setHeight(15);
		sBadgeView=new BadgeView(this,sunShineImg);
		sBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		sBadgeView.setBadgeMargin(10);
		sBadgeView.setWidth(13);
		sBadgeView.setHeight(13);

		douxinBadgeview=new BadgeView(this, douxinImg);
		douxinBadgeview.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		douxinBadgeview.setBadgeMargin(10);
		douxinBadgeview.setWidth(18);
		douxinBadgeview.setHeight(18);
	}

	private void resgisterReciver(){
		RegisterBroadCastUtils.registerMyReceiver(this,
				"com.dalvedor.jspackage.NETWORKJUDGEBROADCAST", myReceiver);
	}
	/**
	 * The slide area stays hidden unless at least one activity slide is added, and the close
	 * button hides it again. No request is made when there is no local user.
	 */
	private void handleActivityList() {
		sliderLayout=(SliderLayout)findViewById(R.id.slider);
		activityLayout=(RelativeLayout)findViewById(R.id.activityLayout);
		closeActivtyBtn=(ImageButton)findViewById(R.id.closeActivityBtn);
		activityLayout.setVisibility(View.GONE);
		closeActivtyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activityLayout.setVisibility(View.GONE);
			}
		});
		sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		if(app.getUser_2()==null){
			return;
		}
		CommonManager.getActivityList(app,new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				final List<ActivityEntity> activities= (List<ActivityEntity>) object;
				// An empty list adds no slides, so the layout stays GONE.
				for(final ActivityEntity model:activities){
					// slider 1.1.5 has no textVisibility(false): its DefaultSliderView is the slide without text
					DefaultSliderView textSliderView=new DefaultSliderView(NMainActivity.this);
					textSliderView.description(model.getTitle()).image(model.getImgurl()).
							setScaleType(BaseSliderView.ScaleType.FitCenterCrop).
							setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
								@Override
								public void onSliderClick(BaseSliderView slider) {
									// Tapping a slide opens its page URL in the in-app web view.
									Intent intent=new Intent(NMainActivity.this,CommonWebViewActivity.class);
									intent.putExtra("url",model.getHttpurl());
									startActivity(intent);
								}
							});
					// The image URL is also stored in the slide's bundle.
					textSliderView.bundle(new Bundle());
					textSliderView.getBundle().putString("url", model.getImgurl());
					sliderLayout.addSlider(textSliderView);
					activityLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void parserCompleteFail(int error) {

			}
		});
	}
	/**
	 * Unregisters all six receivers that onCreate assigned and registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(badgeView!=null&&badgeView.getContext()==this){
			badgeView=null;
			sBadgeView=null;
			douxinBadgeview=null;
		}
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if(lmndReceiver!=null){
			unregisterReceiver(lmndReceiver);
		}
		if(recOfReceiver!=null){
			unregisterReceiver(recOfReceiver);
		}
		if(arsReceiver!=null){
			unregisterReceiver(arsReceiver);
		}
		if(cmReciver!=null){
			unregisterReceiver(cmReciver);
		}
		if(gbReceiver!=null){
			unregisterReceiver(gbReceiver);
		}
	}

	/**
	 * 检查软件更新
	 */
	private void autoCheckUpdate() {
		// The school code of the local user is required for the update query.
		if(app.getUser_2()==null){
			return;
		}
		UpdateKeyUtils updateKeyUtils=new UpdateKeyUtils(new KeyUtils().getSystemTime());
		BasicPareseManager.updateApp(this,app.getUser_2().getSchoolCode(),new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				ApkEntity apkEntity=(ApkEntity) object;
				// An update prompt appears only when the server returns an entity with a non-empty
				// download URL.
				if(apkEntity!=null&&apkEntity.getUrl().length()>0){
					UpdateManager manager=new UpdateManager(NMainActivity.this,apkEntity,true);
					manager.checkUpdateInfo();
				}
			}
			@Override
			public void parserCompleteFail(int error) {

			}
		});
	}

	/**
	 * Dismisses the shared progress dialog when the countdown ends; the individual ticks do
	 * nothing.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			LoadDialog.dissPressbar();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Without a stored user, the login screen is opened instead. Otherwise a progress dialog stays
	 * up until the user-info request succeeds or fails.
	 */
	private void readUserInfo(){
		if (app.getUser_2() == null) {//未获取到本地账户信息
			final Intent intent=new Intent(NMainActivity.this,NewLoginActivity.class);
			startActivity(intent);
			NMainActivity.this.finish();
		}else{//已经获取到本地信息
			LoadDialog.showPressbar(NMainActivity.this);
			BasicPareseManager.userinfo(app,new DataParserComplete() {
				@Override
				public void parserCompleteSuccess(Object object) {
					// The response is the list of room-creation IQs. It is appended, not replaced,
					// and then the first gate is opened.
					ArrayList<CreateRoomIQ> tempCriqList=(ArrayList<CreateRoomIQ>) object;
					criqList.addAll(tempCriqList);
					isLoadUsreInfoDone=true;
					sendCreateRoomIQ();//加载用户信息完成,发送roomIq
					LoadDialog.dissPressbar();
				}
				@Override
				public void parserCompleteFail(int error) {
					LoadDialog.dissPressbar();
				}
			});
		}
	}
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes the activity directly; it always goes through the double-press check
		// in exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Quits only on a second back press within 2000 ms. Example: a press at 10000 shows the hint
	 * and stores 10000; a press at 11500 (1500 later) quits; a press at 12500 (2500 later) shows
	 * the hint again.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			AppMsgUtils.showInfo(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			// Logs out of chat, stops the network service if it is running, finishes every tracked
			// activity and then ends the process.
			app.xmppapiManager().logout();
			if (JudgeServiceisRun.isRun(this, NetworkStateService.class
					.getCanonicalName())) {
				ZBLog.e(TAG, "onDestroy");
				stopService(intent);
			}
			ZBLog.e("Exit:", app.activityList.size()+"all");
			for (Activity act : app.activityList) {
				act.finish();
			}
			System.exit(0);
		}
	}
	/**
	 * Runs once per user: the first time the "version4" key is missing from that user's config
	 * file, the file is cleared and the key is written, so later starts skip this step.
	 */
	private void updateVersion4(){
		if(app.getUser_2()==null){
			return;
		}
		String isFirst=ConfigFileUtils.getConfigInfo(NMainActivity.this, app.getUser_2().getUserid(), "version4");
		if(JudgeConstancUtils.isEmpty(isFirst)){
			if(app!=null){
				ConfigFileUtils.clearConfigInfo(NMainActivity.this, app.getUser_2().getUserid());
				ConfigFileUtils.save(NMainActivity.this, app.getUser_2().getUserid(), "version4", "noFirst");
			}
		}
	}

	/**
	 * 登陆成功
	 */
	@Override
	public void parserCompleteSuccess(Object object) {
		// Login success from autoLogin: stores the user, starts the chat login and writes the
		// login_flag mappings (userId to "1", username and loginName to userId) that autoLogin
		// reads next time.
		User user = (User) object;
		app.setUser(user);// 成功后设置当前用户
		// 登陆openfire
		XMPPManager.getInstance().loginOpenfire(app);
		String username = ConfigFileUtils.getConfigInfo(NMainActivity.this,
				app.loginConfigFileName, "username");
		ConfigFileUtils.save(this, "login_flag", user.getUserid(), "1");
		ConfigFileUtils.save(this, "login_flag", username, user.getUserid());
		ConfigFileUtils.save(this, "login_flag", user.getLoginName(), user.getUserid());
		FileUtils.saveUserInfo(NMainActivity.this,user);//保存用户User
	}

	/**
	 * 登陆失败
	 */
	@Override
	public void parserCompleteFail(int error) {
		// Only these three error codes show the re-login dialog; other failures are ignored here.
		if (error == 5 || error == 3 || error == 4) {
			app.showDialog(NMainActivity.this, "系统提示", "身份验证失败，请重新登录",
					"确定", null, false, new DialogButtonClicked() {
						@Override
						public void DialogButtonClicked(Dialog dialog,
								int buttonIndex) {
							switch (buttonIndex) {
								case Constant.DIALOG_BUTTON_OK:
									dialog.dismiss();
									Intent intent = new Intent(NMainActivity.this,
											NewLoginActivity.class);
									// Marks the session as logged out before the login screen is
									// opened and this activity finishes.
									ConfigFileUtils.save(NMainActivity.this,app.loginConfigFileName,"isLogout", String.valueOf(true));
									startActivity(intent);
									NMainActivity.this.finish();
									break;
								default:
									break;
							}
						}
					});
		}

	}

	/**
	 * Handles new-message and forced-offline broadcasts. Badge updates run for every message,
	 * whichever alert branch is taken.
	 */
	class ChatMessageReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dalvedor.fspackage.RECIVER_MESSAGE")) {
				ChatEntity msg = (ChatEntity) intent.getExtras().get("Msg");
				ZBLog.e(TAG, "MSG.getuser = " + msg.getUser());
				// When offline, notifications are only cleared. IDs matched by isNoShowPashId
				// trigger an update check instead of an alert. Other IDs not matched by
				// isShowPashId get a sound and notification.
				if (app.isOffline()) {
					NotiManager.cleanNotification(NMainActivity.this);
				}else if(JudgeConstancUtils.isNoShowPashId(msg.getUser())){
					autoCheckUpdate();
				}else if(!JudgeConstancUtils.isShowPashId(msg.getUser())){
					boolean mediaPlayTag = false;
					// Private chat sounds by default, group chat does not, and other message types
					// never sound.
					if(msg.getMsgType()== MsgEntity.MsgType.chat){
						mediaPlayTag = ConfigFileUtils.readSecureBoolean(NMainActivity.this,"sound_tag",true);
					}else if(msg.getMsgType()== MsgEntity.MsgType.groupchat){
						mediaPlayTag = ConfigFileUtils.readSecureBoolean(NMainActivity.this,"group_tag",false);
					}
					if(mediaPlayTag){
						MediaPlayer mp=MediaPlayer.create(NMainActivity.this,R.raw.beep);
						// Each beep gets its own player, which releases itself when playback ends.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					}
					// Only while the app is in the background: set the launcher count to 1 and
					// post a system notification.
					if (JudgeServiceisRun.isBackground(NMainActivity.this)) {
						ShortcutBadger.applyCount(NMainActivity.this,1);
						NotiManager.showDefaultNotification(context,msg);
					}
				}
				// Off the douxin tab the badge always shows; on it, a getShowBadge value of 0
				// hides it and any other value shows it.
				if(NMainActivity.showTabIndex!=1){
					douxinBadgeview.show();
				}else{
					int type= ZBApplication.getShowBadge();
					if(type==0){
						douxinBadgeview.hide();
					}else{
						ZBLog.e("","0----------------------这里显示啊啊啊啊啊啊");
						douxinBadgeview.show();
					}
				}
			} else if (action.equals("com.dalvedor.fspackage.CRUSH_DOWN_LINE")) {
				// The dialog is shown on the current activity, because this one may not be in
				// front. Confirming cancels the notification, finishes all tracked activities and
				// opens the login screen.
				app.showDialog(app.getCurrentActivity(), "系统提示",
						"你的账号在其他地方登录，请确认是否是你本人登录！", "确定", null, false, new DialogButtonClicked() {
							@Override
							public void DialogButtonClicked(Dialog dialog, int buttonIndex) {
								switch (buttonIndex) {
									case Constant.DIALOG_BUTTON_OK:
										NotificationManager nti =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
										nti.cancel(10234);
										for (Activity act : app.activityList) {
											act.finish();
										}
										ConfigFileUtils.save(NMainActivity.this,app.loginConfigFileName,"isLogout", String.valueOf(true));
										Intent intent = new Intent(NMainActivity.this,NewLoginActivity.class);
										startActivity(intent);
										break;
									default:
										break;
								}
							}
						});
			}
		}
	}

	/**
	 * Removes the local group record for the room named in the "info" extra, scoped to the current
	 * chat user.
	 */
	class GroupBackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			HashMap<String, String> info = (HashMap<String, String>) intent
					.getExtras().get("info");
			String room = info.get("room");
			DBManager.getInstance(NMainActivity.this).deleteGroupsByGroupId(
					app.xmppapiManager().getUser(), room);
		}
	}

	/**
	 *	自动重连openfire 成功后重连本地房间
	 */
	class AutoReconnectionSuccessReceiver extends BroadcastReceiver {
		/**
		 * After an automatic reconnect, room configuration is sent again so the local rooms are
		 * rejoined.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			XMPPManager.getInstance().sendConfigureMucIQ(app);
		}
	}

	/**
	 * 重连openfire
	 */
	class ReconnectionOpenfireReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the chat server login on an explicit reconnect or account-switch broadcast.
			XMPPManager.getInstance().loginOpenfire(app);
		}
	}

	private class LoadUserMucInfoDoneReceiver extends BroadcastReceiver{


		@Override
		public void onReceive(Context content, Intent intent) {
			ZBLog.e("已经在这到来了：",intent.getAction());
			// Of the four registered actions, only LOAD_USER_ROOM_INFO_DONE goes on to join rooms;
			// the other three are ignored here.
			if (intent.getAction().equals("com.dalvedor.fspackage.MUC_CREATE_ROOM_DONE")
					||intent.getAction().equals("com.dalvedor.fspackage.MUC_NONE_ROOM")
					||intent.getAction().equals("com.dalvedor.fspackage.MUC_WAITING_CREATE_ROOM")) {
				return ;
			}else{
				ZBLog.e("我要去加入群里面了","要聊天啦");
				XMPPManager.getInstance().checkUserMucInfoAndJoinRoom(app);//房间信息加载完成,进入房间
				// Sets the second gate and tries sendCreateRoomIQ, which sends only if the user
				// info has already loaded.
				isLoginOpenfireSuccess=true;
				sendCreateRoomIQ();//登录openfire成功,发送roomIq
			}
		}

	}
}
