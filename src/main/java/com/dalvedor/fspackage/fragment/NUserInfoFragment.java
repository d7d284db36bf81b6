/*
 * Builds the personal-center screen: it inflates the layout, binds four corner list views to
 * in-memory lists through their adapters, and fills those lists from the local database and from
 * network callbacks. onActivityCreated must create the lists and adapters before starting the
 * loaders, because every callback writes into those shared fields and then notifies the adapter. A
 * broadcast receiver, registered there and unregistered in onDestroy, refreshes the avatar or the
 * bind rows, or opens the bind screen. Logout goes through a confirmation dialog; ResponseImp then
 * clears the session, and after repeated server failures it forces a local logout.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.chat.ui.utils.DialogManager;
import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BindPhoneActivity;
import com.dalvedor.fspackage.activity.BindUserActivity;
import com.dalvedor.fspackage.activity.ClassHomePageActivity;
import com.dalvedor.fspackage.activity.ExcessiveActivity;
import com.dalvedor.fspackage.activity.LoginActivity;
import com.dalvedor.fspackage.activity.LoveDonateActivity;
import com.dalvedor.fspackage.activity.MyFileActivity;
import com.dalvedor.fspackage.activity.MyShareActivity;
import com.dalvedor.fspackage.activity.NewLoginActivity;
import com.dalvedor.fspackage.activity.PayActivity;
import com.dalvedor.fspackage.activity.ReceiveGiftActivity;
import com.dalvedor.fspackage.activity.SettingActivity;
import com.dalvedor.fspackage.activity.UserInfoActivity;
import com.dalvedor.fspackage.adapter.UserInfoBindListAdapter;
import com.dalvedor.fspackage.adapter.UserInfoMoreAdapter;
import com.dalvedor.fspackage.adapter.UserInfoPayListAdapter;
import com.dalvedor.fspackage.adapter.UserInfoZenoAdapter;
import com.dalvedor.fspackage.api.manager.ApnsPushManager;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.customui.CornerListview;
import com.dalvedor.fspackage.dbmanager.ModelPersistence;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.TeachClassEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ClassDataUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ListviewUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.LoadingBindUserUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.UserInfoModelComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：我的个人信息界面
 */
public class NUserInfoFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "NUserInfoFragment";
	private CornerListview bind_listview; // 绑定listview
	private CornerListview buy_listview; // 消费listview
	private CornerListview zeno_listview; // 赠友listview
	private CornerListview more_listview; // 更多listview

	private ArrayList<TeachClassEntity> classHomeList; // 教师班级数据集合
	private ArrayList<TeachClassEntity> classList; // 班级信息
	private Dialog exitDialog;

	private View rootView;
	private RelativeLayout head_relative; // 头像外部
	private CircleImageView head_img; // 头像部分
	private TextView login_code_text; // 登录账号

	private Button logoutBtn;

	/**
	 * Name of the config file where the offline logout path saves the school code and username.
	 */
	private String canclefilename = "cancelfile";
	

	private TextView name_text; // 名字
	private TextView classNameText; // 班级名字

	private UserInfoBindListAdapter bindAdapter; // 绑定适配器
	private UserInfoPayListAdapter buyAdapter; // 消费适配器
	private UserInfoZenoAdapter zenoAdapter; // 赠友适配器
	private UserInfoMoreAdapter moreAdapter; // 更多适配器

	private List<String> bindData; // 绑定集合
	private List<FunctionModel> buyData; // 消费集合
	private List<FunctionModel> zenoData; // 赠友集合
	private List<FunctionModel> moreData; // 更多集合
	/**
	 * Module entries loaded first from the database and then replaced by the server list;
	 * initMoveModelData sorts them into the buy and more lists.
	 */
	private List<FunctionModel> moveModel; // 移动模块

	private boolean isBuyTag = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_new_userinfo, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All four actions share myReceiver, and onDestroy unregisters it once through the same
		// activity.
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.fspackage.UPLOAD_HEADIMAGE_SUCCEED",
				myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.BINDUSERSUCCESS", myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.BINDPHONESUCCESS", myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.BINDEXPLAINBROADCAST",
				myReceiver);

		initActionbar(); // 初始化标题

		// 初始化四个listview
		bind_listview = (CornerListview) rootView.findViewById(R.id.bind_listview);
		buy_listview = (CornerListview) rootView.findViewById(R.id.buy_listview);
		zeno_listview = (CornerListview) rootView.findViewById(R.id.zeno_listview);
		more_listview = (CornerListview) rootView.findViewById(R.id.more_listview);

		// 初始化四个数据集和适配器
		classHomeList = new ArrayList<TeachClassEntity>();
		classList = new ArrayList<TeachClassEntity>();
		bindData = new ArrayList<String>();
		buyData = new ArrayList<>();
		moreData = new ArrayList<FunctionModel>();
		zenoData = new ArrayList<FunctionModel>();
		moveModel = new ArrayList<FunctionModel>();

		bindAdapter = new UserInfoBindListAdapter(getActivity(), bindData);
		buyAdapter = new UserInfoPayListAdapter(getActivity(), buyData);
		zenoAdapter = new UserInfoZenoAdapter(getActivity(), zenoData);
		moreAdapter = new UserInfoMoreAdapter(getActivity(), moreData);

		bind_listview.setAdapter(bindAdapter);
		buy_listview.setAdapter(buyAdapter);
		zeno_listview.setAdapter(zenoAdapter);
		more_listview.setAdapter(moreAdapter);

		// 头像和昵称
		head_relative = (RelativeLayout) rootView.findViewById(R.id.head_relative);
		head_img = (CircleImageView) rootView.findViewById(R.id.head_img);
		name_text = (TextView) rootView.findViewById(R.id.userNameText);
		classNameText = (TextView) rootView.findViewById(R.id.classNameText);

		login_code_text = (TextView) rootView.findViewById(R.id.login_code_text);
		logoutBtn = (Button) rootView.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		head_relative.setOnClickListener(this);

		// The avatar and teacher-class loads return through callbacks, so the screen first shows
		// whatever the lists already hold.
		loadTeacherClass(); // 装载教师班级
		loadUserHead(); // 装载个人头像
		// The app-wide flag means bind users are fetched once per login: the first screen sets it
		// and starts LoadingBindUserUtils, and later screens read the stored data. Logout resets
		// it to false so the next session fetches again.
		if (app.isLoadBindUserTag()) {
			setBasicText(); // 装载绑定的人
		} else {
			app.setLoadBindUserTag(true); // 标志已经初始化
			LoadingBindUserUtils.loadBindUser(app, getActivity());
		}

		initModelData(); // 初始化需要显示的模块

		// 强制给这四个listview赋值高度
		ListviewUtils.setListViewHeightBasedOnChildren(buy_listview);
		ListviewUtils.setListViewHeightBasedOnChildren(bind_listview);
		ListviewUtils.setListViewHeightBasedOnChildren(zeno_listview);
		ListviewUtils.setListViewHeightBasedOnChildren(more_listview);

		// 初始化四个listview的点击事件监听
		buy_listview.setOnItemClickListener(new BuyItemClicImp());
		zeno_listview.setOnItemClickListener(new ZenoItemClicImp());
		more_listview.setOnItemClickListener(new MoreItemClicImp());
		bind_listview.setOnItemClickListener(new BindItemClicImp());
	}

	/**
	 * 初始化模块
	 */
	private void initModelData() {
		// The zeno entries are added locally, while the buy and more entries come from moveModel.
		initZenoModel(); // 初始化赠友模块

		// 全部数据库中的数据
		moveModel.addAll(ModelPersistence.selectModelByUserid(getActivity(), app.getUser_2().getUserid() + "userinfo"));
		initMoveModelData();

		// The progress bar appears only when nothing is cached; UserInfoModelIpm dismisses it on
		// success and on failure.
		if (moveModel.size() == 0) {
			LoadDialog.showPressbar(getActivity());
		}

		String modelLastDate = ConfigFileUtils.getConfigInfo(getActivity(), app.getUser_2().getUserid(),
				"userinfoModelLastDate");
		// A missing date or the literal text "null" becomes "1900-01-01", so the server is asked
		// for every module since that date.
		if (JudgeConstancUtils.isEmpty(modelLastDate) || modelLastDate.equals("null")) {
			modelLastDate = "1900-01-01";
		}

		CommonManager.loadUserInfoModel(app, modelLastDate, new UserInfoModelIpm());
	}

	/**
	 * 初始化赠友模块
	 */
	private void initZenoModel() {
		// The codes 3001–3003 are the values ZenoItemClicImp checks; the first argument is each
		// entry's index.
		zenoData.add(new FunctionModel(0, getResources().getString(R.string.class_space), "3001"));
		zenoData.add(new FunctionModel(1, getResources().getString(R.string.my_share), "3002"));
		zenoData.add(new FunctionModel(2, getResources().getString(R.string.my_file), "3003"));
		zenoAdapter.notifyDataSetChanged();
		ListviewUtils.setListViewHeightBasedOnChildren(zeno_listview);
	}

	/**
	 * 装载绑定的人 异步装载 直接改变绑定的listview的数据
	 */
	public void setBasicText() {
		if (app.getUser_2() != null) {
			// Clearing first keeps the rows from piling up, because queryBindData appends its row
			// instead of replacing it. The method runs again on each bind broadcast.
			bindData.clear();

			Cursor cursor = app.helper.rawQueryquery("select * from userinfo where userid=?", new String[] { app
					.getUser_2().getUserid() });

			// 数据库中没有用户信息时从网络获取
			if (cursor.getCount() == 0) {
				BasicPareseManager.basicUserinfo(app, new DataParserComplete() {

					@SuppressWarnings("unchecked")
					@Override
					public void parserCompleteSuccess(Object object) {
						HashMap<String, String> hashMap = (HashMap<String, String>) object;

						// Only non-teacher accounts show a class name, wrapped in parentheses,
						// e.g. "(" + classstr + ")". Teachers get the view set to GONE.
						if (!app.isTeacher()) {
							classNameText.setVisibility(View.VISIBLE);
							classNameText.setText("(" + hashMap.get("classstr") + ")");
							name_text.setText(hashMap.get("realname"));
						} else {
							classNameText.setVisibility(View.GONE);
							name_text.setText(hashMap.get("realname"));
						}
						login_code_text.setText("登录账号：" + hashMap.get("logincode"));

						queryBindData();
						loadCid();
					}

					@Override
					public void parserCompleteFail(int status) {

					}
				});

			} else {
				// 如果信息获取到了，从数据库中读取用户信息
				loadCid();

				cursor.moveToFirst();
				if (!app.isTeacher()) {
					classNameText.setVisibility(View.VISIBLE);
					classNameText.setText("(" + classList.get(0).getClassName() + ")");
					name_text.setText(cursor.getString(cursor.getColumnIndex("realname")));
				} else {
					classNameText.setVisibility(View.GONE);
					name_text.setText(cursor.getString(cursor.getColumnIndex("realname")));
				}
				login_code_text.setText("登录账号：" + cursor.getString(cursor.getColumnIndex("logincode")));
				String tempPhone = "绑定手机  " + cursor.getString(cursor.getColumnIndex("mobile"));
				if (JudgeConstancUtils.isEmpty(tempPhone)) {
				}
				queryBindData();
			}
			// The cursor is closed in both branches. The network callback does not use it, so
			// closing it here, before that callback returns, is harmless.
			cursor.close();
		}
	}

	/**
	 * 查询绑定的用户信息 同步方法 更新绑定的listview的数字
	 */
	private void queryBindData() {
		// The count of bind_userinfo rows for the user becomes the row label. For example, 3 rows
		// give "绑定账号  已绑定(3)" and 0 rows give "未绑定".
		Cursor numCursor = app.helper.rawQueryquery("select  * from bind_userinfo  where userid=?",
				new String[] { app.getUser_2().getUserid() });
		if (numCursor.getCount() != 0) {
			bindData.add("绑定账号  已绑定(" + numCursor.getCount() + ")");
		} else {
			bindData.add("绑定账号  未绑定");
		}
		numCursor.close();
		bindAdapter.notifyDataSetChanged();
		ListviewUtils.setListViewHeightBasedOnChildren(bind_listview);
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionbar() {
		// rightTop_bto is routed to this fragment's onClick, which dispatches on the view id.
		navTitleText.setText("个人中心");
		rightTop_bto.setVisibility(View.VISIBLE);
		rightTop_bto.setImageResource(R.drawable.setting_btn_selector);
		rightTop_bto.setOnClickListener(this);
	}

	/** 拿到模块按钮之后 初始化按钮 */
	private void initMoveModelData() {
		// Both lists are cleared before refilling, because this runs once with the cached modules
		// and again when the server returns a non-empty list.
		buyData.clear();
		moreData.clear();

		for (int i = 0; i < moveModel.size(); i++) {
			FunctionModel functionModel = moveModel.get(i);
			// Entries with codes 2001 and 2003 are matched but added to neither list. Only code
			// 2004 entries reach moreData, which is then ordered by UserInfoModelComparator.
			if (functionModel.getCode().equals("2001")) {

			} else if (functionModel.getCode().equals("2003")) {

			} else if (functionModel.getCode().equals("2004")) {
				moreData.add(functionModel);
			}
		}
		Collections.sort(moreData, new UserInfoModelComparator());

		buyAdapter.notifyDataSetChanged();
		moreAdapter.notifyDataSetChanged();
		ListviewUtils.setListViewHeightBasedOnChildren(buy_listview);
		ListviewUtils.setListViewHeightBasedOnChildren(more_listview);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadAccountData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(myReceiver);
	}

	private void loadAccountData() {

	}

	@SuppressWarnings({ "static-access", "deprecation" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens SettingActivity for a view whose id is bindingImageButton.
		case R.id.bindingImageButton: {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
			break;
		}
		case R.id.logoutBtn: {
			// 退出账号
			exitDialog = DialogManager.showCommonDialog(getActivity(), "确定退出吗?", "退出账号", myitemclick);
		}
			break;
		case R.id.head_relative: {
			Intent userinfoIntent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(userinfoIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 装载个人头像
	 */
	private void loadUserHead() {
		// The callback gets a local image path. If reading its size throws, the size stays 0. A
		// zero-size file is deleted and the default avatar is shown, so an empty download is not
		// kept as the user's picture.
		CommonManager.getUserAvatar(app, new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				String imagepath = (String) object;
				ZBLog.e(TAG, "imagepath = " + imagepath);
				File file = new File(imagepath);
				long size = 0;
				try {
					size = FileExploer.getFileSize(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (size > 0) {
					ZBLog.e(TAG, "size>0");
					head_img.setImageURI(Uri.parse("file://" + imagepath));
				} else {
					file.delete();
					head_img.setImageResource(R.drawable.user_default);
				}
			}

			@Override
			public void parserCompleteFail(int status) {
				head_img.setImageResource(R.drawable.user_default);
			}
		});
	}

	/**
	 * 装载当前用户班级信息
	 */
	private void loadCid() {
		// Fills classList, which holds the student's class data used by setBasicText, the
		// class-space entry and the donate entry.
		ClassDataUtils.getClassData(app, classList);
	}

	/**
	 * 装载教师的班级信息
	 */
	private void loadTeacherClass() {
		// Results are appended to classHomeList. On failure the list stays empty, and
		// ZenoItemClicImp then shows the "no class info" alert for teachers.
		CommonManager.getClassByTeacher(app, new DataParserComplete() {
			@SuppressWarnings("unchecked")
			@Override
			public void parserCompleteSuccess(Object object) {
				List<TeachClassEntity> classEntities = (List<TeachClassEntity>) object;
				classHomeList.addAll(classEntities);
			}

			@Override
			public void parserCompleteFail(int status) {
			}
		});
	}

	/**
	 * Dispatches on the action string. A finished avatar upload reloads the cropped image from
	 * ExcessiveActivity.headImagePath plus the user id plus ".png". Bind-user and bind-phone
	 * success both rebuild the bind row through setBasicText, and the explain broadcast opens
	 * BindUserActivity.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dalvedor.fspackage.UPLOAD_HEADIMAGE_SUCCEED")) {
				Bitmap cropBitmap = BitmapFactory.decodeFile(ExcessiveActivity.headImagePath + app.getUser_2().getUserid()
						+ ".png");
				head_img.setImageBitmap(cropBitmap);
			} else if (action.equals("com.dalvedor.jspackage.BINDUSERSUCCESS")) {
				// 绑定成功或修改资料成功之后刷新界面
				setBasicText();
			} else if (action.equals("com.dalvedor.jspackage.BINDPHONESUCCESS")) {
				setBasicText();
			} else if (action.equals("com.dalvedor.jspackage.BINDEXPLAINBROADCAST")) {
				// 绑定帐号
				Intent intent1 = new Intent(getActivity(), BindUserActivity.class);
				getActivity().startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
	};

	// 退出提示框的确认事件
	public View.OnClickListener myitemclick = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// 当网络可用时执行
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				LoadDialog.showPressbar(getActivity(), "正在退出...");
				BasicPareseManager.outLogin(app, app.getUser_2().getUserid(), app.getUser_2().getSchoolCode(),
						new ResponseImp());
			} else {
				ConfigFileUtils.save(getActivity(), canclefilename, "code", app.getUser_2().getSchoolCode());
				ConfigFileUtils.save(getActivity(), canclefilename, "userid", app.getUser_2().getUsername());
				app.setUser(null);
				app.setLoadBindUserTag(false);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				AppMsgUtils.showAlert(getActivity(), getString(R.string.disconnent_network));
				getActivity().finish();
			}
			exitDialog.dismiss(); // 关闭dialog
		}
	};
	
	// 退出账户的弱逻辑
	private int exitCount = 0;
	/**
	 * Handles the outLogin result for the logout dialog; both branches first dismiss the progress
	 * bar that myitemclick showed.
	 */
	public class ResponseImp implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			// The push logout reads the user id before setUser(null) clears the session.
			ApnsPushManager.logout(app.getUser_2().getUserid(), null);
			app.setUser(null);
			app.setLoadBindUserTag(false);
			app.xmppapiManager().logout();
			Intent intent = new Intent(getActivity(), NewLoginActivity.class);
			startActivity(intent);
			// The saved isLogout flag records in the login config that the user logged out on
			// purpose.
			ConfigFileUtils.save(getActivity(), app.loginConfigFileName, "isLogout", String.valueOf(true));
			// Finishes every activity tracked in app.activityList, so Back from the login screen
			// cannot return to a logged-in screen.
			for (Activity act : app.activityList) {
				act.finish();
			}

			NotificationManager noti = (NotificationManager) getActivity().getSystemService(
					getActivity().NOTIFICATION_SERVICE);
			// Cancels the notification posted with id 10234.
			noti.cancel(10234);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			// Trace: the first failure raises exitCount to 1 and the second to 2, each showing a
			// retry alert. A third failure meets exitCount >= 2 and goes to NewLoginActivity
			// without the push or XMPP logout.
			if(exitCount>=2){
				app.setUser(null);
				app.setLoadBindUserTag(false);
				Intent intent = new Intent(getActivity(), NewLoginActivity.class);
				startActivity(intent);
				ConfigFileUtils.save(getActivity(), app.loginConfigFileName, "isLogout", String.valueOf(true));
				getActivity().finish();
			}else {
				exitCount++;
				AppMsgUtils.showAlert(getActivity(), "网络异常,请再次点击退出");
			}
		}

	}

	/**
	 * 装载我的移动模块
	 */
	public class UserInfoModelIpm implements DataParserComplete {

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			List<FunctionModel> tempData = (List<FunctionModel>) object;
			LoadDialog.dissPressbar();
			// An empty server list leaves the cached moveModel and the current lists unchanged.
			// Only a non-empty list replaces them and rebuilds the buy and more lists.
			if (tempData.size() > 0) {
				moveModel.clear();
				moveModel.addAll(tempData);
				initMoveModelData();
			}
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
		}
	}
	
	public class BuyItemClicImp implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes buyData directly, so the clicked row must match the list the
			// adapter shows.
			FunctionModel functionModel=buyData.get(position);
			if(functionModel.getCode().equals("2001")){//购买专区
				Intent intent = new Intent(getActivity(), PayActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if(functionModel.getCode().equals("2003")) {//商城专区

			}
		}
		
	}
	
	public class ZenoItemClicImp implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatches on the entry code set in initZenoModel rather than on the row position.
			FunctionModel functionModel=zenoData.get(position);
			if(functionModel.getCode().equals("3001")){//班级空间
				// Teachers need classHomeList from loadTeacherClass; other users need classList
				// from loadCid. If the needed list is empty, an alert is shown and nothing opens.
				if (app.isTeacher()) {
					if (classHomeList.size() == 0) {
						AppMsgUtils.showAlert(getActivity(), "未获取到你的班级信息");
						return;
					}
				} else {
					if (classList.size() == 0) {
						AppMsgUtils.showAlert(getActivity(), "未获取到你的班级信息");
						return;
					}
				}
				Intent intent = new Intent(getActivity(), ClassHomePageActivity.class);
				// The same list that passed the empty check is sent as the "classes" extra.
				intent.putExtra("classes", app.isTeacher() ? classHomeList : classList);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if(functionModel.getCode().equals("3002")){//我的分享
				Intent intent = new Intent(getActivity(), MyShareActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if(functionModel.getCode().equals("3003")){//我的文件
				Intent intent = new Intent(getActivity(), MyFileActivity.class);
				// MyFileActivity receives type "0" from this entry.
				intent.putExtra("type", "0");
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		
	}
	
	public class MoreItemClicImp implements AdapterView.OnItemClickListener{


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FunctionModel functionModel=moreData.get(position);
			if(functionModel.getCode().equals("2004")){//收礼专区
				Intent intent = new Intent(getActivity(), ReceiveGiftActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if(functionModel.getCode().equals("2003")){//赠送专区
				Intent intent = new Intent(getActivity(), LoveDonateActivity.class);
				// The first class's id and name are passed only when classList has entries;
				// otherwise LoveDonateActivity starts with neither extra.
				if(classList.size()>0){
					TeachClassEntity classEntity=classList.get(0);
					intent.putExtra("cid", classEntity.getClassid());
					intent.putExtra("cname", classEntity.getClassName());
				}
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		
	}
	
	public class BindItemClicImp implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatches on row position in bindData, not on a code: position 0 opens the
			// bind-user list and position 2 opens phone binding.
			if (position == 2) {
				Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (position==0) {
				//查看绑定帐号
				Intent intent = new Intent(getActivity(), BindUserActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		
	}
	
}
