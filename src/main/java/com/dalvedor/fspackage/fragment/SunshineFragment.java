/*
 * Shows the current user's function modules as a grid of tiles, opens the matching screen when a
 * tile is tapped, and lets the user switch to a bound account from a popup. On activity creation
 * it draws the grid from modules cached in the local store. It then asks the server for modules
 * changed since a saved date and for per-module message counts, which are added to counts kept in
 * a config file and shown as badges. The grid rows in menuLists and the counts in statisticsMap
 * are the same instances the adapter holds, so each change is followed by notifyDataSetChanged. A
 * receiver registered in onActivityCreated and unregistered in onDestroyView updates the offline
 * banner and the bind button, and reloads everything after an account switch.
 */
package com.dalvedor.fspackage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AttenActivity;
import com.dalvedor.fspackage.activity.ContactsActivity;
import com.dalvedor.fspackage.activity.NWorkActivity;
import com.dalvedor.fspackage.activity.NoticActivity;
import com.dalvedor.fspackage.activity.SiginActivity;
import com.dalvedor.fspackage.activity.StudentCommentActivity;
import com.dalvedor.fspackage.activity.StudentContactsActivity;
import com.dalvedor.fspackage.activity.StudentPerfActivity;
import com.dalvedor.fspackage.activity.StudentScoreActivity;
import com.dalvedor.fspackage.activity.TeacherCommentActivity;
import com.dalvedor.fspackage.activity.TeacherNoticeActivity;
import com.dalvedor.fspackage.activity.TeacherPerfActivity;
import com.dalvedor.fspackage.activity.TeacherScoreActivity;
import com.dalvedor.fspackage.activity.TeacherVoteActivity;
import com.dalvedor.fspackage.activity.TimeTableActivity;
import com.dalvedor.fspackage.activity.VoteActivity;
import com.dalvedor.fspackage.activity.WageActivity;
import com.dalvedor.fspackage.adapter.BindUserPopupMeunAdapter;
import com.dalvedor.fspackage.adapter.SunShineMenuAdapter;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.dbmanager.BindUserPersistence;
import com.dalvedor.fspackage.dbmanager.ModelPersistence;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.StatisticsEntity;
import com.dalvedor.fspackage.listener.SwitchAccountResult;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.FlagUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.LoadingBindUserUtils;
import com.dalvedor.fspackage.utils.SwitchAccountManager;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunshineFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwitchAccountResult, DataParserComplete
{
	private static final String TAG = "SunshineFragment";
	private GridView menuGridView;
	private SunShineMenuAdapter sunShineMenuAdapter;
	/**
	 * One map per grid tile, with keys resid, title, badgeCount and code; the adapter holds this
	 * same list, so it is cleared and refilled in place and never replaced.
	 */
	private List<HashMap<String, Object>> menuLists;
	private List<FunctionModel> models;
	/**
	 * Time in milliseconds of the last accepted grid tap; onItemClick ignores taps that come
	 * within one second of it.
	 */
	private long lastClick;
	private View rootView;
	/**
	 * Built anew by each showPopup call; its item listener dismisses it after every choice.
	 */
	private PopupWindow pop;
	private LinearLayout network_layout;
	/**
	 * Bound accounts of the current user, filled by loadBindData; the bind button only becomes
	 * visible there, which is what fills this list before showPopup reads it by position.
	 */
	private List<BindUser> bindData;
	private PushReciver pushReciver;// 广播接收者
	// 用于存储消息数字，bedge上显示的数字
	private Map<String, String> statisticsMap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZBLog.e(TAG, "onCreate");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ZBLog.e(TAG, "onResume");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		ZBLog.e(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_sunshine, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		ZBLog.e(TAG, "onActivityCreated");
		menuLists = new ArrayList<HashMap<String, Object>>();
		models = new ArrayList<FunctionModel>();
		statisticsMap = new HashMap<String, String>();
		initActionbar();
		menuGridView = (GridView) rootView.findViewById(R.id.menuGridView);
		network_layout = (LinearLayout) rootView
				.findViewById(R.id.network_layout);
		network_layout.setOnClickListener(this);
		// The offline banner is hidden only when a network is found at this point; later changes
		// arrive through the network broadcast.
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			network_layout.setVisibility(View.GONE);
		}
		sunShineMenuAdapter = new SunShineMenuAdapter(getActivity(), menuLists,
				statisticsMap);
		menuGridView.setAdapter(sunShineMenuAdapter);
		menuGridView.setOnItemClickListener(this);
		// Paired with the unregister call in onDestroyView, so each rebuilt view registers a fresh
		// receiver.
		resgisterReciver();
		// 初始化模块数据
		initModelData();
		// 是否加载绑定用户？
		if (!app.isLoadBindUserTag())
		{
			app.setLoadBindUserTag(true);
			// 加载绑定用户数据
			LoadingBindUserUtils.loadBindUser(app, getActivity());
		}
		else
		{
			// 加载绑定用户的任务标记数据
			loadBindData();
		}
	}

	/**
	 * Fills the grid from cached modules for the current user id first, so it is not empty while
	 * the two server requests run; the account-switch broadcast calls it again.
	 */
	private void initModelData()
	{
		models.clear();
		models.addAll(ModelPersistence.selectModelByUserid(getActivity(), app
				.getUser_2().getUserid()));
		initGridview();
		// 加载最新的模块，http请求
		loadBeseNewData();
		// 加载消息数量，bedge上显示，http请求
		loadMessageStatistics();
	}

	private void loadBeseNewData()
	{
		// The progress dialog appears only when nothing was cached, and both module callbacks
		// close it.
		if (models.size() == 0)
		{
			LoadDialog.showPressbar(getActivity());
		}
		// 读取模块上次更新的日期
		String modelLastDate = ConfigFileUtils.getConfigInfo(getActivity(), app
				.getUser_2().getUserid(), "modelLastDate");
		// A missing value and the literal text "null" both fall back to 1900-01-01, the earliest
		// date sent.
		if (JudgeConstancUtils.isEmpty(modelLastDate)
				|| modelLastDate.equals("null"))
		{
			modelLastDate = "1900-01-01";
		}
		// 获取最新的项目数据，http请求
		CommonManager.loadModel(app, modelLastDate, this);
	}

	// 初始化条目
	private void initGridview()
	{
		menuLists.clear();
		// The sign-in module never gets a tile, although initMenuForCode and onItemClick both
		// handle its code, and codes unknown to initMenuForCode are dropped. For example, modules
		// with the notice, sign-in and one unknown code give a single tile.
		for (int i = 0; i < models.size(); i++)
		{
			if (!models.get(i).getCode()
					.equals(getString(R.string.sigin_code)))
			{
				HashMap<String, Object> hashMap = initMenuForCode(models.get(i)
						.getCode(), models.get(i).getName());
				if (null != hashMap)
				{
					menuLists.add(hashMap);
				}
			}
		}
		sunShineMenuAdapter.notifyDataSetChanged();
	}

	// 通过编码判断是否自定义条目，并加载出
	public HashMap<String, Object> initMenuForCode(String code, String name)
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (code.equals(getString(R.string.notic_code)))
		{
			hashMap = menuHashMap(R.drawable.notic_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.timetable_code)))
		{
			hashMap = menuHashMap(R.drawable.timetable_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.work_code)))
		{
			hashMap = menuHashMap(R.drawable.work_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.atten_code)))
		{
			hashMap = menuHashMap(R.drawable.attence_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.score_code)))
		{
			hashMap = menuHashMap(R.drawable.score_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.perf_code)))
		{
			hashMap = menuHashMap(R.drawable.perf_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.comment_code)))
		{
			hashMap = menuHashMap(R.drawable.comment_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.vote_code)))
		{
			hashMap = menuHashMap(R.drawable.vote_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.wage_code)))
		{
			hashMap = menuHashMap(R.drawable.wage_selector, code, name, "0");
		}
		else if (code.equals(getString(R.string.sigin_code)))
		{
			hashMap = menuHashMap(R.drawable.signin_icon, code, name, "0");
		}
		else if (code.equals(getString(R.string.contact_code)))
		{
			hashMap = menuHashMap(R.drawable.contact_selector, code, name, "0");
		}
		else
		{
			return null;
		}
		return hashMap;
	}

	// 初始化ActionBar
	private void initActionbar()
	{
		// The title shows the school name, and the bind button stays hidden until loadBindData
		// finds a bound account; its clicks reach onClick, which opens the account popup.
		navTitleText.setText(app.getUser_2().getSchoolname());
		rightTop_bto.setVisibility(View.GONE);
		rightTop_bto.setImageResource(R.drawable.binding_account_selector);
		rightTop_bto.setOnClickListener(this);
	}

	// 加载绑定用户的任务标记数据
	private void loadBindData()
	{
		// Rebuilt from the local store on every call, at start and on the bind-success broadcast;
		// the button shows only when at least one bound account exists.
		bindData = new ArrayList<BindUser>();
		bindData.addAll(BindUserPersistence.selectAllBindUser(getActivity(),
				app.getUser_2().getUserid()));
		ZBLog.e(TAG, "绑定数据的长度：：：＝＝＝＝＝＝＝＝" + bindData.size());
		if (bindData.size() > 0)
		{
			rightTop_bto.setVisibility(View.VISIBLE);
		}
		else
		{
			rightTop_bto.setVisibility(View.GONE);
		}
	}

	// 注册广播接收器
	private void resgisterReciver()
	{
		pushReciver = new PushReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalvedor.fspackage.ACTION_REVICER_MSG_FEATURE");
		intentFilter.addAction("com.dalvedor.fspackage.ACTION_REVICER_MSG");
		intentFilter.addAction("com.dalvedor.jspackage.CHATLISTSUCCEEDBROADCAST");
		intentFilter.addAction("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST");
		intentFilter.addAction("com.dalvedor.jspackage.BINDUSERSUCCESS");
		intentFilter.addAction("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS");
		getActivity().registerReceiver(pushReciver, intentFilter);
	}

	// 加载menu的hashmap
	private HashMap<String, Object> menuHashMap(int resImageId, String code,
			String name, String badgeCount)
	{
		// onItemClick reads the code back from the map at the tapped position to choose a screen.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("resid", resImageId);
		hashMap.put("title", name);
		hashMap.put("badgeCount", badgeCount);
		hashMap.put("code", code);
		return hashMap;
	}

	// 执行界面跳转功能
	private void jumpToNextActivity(Class activity)
	{
		Intent intent = new Intent(getActivity(), activity);
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is brought
		// forward and the activities above it are finished, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	// gridview是否点击后续处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Taps are debounced. With the last accepted tap at 3000 ms, a tap at 5000 passes (2000 >
		// 1000) and a tap at 5600 is ignored (600).
		if (System.currentTimeMillis() - lastClick > 1000)
		{
			AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount");
			lastClick = System.currentTimeMillis();
			// The position is valid for menuLists because the adapter draws from that same list.
			String code = (String) menuLists.get(position).get("code");
			if (code.equals(getString(R.string.notic_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.notic));
				if (app.isTeacher())
				{
					jumpToNextActivity(TeacherNoticeActivity.class);
				}
				else
				{
					jumpToNextActivity(NoticActivity.class);
				}

			}
			else if (code.equals(getString(R.string.work_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.work));
				jumpToNextActivity(NWorkActivity.class);
			}
			else if (code.equals(getString(R.string.timetable_code)))
			{
				jumpToNextActivity(TimeTableActivity.class);
			}
			else if (code.equals(getString(R.string.atten_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.duty_teach));
				jumpToNextActivity(AttenActivity.class);
			}
			else if (code.equals(getString(R.string.score_code)))
			{
				if (app.isTeacher())
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.mark_teach));
					jumpToNextActivity(TeacherScoreActivity.class);
				}
				else
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.mark_stud));
					jumpToNextActivity(StudentScoreActivity.class);
				}
			}
			else if (code.equals(getString(R.string.perf_code)))
			{
				if (app.isTeacher())
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.perf_teach));
					jumpToNextActivity(TeacherPerfActivity.class);
				}
				else
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.perf_stud));
					jumpToNextActivity(StudentPerfActivity.class);
				}
			}
			else if (code.equals(getString(R.string.comment_code)))
			{
				if (app.isTeacher())
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.comment_teach));
					jumpToNextActivity(TeacherCommentActivity.class);
				}
				else
				{
					AnalysisUtils.onEvent(getActivity(),
							"sunshineFragmentCount",
							getString(R.string.comment_stud));
					jumpToNextActivity(StudentCommentActivity.class);
				}
			}
			else if (code.equals(getString(R.string.wage_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.wage));
				jumpToNextActivity(WageActivity.class);
			}
			else if (code.equals(getString(R.string.class_photo_albums)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.class_photo_albums));
			}
			else if (code.equals(getString(R.string.vote_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.vote));
				if (app.isTeacher())
				{
					jumpToNextActivity(TeacherVoteActivity.class);
				}
				else
				{
					jumpToNextActivity(VoteActivity.class);
				}
			}
			else if (code.equals(getString(R.string.contact_code)))
			{
				AnalysisUtils.onEvent(getActivity(), "sunshineFragmentCount",
						getString(R.string.contacts));
				// 老师和学生都有联系人按钮
				if (app.isTeacher())
				{
					jumpToNextActivity(ContactsActivity.class);
				}
				else
				{
					jumpToNextActivity(StudentContactsActivity.class);
				}
			}
			else if (code.equals(getString(R.string.sigin_code)))
			{
				jumpToNextActivity(SiginActivity.class);
			}
			// 点击后，消除bedge标记数字
			statisticsMap.put(code, "0");
			ConfigFileUtils.savedMapToFile(getActivity(),
					"statistics_" + app.getUser_2().getUserid(), statisticsMap);
			FlagUtils.deleteConfig(app, app.getUser_2().getUserid(), position
					+ "");
			sunShineMenuAdapter.notifyDataSetChanged();
			menuGridView.setClickable(false);
		}
	}

	// 广播接收者，包含推送广播
	public class PushReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the network, bind-success and switch-success actions have branches; other
			// registered actions arrive and are ignored.
			String action = intent.getAction();
			if (action.equals("com.dalvedor.jspackage.NETWORKJUDGEBROADCAST"))
			{
				ZBLog.e(TAG, "接收到网络广播");
				// A true "network" extra means the device went offline and shows the banner; a
				// missing extra defaults to false and hides it.
				boolean isoff = intent.getBooleanExtra("network", false);
				if (isoff)
				{
					network_layout.setVisibility(View.VISIBLE);
				}
				else
				{
					network_layout.setVisibility(View.GONE);
				}
			}
			else if (action.equals("com.dalvedor.jspackage.BINDUSERSUCCESS"))
			{
				loadBindData();
			}
			else if (action
					.equals("com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS"))
			{
				ZBLog.e(TAG, "接收到切换账号成功广播！");
				// 重新加载模块数据
				initModelData();
				// 解析绑定数据
				app.setLoadBindUserTag(true);
				LoadingBindUserUtils.loadBindUser(app, getActivity());
			}
		}

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ZBLog.e(TAG, "onDestroyView");
		// Matches the registration in onActivityCreated; registration and removal both go through
		// the host activity.
		getActivity().unregisterReceiver(pushReciver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ZBLog.e(TAG, "onDestroy");
	}

	// 点击事件
	@Override
	public void onClick(View view)
	{
		// The offline banner opens the system settings screen, and every other view sent here, the
		// right-top button, opens the account popup.
		if (view.getId() == R.id.network_layout)
		{
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
		else
		{
			showPopup(view);// 显示菜单
		}
	}

	// 显示弹出式菜单
	private void showPopup(View v)
	{
		View layoutview = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_menu, null);
		// 从R.layout.popup_menu中定义弹出式菜单ListView内容
		ListView pmListView = (ListView) layoutview
				.findViewById(R.id.popupmeunList);
		// 生成弹出式菜单项的List<Map<String, String>>
		List<Map<String, String>> meuns = new ArrayList<Map<String, String>>();
		Map<String, String> tempMap;
		// Each row carries the name, login state and flag count as strings for
		// BindUserPopupMeunAdapter.
		for (int i = 0; i < bindData.size(); i++)
		{
			tempMap = new HashMap<String, String>();
			String name = bindData.get(i).getUsername();
			String login = String.valueOf(bindData.get(i).getIslogin());
			String count = String.valueOf(bindData.get(i).getFlagcount());
			tempMap.put("name", name);
			tempMap.put("login", login);
			tempMap.put("count", count);
			meuns.add(tempMap);
		}
		// 生成MeunAdapter
		BindUserPopupMeunAdapter menuAdapter = new BindUserPopupMeunAdapter(
				getActivity(), meuns);
		pmListView.setAdapter(menuAdapter);
		// 为ListView绑定事件监听器处理
		pmListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 切换用户
				// 网络判断
				if (NetworkUtils.isNetworkAvailable(getActivity()))
				{
					rightTop_bto.setEnabled(false);
					// 切换用户
					BindUser bindUser = bindData.get(position);
					String bind_id = bindUser.getBindId();
					String loginname = bindUser.getLoginName();
					String pwd = bindUser.getPwd();
					SwitchAccountManager.getInstance().switchOperation(app,
							loginname, pwd, app.getUser_2().getUserid(),
							bind_id, SunshineFragment.this);
				}
				else
				{
					AppMsgUtils.showAlert(getActivity(), "您的设备当前与网络断开连接了");
				}
				pop.dismiss();// 关闭菜单
			}
		});
		// 创建PopupWindow对象，指定宽度和高度
		pop = new PopupWindow(layoutview, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and a background drawable together let the back key or a touch
		// outside the popup close it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		// 显示窗口
		pop.showAsDropDown(v);// 显示在按钮下方
	}

	// 拉取模块数据http回调
	@Override
	public void parserCompleteSuccess(Object object)
	{
		// An empty result keeps the cached grid; the dialog is closed in every case.
		List<FunctionModel> tempData = (List<FunctionModel>) object;
		LoadDialog.dissPressbar();
		if (tempData.size() > 0)
		{
			models.clear();
			models.addAll(tempData);
			initGridview();
		}
	}

	// 拉取模块数据http回调
	@Override
	public void parserCompleteFail(int stauts)
	{
		LoadDialog.dissPressbar();
	}

	// 切换账号成功回调
	@Override
	public void switchSuccess()
	{
		// Re-enables the button that the popup listener disabled before the switch started.
		rightTop_bto.setEnabled(true);
		AppMsgUtils.showAlert(getActivity(), "切换成功！");
	}

	// 切换账号失败回调
	@Override
	public void switchFail()
	{
		// Re-enables the button so the user can try the switch again.
		rightTop_bto.setEnabled(true);
	}

	/**
	 * 加载状态统计数据，bedge上显示的数字
	 */
	private void loadMessageStatistics()
	{
		// The key is per user id and shared with onItemClick, so the counts of one account never
		// mix with another's.
		final String statisticsKey = "statistics_"
				+ app.getUser_2().getUserid();
		Map<String, String> map = ConfigFileUtils.readMapFromFile(
				getActivity(), statisticsKey);
		statisticsMap.clear();
		if (null != map)
			statisticsMap.putAll(map);
		CommonManager.getMessageStatistics(app, new DataParserComplete()
		{

			@Override
			public void parserCompleteSuccess(Object object)
			{
				List<StatisticsEntity> lists = (List<StatisticsEntity>) object;
				// Server counts are added to the stored ones, not swapped in. A stored "3" plus a
				// server value of 2 gives "5", and a menu ID with no stored entry starts at 0. The
				// sums are saved back and stay until a tap resets them.
				for (StatisticsEntity sta : lists)
				{
					String value = statisticsMap.get(sta.getMenuID());
					int i = value == null ? 0 : Integer.parseInt(value);
					int totalcount = i + sta.getValue();
					statisticsMap.put(sta.getMenuID(), totalcount + "");
				}
				ConfigFileUtils.savedMapToFile(getActivity(), statisticsKey,
						statisticsMap);
				sunShineMenuAdapter.notifyDataSetChanged();
			}

			// On failure the counts read from file before the request remain shown unchanged.
			@Override
			public void parserCompleteFail(int status)
			{

			}
		});
	}
}
