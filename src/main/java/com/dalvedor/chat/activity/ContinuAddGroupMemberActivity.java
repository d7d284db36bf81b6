/*
 * Lets the user pick friends and address-book contacts to add to a chat room or, when launched
 * with isSingle, pick one person and return that person's id and name to the caller. Friends come
 * from the local database into one list. Contacts are read from the local cache and shown at once,
 * then refreshed through ContactManage and regrouped into sections: by department for a teacher,
 * or under a single heading for a student. Both lists share the selection lists and selectId, the
 * ids of existing members, whose entries can't be toggled. The confirm button sends an add request
 * through XMPPManager, and the result comes back as a broadcast.
 */
package com.dalvedor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dalvedor.chat.adapter.ContinueSelectUserContactAdapter;
import com.dalvedor.chat.adapter.ContinueSelectUserFriendAdapter;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.network.utils.XMPPManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseNewActivity;
import com.dalvedor.fspackage.adapter.SectionedAdapter;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.NoScrollListview;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.CharacterParser;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.HashMapToJsonUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.KeyboardUtils;
import com.dalvedor.fspackage.utils.ListviewUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContinuAddGroupMemberActivity extends BaseNewActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "AddGroupMemberActivity";
	private NoScrollListview friendListview;
	private NoScrollListview contactList;
	private SectionedAdapter contactAdapter;
	private ContinueSelectUserFriendAdapter friendAdapter;
	private ClearEditText search_EditText;
	private Button search_bto;
	/**
	 * Full friend list from the database; the search filter reads it but never changes it.
	 */
	private List<Friends> listFriends;
	private List<Contacts_Teacher> allContactData;
	/**
	 * Friends and contacts ticked so far; the row adapters get these same list objects, so
	 * toggling an entry here changes what they draw.
	 */
	private List<Friends> selectFriendData;
	private List<Contacts_Teacher> selectContactData;
	/**
	 * Section caption mapped to that section's contacts; it is rebuilt on each regroup and feeds
	 * updateAdatper.
	 */
	private HashMap<String, ArrayList<Contacts_Teacher>> hashMap;
	/**
	 * Ids passed in by the caller; clicks on matching entries are ignored, so existing members
	 * can't be selected twice.
	 */
	private ArrayList<String> selectId;
	private String room;
	private boolean isSingle = false;
	private CharacterParser characterParser;// 汉字转换成拼音

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initActionBar, because it decides whether the confirm button exists at all.
		isSingle = this.getIntent().getBooleanExtra("isSingle", false);
		initActionBar();
		setContentView(R.layout.activity_add_group_member);
		// Both the done and error actions go to the same receiver, which tells them apart by
		// action string. They are registered before any add request can be sent, so the reply
		// can't be missed.
		RegisterBroadCastUtils.registerMyReceiver(this,
				"com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_DONE",
				myReceiver);
		RegisterBroadCastUtils.registerMyReceiver(this,
				"com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_ERROR",
				myReceiver);
		// Must be set before the list initialisers run, since both adapters are built with it.
		selectId = getIntent().getStringArrayListExtra("selectId");
		room = getIntent().getStringExtra("room");
		initFrieadListview();
		initContactListView();
		// Only the search callbacks use this, and they run once the user types, which is after it
		// is assigned.
		characterParser = CharacterParser.getInstance();
		search_bto = (Button) findViewById(R.id.search_bto);
		search_EditText = (ClearEditText) findViewById(R.id.search_EditText);

		search_bto.setOnClickListener(this);

		// 添加edittext监听事件
		search_EditText.addTextChangedListener(new TextWatcher() {
			// Each keystroke refilters both lists. An empty string restores the full lists, which
			// is how clearing the search field in onKeyDown brings every entry back.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当edittext发生改变的时候响应事件
				filterFriendData(s.toString());
				filterConstactData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initActionBar() {
		navNewTitleText.setText("添加群成员");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
		// In single-pick mode a row click returns the result straight away, so there is nothing to
		// confirm.
		if (isSingle) {
			navNewRightBtn.setVisibility(View.INVISIBLE);
		} else {
			navNewRightBtn.setText("确定");
			navNewRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectContactData.size() == 0
							&& selectFriendData.size() == 0) {
						AppMsgUtils
								.showAlert(ContinuAddGroupMemberActivity.this,
										"请选择群组成员");
					} else {
						// Maps member id to display name for the request. Contacts are added
						// first, so if a friend's key equals a contact id, the friend's name
						// overwrites the contact's.
						HashMap<String, String> resultMap = new HashMap<String, String>();
						for (int i = 0; i < selectContactData.size(); i++) {
							Contacts_Teacher tempContact = selectContactData
									.get(i);
							resultMap.put(tempContact.getId(),
									tempContact.getName());
						}

						for (int i = 0; i < selectFriendData.size(); i++) {
							Friends tempFriend = selectFriendData.get(i);
							String key = tempFriend.getUser();
							// Friend user names may carry a server part: "abc@server" becomes
							// "abc", giving the same id form as contact ids.
							if (key.contains("@")) {
								key = key.substring(0, key.indexOf("@"));
							}
							resultMap.put(key, tempFriend.getName());
						}

						String jsonId = HashMapToJsonUtils
								.createGroupMemberId(resultMap);
						addGroupMemberMethod(jsonId);
					}

				}
			});
		}
	}

	/**
	 * 添加群成员
	 */
	private void addGroupMemberMethod(String jsonId) {
		// The dialog stays up until myReceiver gets the done or error broadcast for this request.
		LoadDialog.showPressbar(this, "正在添加成员..");
		XMPPManager.getInstance().sendRoomMemberManagerIQ(app, room, "add",
				jsonId);
	}

	/**
	 * 好友搜索
	 */
	private void filterFriendData(String filterStr) {
		List<Friends> filterDateList = new ArrayList<Friends>();
		// With empty text the adapter gets listFriends itself rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listFriends;
		} else {
			filterDateList.clear();
			for (Friends friends : listFriends) {
				String name = friends.getName();
				// A friend matches when the name contains the text or the string returned by
				// characterParser.getSelling(name) starts with it; for example "张三" matches the
				// filter "三".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString()) || name.contains(filterStr)) {
					filterDateList.add(friends);
				}
			}
		}
		friendAdapter.updateListView(filterDateList);
	}

	/**
	 * 通讯录搜索
	 */
	private void filterConstactData(String filterStr) {
		List<Contacts_Teacher> contacts_Teachers = new ArrayList<Contacts_Teacher>();
		if (TextUtils.isEmpty(filterStr)) {
			contacts_Teachers = allContactData;
		} else {
			contacts_Teachers.clear();
			for (Contacts_Teacher contacts_Teacher : allContactData) {
				String name = contacts_Teacher.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString()) || name.contains(filterStr)) {
					contacts_Teachers.add(contacts_Teacher);
				}
			}
		}

		// The filtered contacts are regrouped the same way the full list was, so sections with no
		// match disappear.
		if (app.isTeacher()) {
			handleTeacherContactData(contacts_Teachers);
		} else {
			handleStudentContactData(contacts_Teachers);
		}
	}

	// 初始化好友row
	private void initFrieadListview() {
		friendListview = (NoScrollListview) findViewById(R.id.frieadList);
		listFriends = new ArrayList<Friends>();
		selectFriendData = new ArrayList<Friends>();
		loadRoster();
	}

	private void loadRoster() {
		// Without a user id no query runs, and the empty list from initFrieadListview is shown.
		if (app.getUser_2().getUserid() != null) {
			listFriends = DBManager.getInstance(this).queryFriendByUser(
					app.getUser_2().getUserid());
		}
		friendAdapter = new ContinueSelectUserFriendAdapter(this, listFriends,
				selectFriendData, selectId);
		friendListview.setAdapter(friendAdapter);
		friendListview.setOnItemClickListener(this);
		// The list view doesn't scroll on its own, so its height is set from its rows after the
		// adapter is attached.
		ListviewUtils.setListViewHeightBasedOnChildren(friendListview);
	}

	/**
	 * 初始化通讯录列表
	 */
	private void initContactListView() {
		allContactData = new ArrayList<Contacts_Teacher>();
		selectContactData = new ArrayList<Contacts_Teacher>();
		hashMap = new HashMap<>();
		initSectionAdapter();
		contactList = (NoScrollListview) findViewById(R.id.contactList);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new ContactItemClicImp());

		// The role decides both the data source and the grouping used for the whole life of the
		// screen.
		if (app.isTeacher()) {
			loadTeacherContactData();
		} else {
			loadStudentContactData();
		}
	}

	/**
	 * Only header views are supplied here; updateAdatper adds the sections and their row adapters.
	 */
	private void initSectionAdapter() {
		contactAdapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				if (convertView == null) {
					TextView view = (TextView) getLayoutInflater().inflate(
							R.layout.create_group_section_header, null)
							.findViewById(R.id.headtext);
				}

				// a freshly inflated header layout is always returned
				TextView view;
				View v;
				if (convertView instanceof TextView) {
					v = getLayoutInflater().inflate(
							R.layout.create_group_section_header, null);
					view = (TextView) v.findViewById(R.id.headtext);
					view = (TextView) convertView;
				} else {
					v = getLayoutInflater().inflate(
							R.layout.create_group_section_header, null);
					view = (TextView) v.findViewById(R.id.headtext);
				}

				view.setText(caption);
				return v;
			}
		};
	}

	/**
	 * 加载老师联系人
	 */
	private void loadTeacherContactData() {

		allContactData.addAll(ContactPersistence.selectAllTeacherConstact(this,
				app.getUser_2().getUserid()));
		// Sorting before grouping keeps each section in this order, because grouping appends in
		// list order.
		Collections.sort(allContactData, new PinyinComparator());
		handleTeacherContactData(allContactData);
		// The progress dialog appears only when the cache is empty; otherwise the cached list is
		// already on screen while the refresh runs.
		if (allContactData.size() == 0) {
			LoadDialog.showPressbar(this);
		}

		String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
				.getUserid(), "tContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
				.getUserid(), "tContactsDelDate");
		ZBLog.e(TAG, "newestDate = " + newestDate);
		ZBLog.e(TAG, "delDate = " + delDate);
		// An empty newest date is passed through as empty, while an empty deletion date is
		// replaced by a fixed early default before both go to the remote load.
		newestDate = (newestDate.length() == 0) ? "" : newestDate;
		delDate = (delDate.length() == 0) ? "1900-01-01" : delDate;
		// allContactData itself is handed over, and the success callback re-sorts and regroups
		// that same list.
		ContactManage.loadTeacherContactList(app, allContactData, newestDate,
				delDate, new TeacherContactImp());
	}

	/**
	 * 加载学生联系人
	 */
	private void loadStudentContactData() {
		// As on the teacher path, the cached list is sorted and shown at once.
		allContactData.addAll(ContactPersistence.selectAllStudentConstact(this,
				app.getUser_2().getUserid()));
		Collections.sort(allContactData, new PinyinComparator());
		handleStudentContactData(allContactData);
		if (allContactData.size() == 0) {
			LoadDialog.showPressbar(this);
		}
		String newestDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
				.getUserid(), "sContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2()
				.getUserid(), "sContactsDelDate");
		// Same date defaults as the teacher path, read from the student config keys.
		newestDate = (newestDate.length() == 0) ? "" : newestDate;
		delDate = (delDate.length() == 0) ? "1900-01-01" : delDate;
		ContactManage.loadStudentContactList(app, allContactData, newestDate,
				delDate, new StudentConstactImp());
	}

	/**
	 * 老师联系人
	 */
	public class TeacherContactImp implements DataParserComplete {

		/**
		 * Success doesn't read its argument; it re-sorts and redraws allContactData as it stands.
		 */
		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();

			Collections.sort(allContactData, new PinyinComparator());
			handleTeacherContactData(allContactData);

		}

		@Override
		public void parserCompleteFail(int status) {
			// A teacher load failure only closes the dialog and leaves the cached list showing;
			// the student path below also shows an alert.
			LoadDialog.dissPressbar();
		}
	};

	/**
	 * 学生联系人
	 */
	public class StudentConstactImp implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			Collections.sort(allContactData, new PinyinComparator());
			handleStudentContactData(allContactData);

		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(ContinuAddGroupMemberActivity.this,
					"哎呀！出问题了 ");
		}
	};

	/**
	 * Groups contacts by department. The first contact of a department creates its list, and later
	 * ones append, so order within a section follows the input order.
	 */
	private void handleTeacherContactData(List<Contacts_Teacher> list) {
		hashMap.clear();
		for (int i = 0; i < list.size(); i++) {
			Contacts_Teacher tempContact = list.get(i);
			String key = tempContact.getDepartment();
			if (hashMap.containsKey(key)) {
				ArrayList<Contacts_Teacher> arrayList = hashMap.get(key);
				arrayList.add(tempContact);
			} else {
				ArrayList<Contacts_Teacher> arrayList = new ArrayList<Contacts_Teacher>();
				arrayList.add(tempContact);
				hashMap.put(key, arrayList);
			}
		}
		updateAdatper();
	}

	/**
	 * Every contact goes under one fixed caption. The first element creates the list and the rest
	 * append to it, and an empty input leaves no sections.
	 */
	private void handleStudentContactData(List<Contacts_Teacher> list) {
		hashMap.clear();
		for (int i = 0; i < list.size(); i++) {
			Contacts_Teacher tempContact = list.get(i);
			String key = "我的教师";
			if (i == 0) {
				ArrayList<Contacts_Teacher> arrayList = new ArrayList<Contacts_Teacher>();
				arrayList.add(tempContact);
				hashMap.put(key, arrayList);
			} else {
				ArrayList<Contacts_Teacher> arrayList = hashMap.get(key);
				arrayList.add(tempContact);
			}
		}
		updateAdatper();
	}

	/**
	 * Throws away all sections and builds new row adapters from hashMap. HashMap iteration decides
	 * section order, so sections are not sorted by caption.
	 */
	private void updateAdatper() {
		contactAdapter.removeAllSection();
		List<Map.Entry<String, ArrayList<Contacts_Teacher>>> listEntry = new ArrayList<Map.Entry<String, ArrayList<Contacts_Teacher>>>(
				hashMap.entrySet());
		for (int i = 0; i < listEntry.size(); i++) {
			String key = listEntry.get(i).getKey();
			ArrayList<Contacts_Teacher> arrayList = listEntry.get(i).getValue();
			contactAdapter.addSection(key, new ContinueSelectUserContactAdapter(
					this, arrayList, selectContactData, selectId));
		}
		ListviewUtils.setListViewHeightBasedOnChildren(contactList);
		contactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's current list, which after a search is the filtered
		// list, not listFriends.
		Friends tempFriends = (Friends) friendAdapter.getListfriend().get(
				position);
		if (isSingle) {
			Intent intent = new Intent();
			intent.putExtra("sid",
					JudgeConstancUtils.getUserIdForUser(tempFriends.getUser()));
			intent.putExtra("name", tempFriends.getName());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Membership is checked against the full user name, and a second click on a selected
			// friend removes it.
			if (!selectId.contains(tempFriends.getUser())) {
				if (selectFriendData.contains(tempFriends)) {
					selectFriendData.remove(tempFriends);
				} else {
					selectFriendData.add(tempFriends);
				}
			}
			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 接收群成员操作结果广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ZBLog.e(TAG, "接收到广播  action = " + action);
			// On success the confirmation shows for 1000 ms before the screen closes with the
			// slide-out animation.
			if (action.equals("com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_DONE")) {
				LoadDialog.dissPressbar();
				AppMsgUtils.showConfirm(ContinuAddGroupMemberActivity.this,
						"添加成功");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ContinuAddGroupMemberActivity.this.finish();
						ContinuAddGroupMemberActivity.this.overridePendingTransition(0, R.anim.push_right_out);
					}
				}, 1000L);
			} else if (action
					.equals("com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_ERROR")) {
				// On error the screen stays open with the selection intact, so the user can press
				// confirm again.
				LoadDialog.dissPressbar();
				AppMsgUtils.showAlert(ContinuAddGroupMemberActivity.this,
						"添加成员失败,请稍后再试!");
			}

		}
	};

	public class ContactItemClicImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// contactAdapter maps the flat position across section headers and rows to a contact.
			Contacts_Teacher contacts_Teacher = (Contacts_Teacher) contactAdapter
					.getItem(position);
			if (isSingle) {
				// A contact who is already a member does nothing here, and the screen stays open.
				if (!selectId.contains(contacts_Teacher.getId())) {
					Intent intent = new Intent();
					intent.putExtra("sid", contacts_Teacher.getId());
					intent.putExtra("name", contacts_Teacher.getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				// 如果群组已经包含了该联系人 那该点击事件无效
				if (!selectId.contains(contacts_Teacher.getId())) {
					if (selectContactData.contains(contacts_Teacher)) {
						selectContactData.remove(contacts_Teacher);
					} else {
						selectContactData.add(contacts_Teacher);
					}
				}
				// The whole section list is rebuilt after each toggle so the check marks redraw.
				updateAdatper();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search button registers this listener; it swaps the button for the search field
		// and opens the keyboard.
		search_bto.setVisibility(View.GONE);
		search_EditText.setVisibility(View.VISIBLE);
		KeyboardUtils.showSoftInput(this, search_EditText);
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
		boolean flag = true;
		// Back first closes an open search field and consumes the key. Clearing the text triggers
		// the watcher, so both lists return to full. A second back leaves the screen.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			if (search_EditText.getVisibility() == View.VISIBLE) {
				search_bto.setVisibility(View.VISIBLE);
				search_EditText.setText("");
				search_EditText.setVisibility(View.GONE);

			} else {
				flag = super.onKeyDown(KeyCode, keyEvent);
			}
		} else {
			flag = super.onKeyDown(KeyCode, keyEvent);
		}
		return flag;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the broadcasts registered in onCreate from reaching a destroyed activity.
		unregisterReceiver(myReceiver);
	}

}
