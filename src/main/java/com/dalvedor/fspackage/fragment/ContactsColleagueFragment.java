/*
 * Shows the user's colleague directory: a pinyin-sorted list with a letter side bar, a text
 * search, a department filter popup and a contact card for the tapped teacher. teachersList holds
 * the full directory and filterLists holds what the adapter shows. loadData fills both from the
 * local database, builds the department list and then asks the server for changes. The server
 * request is given filterLists, and parserCompleteSuccess copies that list back into teachersList
 * and rebuilds the departments. Tapping a row opens a card whose buttons call, text or email that
 * teacher.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ContactsListAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.customui.ClearEditText;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.customui.SideBar;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.CharacterParser;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.Common;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsColleagueFragment extends BaseFragment implements
		OnClickListener, OnItemClickListener, OnItemSelectedListener,
		PopupListViewOnItemOnClicked,DataParserComplete{
	private final static String TAG = "FM_ContactsColleagueFragment";
	private View rootView;	
	
	private ListView mListView;
	private ClearEditText mClearEditText;
	private ContactsListAdapter adapter;

	private SideBar sideBar;
	private TextView dialog;
	private WindowManager mWindowManager;	
	private TextView mDialogText;		

	/**
	 * Full directory, used as the source for every search and department filter.
	 */
	private List<Contacts_Teacher> teachersList;
	/**
	 * Popup labels: index 0 is the "全部" (all) entry, followed by each department once.
	 */
	private List<String> deptLists;

	private CharacterParser characterParser;
	private PopupListAdapter groupAdapter;

	private View head;
	private TextView filterSpinner;

	/**
	 * The list the adapter shows; department filtering rewrites it in place, and the server load
	 * also works on it.
	 */
	private List<Contacts_Teacher> filterLists;

	private PopupWindow popupWindow;
	private View popupView;

	private ImageView teacherHead;
	private TextView teacherNameText;
	private TextView teacherDeptText;
	private TextView teacherEmailText;
	private TextView teacherPhoneText;

	private Button callBtn;
	private Button smsBtn;
	private Button emailBtn;

	/**
	 * Index into the adapter's list of the teacher shown in the card. It is -1 until a row is tapped, and
	 * the card buttons do nothing while it is -1.
	 */
	private int currentSelectIndex; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contact_teacher_colleague,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lists are created here, before the adapter and popup adapter are built on them.
		deptLists = new ArrayList<String>();
		teachersList = new ArrayList<Contacts_Teacher>();
		filterLists = new ArrayList<Contacts_Teacher>();

		currentSelectIndex = -1;
		mListView = (ListView) rootView.findViewById(R.id.list);// 列表
		
		characterParser = CharacterParser.getInstance();
		
		sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		mDialogText = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null); 
		
		head = LayoutInflater.from(getActivity()).inflate(R.layout.head, null);
		mClearEditText = (ClearEditText) head.findViewById(R.id.searchEditText);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		// Adding the header makes row 0 of the list the search bar, which is why tap positions are
		// reduced by one below.
		mListView.addHeaderView(head);
		
		mDialogText.setVisibility(View.INVISIBLE);  
        mWindowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);  
        // Not focusable and not touchable, so the floating letter overlay never takes input meant
        // for the list.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
                WindowManager.LayoutParams.WRAP_CONTENT,  
                WindowManager.LayoutParams.WRAP_CONTENT,  
                WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                PixelFormat.TRANSLUCENT);  
        mWindowManager.addView(mDialogText, lp);  
		
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				 // The adapter returns a position without the header; adding the header count maps
				 // it onto the list, e.g. adapter index 3 becomes list position 4.
				 int position = adapter.getPositionForSection(s.charAt(0));  
				 ZBLog.e(TAG, "position= " + position);
		            
	            if(position != -1) {  
	            	mListView.setSelection(position + mListView.getHeaderViewsCount());  
	            }  
			}
		});
        filterSpinner = (TextView) head.findViewById(R.id.filterSpinner);
        filterSpinner.setText("全部");
        groupAdapter = new PopupListAdapter(getActivity(), deptLists);
        
        filterSpinner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopupListWindow.ShowWindow(getActivity(), v, groupAdapter, ContactsColleagueFragment.this);
			}
		});
		
		adapter = new ContactsListAdapter(app, getActivity(), filterLists, imageLoader, animateFirstListener, options);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		sideBar.setTextView(dialog);
		loadData();
	}

	@Override
	public void onItemSelected(AdapterView<?> paramAdapterView, View view,
			int position, long paramLong) {
		// Position 0 is the "全部" entry, which shows every teacher; any other position keeps only
		// teachers whose department equals that label.
		if (position == 0) {
			ZBLog.e(TAG,"" + position);
			filterLists.clear();
			filterLists.addAll(teachersList);
		} else {
			String filter = deptLists.get(position);
			ZBLog.e(TAG, filter);
			filterLists.clear();
			for (int n = 0; n < teachersList.size(); n++) {
				Contacts_Teacher teacher = teachersList.get(n);
				if (teacher.getDepartment().equals(filter)) {
					filterLists.add(teacher);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> paramAdapterView) {
	}

	/**
	 * The same local query is run twice so that the shown list and the full list are separate list
	 * objects; only the shown list is sorted here.
	 */
	private void loadData() {
		filterLists.addAll(ContactPersistence
				.selectAllTeacherConstact(getActivity(), app.getUser_2()
						.getUserid()));
		Collections.sort(filterLists, new PinyinComparator());
		teachersList.addAll(ContactPersistence.selectAllTeacherConstact(
				getActivity(), app.getUser_2().getUserid()));
		initDeptData();
		loadDataFromServer();
	}

	/**
	 * Keeps departments in order of first appearance without repeats; teachers in Math, Math, Art
	 * give "全部", Math, Art. The popup adapter shares deptLists, so notifying it refreshes the
	 * popup.
	 */
	private void initDeptData() {
		deptLists.clear();
		deptLists.add("全部");
		for (int n = 0; n < filterLists.size(); n++) {
			Contacts_Teacher tempContact = filterLists.get(n);
			String tempDept = tempContact.getDepartment();
			if (!deptLists.contains(tempDept)) {
				deptLists.add(tempDept);
			}
		}
		groupAdapter.notifyDataSetChanged();
	}

	private void loadDataFromServer() {
		// The progress dialog is shown only when there is no local data; with cached rows the list
		// stays usable while the server is queried.
		if(filterLists.size() == 0){
			LoadDialog.showPressbar(getActivity());	
		}
		// Both dates are stored per user in the config file and passed to the server request.
		String newestDate = ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(), "tContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(getActivity(),app.getUser_2().getUserid(), "tContactsDelDate");
		ZBLog.e(TAG, "newestDate = " + newestDate);
		ZBLog.e(TAG, "delDate = " + delDate);
		if(newestDate.length() == 0){
			newestDate = "";
		}
		// When no delete date is stored, the fixed earliest date "1900-01-01" is sent instead.
		if(delDate.length() == 0){
			delDate = "1900-01-01";
		}
		
		
		// filterLists is handed to the loader, and the success handler then sorts and copies that
		// same list, so the loader's result is expected there.
		ContactManage.loadTeacherContactList(app, filterLists, newestDate, delDate, this);
	}

	/**
	 * Builds the contact card once, on the first tap; later taps only refill its fields.
	 */
	private void initPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.popupView = mLayoutInflater.inflate(R.layout.popup_window_contact_teacher, null);
		this.teacherHead = ((ImageView) this.popupView.findViewById(R.id.teacherHeaderImage));
		this.teacherNameText = ((TextView) this.popupView.findViewById(R.id.popusername));
		this.teacherDeptText = ((TextView) this.popupView.findViewById(R.id.popTeacherDeptText));
		this.teacherEmailText = ((TextView) this.popupView.findViewById(R.id.popTeacherEmailText));
		this.teacherPhoneText = ((TextView) this.popupView.findViewById(R.id.popTeacherPhoneText));

		this.callBtn = ((Button) this.popupView.findViewById(R.id.popCallBtn));
		this.smsBtn = ((Button) this.popupView.findViewById(R.id.popSmsBtn));
		this.emailBtn = ((Button) this.popupView.findViewById(R.id.popEmailBtn));

		this.callBtn.setOnClickListener(this);
		this.smsBtn.setOnClickListener(this);
		this.emailBtn.setOnClickListener(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Width is five sixths of the screen, e.g. 900 px on a 1080 px display; -2 is
		// WRAP_CONTENT, so the height follows the content.
		this.popupWindow = new PopupWindow(this.popupView, displayMetrics.widthPixels*5/6, -2);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setTouchable(true);
		// A background drawable is set together with outside touch, and the interceptor closes the
		// card on a touch outside it.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable());
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setAnimationStyle(R.style.PopupAnimation);

		this.popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					ContactsColleagueFragment.this.popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.popupWindow == null) {
			initPopupWindow();
		}
		// Position 0 is the header, so the adapter index is one less than the tapped list
		// position; that index is kept for the card buttons.
		Contacts_Teacher teacher = (Contacts_Teacher) adapter.getItem(position - 1);
		currentSelectIndex = position - 1;
		this.teacherNameText.setText(teacher.getName());
		this.teacherDeptText.setText(teacher.getDepartment());
		this.teacherEmailText.setText(teacher.getEmail());
		this.teacherPhoneText.setText(teacher.getPhone());
		// The avatar URL is built from the user's school code and the teacher's id.
		String imageUrl = ImageUrlUtils.getUrl(getActivity(), app.getUser_2().getSchoolCode(), teacher.getId(),0);
		imageLoader.displayImage(imageUrl, teacherHead, options,animateFirstListener);
		
		this.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View view) {
		// Nothing happens until a row has been tapped. The index is read from the adapter again,
		// so it points at whichever list the adapter holds at the moment of the button press.
		if (currentSelectIndex != -1) {
			Contacts_Teacher teacher = (Contacts_Teacher) adapter.getItem(currentSelectIndex);
			switch (view.getId()) {
				case R.id.popCallBtn:
					Common.dail(getActivity(), teacher.getPhone());
					break;
				case R.id.popSmsBtn:
					Common.sendSMS(getActivity(), teacher.getPhone());
					break;
				case R.id.popEmailBtn:
					Common.sendEmail(getActivity(), teacher.getEmail());
					break;
			}
		}
	}

	@Override
	public void popupListItemOnSelected(int position) {
		// Always rebuilds filterLists from the full directory, so choosing a department after
		// another one does not narrow an already filtered list.
		filterSpinner.setText(deptLists.get(position));
		filterLists.clear();
		if (position == 0) {
			ZBLog.e(TAG,"" + position);
			filterLists.addAll(teachersList);
		} else {
			String filter = deptLists.get(position);
			ZBLog.e(TAG, filter);
			for (int n = 0; n < teachersList.size(); n++) {
				Contacts_Teacher teacher = teachersList.get(n);
				if (teacher.getDepartment().equals(filter)) {
					filterLists.add(teacher);
				}
			}
		}
		Collections.sort(filterLists, new PinyinComparator());
		adapter.updateListView(filterLists);
	}

	/**
	 * Searches the full directory rather than the current department filter: a teacher matches if
	 * the text occurs in the name or begins the pinyin from getSelling. Empty text shows every
	 * teacher.
	 */
	private void filterData(String filterStr) {
		List<Contacts_Teacher> filterDateList = new ArrayList<Contacts_Teacher>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = teachersList;
		} else {
			filterDateList.clear();
			for (Contacts_Teacher cTeacher : teachersList) {
				String name = cTeacher.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(cTeacher);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		adapter.updateListView(filterDateList);
	}
	@Override
	public void parserCompleteSuccess(Object object) {
		// filterLists now holds the loaded contacts; it is sorted for display and then becomes the
		// full directory, and the department list is rebuilt from it.
		Collections.sort(filterLists, new PinyinComparator());
		adapter.notifyDataSetChanged();
		teachersList.clear();
		teachersList.addAll(filterLists);
		initDeptData();
		LoadDialog.dissPressbar();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the overlay added in onActivityCreated and clears the field, so a second call
		// removes nothing.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
		}
	}
	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
	}
}
