/*
 * Shows the signed-in user's class roster as a searchable, pinyin-sorted list with a letter side
 * bar, and lets the user switch class from a popup. loadData reads the user's classes from the
 * local database, fills the popup labels and id/name maps, and loads the first class.
 * loadClassStudent shows the locally stored students at once, then asks the server for that class.
 * parserCompleteSuccess merges the server result into the same list. The views must be bound in
 * onActivityCreated before loadData runs, because loading writes to filterSpinner and the adapter.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.StudentConstactDetailsActivity;
import com.dalvedor.fspackage.adapter.ContactsClassAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.customui.SideBar;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.CharacterParser;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsClassFragment extends BaseFragment implements
		OnItemClickListener, OnItemSelectedListener, PopupListViewOnItemOnClicked,DataParserComplete {
	private static final String TAG = "FM_ContactsClassFragment";
	private View rootView;
	private ZBApplication app;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private TextView dialog;
	private ListView mListView;
	private View head;
	private TextView filterSpinner;
	private ClearEditText mClearEditText;

	private ContactsClassAdapter adapter;

	/**
	 * One map per class with keys "id" and "name", filled in the same order as deptLists, so a
	 * popup position indexes both lists alike.
	 */
	private List<HashMap<String,String>> classLists;
	private List<String> deptLists;
	private List<Student> listStudent;

	private CharacterParser characterParser;
	private PopupListAdapter groupAdapter;
	/**
	 * Holds a copy of the selected class's id/name map; it is filled only for the first class at
	 * load time.
	 */
	private HashMap<String,String> currentHashMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZBApplication) getActivity().getApplication();
		deptLists = new ArrayList<String>();
		listStudent = new ArrayList<Student>();
		classLists = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		currentHashMap = new HashMap<String, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contact_teacher_colleague, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = (ListView) rootView.findViewById(R.id.list);
		indexBar = (SideBar) rootView.findViewById(R.id.sideBar);// 右侧的“A,B,C”列表
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		// Floating letter label placed in its own window below; it starts invisible and is
		// detached in onDestroyView.
		mDialogText = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.list_position, null);
		head = LayoutInflater.from(getActivity()).inflate(R.layout.head, null);
		mListView.addHeaderView(head);
		indexBar.setTextView(dialog);
		// The adapter gives the first row for a letter, counted without the header. One header
		// view is added, so a letter whose first student is at adapter index 5 scrolls the list to
		// position 6; a -1 result means no such student and leaves the list where it is.
		indexBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						ZBLog.e(TAG, "position= " + position);

						if (position != -1) {
							// 跳转到所在的位置并显示
							mListView.setSelection(position + mListView.getHeaderViewsCount());
						}
					}
				});
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes input from the list
		// underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The window manager keeps this view until removeView is called, which onDestroyView does.
		mWindowManager.addView(mDialogText, lp);
		
		characterParser = CharacterParser.getInstance();
		
		filterSpinner = (TextView) head.findViewById(R.id.filterSpinner);
		
		mClearEditText = (ClearEditText) head.findViewById(R.id.searchEditText);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据的列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		groupAdapter = new PopupListAdapter(getActivity(), deptLists);

		filterSpinner.setOnClickListener(new OnClickListener() {
			public void onClick(View clickedView) {
						PopupListWindow.ShowWindow(getActivity(), clickedView, groupAdapter, ContactsClassFragment.this);
				}
		});

		// The adapter is given listStudent, so the later loads that change that list are shown on
		// the adapter's next refresh.
		adapter = new ContactsClassAdapter(app, getActivity(), listStudent,imageLoader, animateFirstListener, options);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		loadData();
	}

	/**
	 * The query returns one row per class of the current user; each row adds a popup label and an
	 * id/name map.
	 */
	private void loadData() {
		String sql = "select classid ,classname from userinfo where userid=?";
		Cursor localCursor = app.helper.rawQueryquery(sql,
				new String[] { app.getUser_2().getUserid() });
		while (localCursor.moveToNext()) {
			String classid = localCursor.getString(localCursor.getColumnIndex("classid"));
			String classname = localCursor.getString(localCursor.getColumnIndex("classname"));
			deptLists.add(classname);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", classid);
			hashMap.put("name", classname);
			classLists.add(hashMap);
		}
		localCursor.close();
		// With no class rows nothing is loaded and the list stays empty; otherwise the first class
		// is selected and shown.
		if (classLists.size() > 0) {
			String classid = classLists.get(0).get("id").toString();
			String classname = classLists.get(0).get("name").toString();
			currentHashMap.clear();
			filterSpinner.setText(deptLists.get(0));
			currentHashMap.putAll(classLists.get(0));
			loadClassStudent(classid, classname);
		}
	}

	/**
	 * Local rows are shown first so the list fills without waiting; the network request then runs
	 * with the progress dialog open.
	 */
	private void loadClassStudent(String classid, String classname) {
		listStudent.clear();
		listStudent.addAll(LoadingStudentDataPersistence.selectAllStudent(getActivity(),app.getUser_2().getUserid(), classid));
		Collections.sort(listStudent, new PinyinComparator());
		adapter.updateListView(listStudent);
		loadIntnetData(classid, classname);
	}
	
	private void loadIntnetData(String classid, String classname) {
		LoadDialog.showPressbar(getActivity());
		ModuleParseManager.loadClassStudent(app, classid,classname,this);
	}

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView, View view,
			int position, long paramLong) {
	}
	@Override
	public void onNothingSelected(AdapterView<?> paramAdapterView) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			AppMsgUtils.showAlert(getActivity(),
					getString(R.string.disconnent_network));
			return;
		}
		// Row 0 is the search header, so tapping list position 1 opens adapter item 0.
		Student student = (Student) adapter.getItem(position - 1);// 减去HeaderView的长度
		String sid = student.getId();
		Intent intent = new Intent(getActivity(),StudentConstactDetailsActivity.class);
		intent.putExtra("id", sid);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	@Override
	public void popupListItemOnSelected(int position) {
		// The popup adapter was built from deptLists, which loadData fills in the same order as
		// classLists, so the position picks the matching class.
		String classid = classLists.get(position).get("id");
		String classname = classLists.get(position).get("name");
		loadClassStudent(classid,classname);
		filterSpinner.setText(classname);
	}

	/**
	 * Matches a student if the typed text occurs anywhere in the name or begins the pinyin
	 * returned by getSelling. Empty input shows the whole roster again.
	 */
	private void filterData(String filterStr) {
		List<Student> filterDateList = new ArrayList<Student>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listStudent;
		} else {
			filterDateList.clear();
			for (Student teacher : listStudent) {
				String name = teacher.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(teacher);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		adapter.updateListView(filterDateList);
	}
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// Each server student is added only when listStudent does not already contain an equal
		// one, so local and server copies are not listed twice.
		ArrayList<Student> arrayLists = (ArrayList<Student>) object;
		for (Student student : arrayLists) {
			if (!listStudent.contains(student)) {
				listStudent.add(student);
			}
		}
		// The merged list is sorted again, since appended students land at the end.
		Collections.sort(listStudent, new PinyinComparator());
		adapter.notifyDataSetChanged();
	}
	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the overlay added in onActivityCreated; the view would otherwise stay attached
		// to the activity's window.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}
}
