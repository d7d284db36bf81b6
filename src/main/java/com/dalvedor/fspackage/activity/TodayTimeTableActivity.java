/*
 * Shows the lessons for one selected day. It first reads the rows cached in the local schooltable
 * for the current user and date, then asks the server for that day and adds the reply to the same
 * list. Teachers and students take separate paths that share the same steps: teachers use the
 * att/teach endpoint with TodayTimeTableAdapter, and students use schedule/sday with
 * StudentTodayTimeTableAdapter. Both adapters wrap the one tableLists. The date string in dateText
 * is the key for every query; the arrow buttons and the calendar dialog change it and then reload.
 * Each response compares the date it was created with against dateText, and a reply for a day the
 * user has already left changes nothing.
 */
package com.dalvedor.fspackage.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.StudentTodayTimeTableAdapter;
import com.dalvedor.fspackage.adapter.TodayTimeTableAdapter;
import com.dalvedor.fspackage.customui.CalendarView;
import com.dalvedor.fspackage.customui.CustomDailog;
import com.dalvedor.fspackage.customui.SlipGestureListView;
import com.dalvedor.fspackage.entity.SchoolTable;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayTimeTableActivity extends BaseNewActivity implements View.OnClickListener,
		SlipGestureListView.IListViewGestureListener {

	private static final String TAG = "FM_TodayTimeTableActivity";
	private LinearLayout showDateLayout;
	private ImageButton leftArrowBtn;
	private ImageButton rightArrowBtn;
	private SlipGestureListView todayTbListView;
	private TextView weekText;
	private TextView dateText;

	/**
	 * Shared by both adapters, so both must be notified after it changes. Each load clears it and
	 * fills it from the cache, and the matching server response then adds to it without clearing
	 * it.
	 */
	private List<SchoolTable> tableLists;
	private StudentTodayTimeTableAdapter studenttimeTableAdapter;

	private TodayTimeTableAdapter timeTableAdapter;

	/**
	 * True when the intent carries no non-empty "type" extra. Together with the teacher role, it
	 * decides whether the right arrow is hidden while today is shown.
	 */
	private boolean isAttenceMode;

	private CalendarView calendarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_timetable);
		String type = getIntent().getStringExtra("type");
		if (type != null && type.length() > 0) {
			isAttenceMode = false;
		} else {
			isAttenceMode = true;
		}
		// initControls must run before the first load, because it puts today's date into dateText,
		// which the load reads below.
		initActionBar();
		initControls();
		todayTbListView = (SlipGestureListView) findViewById(R.id.todayTBListView);
		todayTbListView.setEmptyView(findViewById(android.R.id.empty));
		tableLists = new ArrayList<SchoolTable>();
		timeTableAdapter = new TodayTimeTableAdapter(this, tableLists);
		studenttimeTableAdapter = new StudentTodayTimeTableAdapter(this, tableLists);
		if (app.isTeacher()) {
			todayTbListView.setAdapter(timeTableAdapter);
		} else {
			todayTbListView.setAdapter(studenttimeTableAdapter);
		}

		todayTbListView.setOnListViewGesture(this);

		todayTbListView.setEnabled(false);
		Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if (app.isTeacher()) {
			loadDableListsData(dateText.getText().toString());
		} else {
			loadDableListsDataForStudent(dateText.getText().toString());
		}
	}

	/**
	 * Rows cached for a student fill only the last three constructor arguments, from coursename,
	 * subject and section; the first two are empty strings. The server reply is handled by
	 * GetStudentTimeTableResponse, which appends to the list.
	 */
	private void loadDableListsDataForStudent(String tadayDate) {
		tableLists.clear();
		studenttimeTableAdapter.notifyDataSetChanged();
		// 从数据库中拿数据
		ZBLog.e(TAG, "day = " + tadayDate);
		// The date is matched as exact text, so it must use the same format that
		// DateUtils.dateToString writes.
		Cursor schoolcursor = app.helper.rawQueryquery("select * from schooltable where userid=? and date=?",
				new String[] { app.getUser_2().getUserid(), tadayDate });
		// The loop walks the cursor getCount times from the first row, reading one SchoolTable per
		// row.
		if (schoolcursor.getCount() != 0) {
			schoolcursor.moveToFirst();
			for (int i = 0; i < schoolcursor.getCount(); i++) {
				SchoolTable table = new SchoolTable("", "",
						schoolcursor.getString(schoolcursor
								.getColumnIndex("coursename")), schoolcursor
								.getString(schoolcursor.getColumnIndex("subject")),
								schoolcursor.getString(schoolcursor.getColumnIndex("section")));
				tableLists.add(table);
				schoolcursor.moveToNext();
			}
			studenttimeTableAdapter.notifyDataSetChanged();
		}
		schoolcursor.close();

		RequestParams params = new RequestParams();
		// The request key is derived from the user id by KeyUtils and sent with the school code,
		// the user id and the date.
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		params.put("date", tadayDate);

		// The response keeps tadayDate so that it can be matched against whatever date is shown
		// when the reply arrives.
		NetworkDataEngine.getDataFromServer(this, "schedule/sday?", params,
				new GetStudentTimeTableResponse(tadayDate));

	}

	private void initActionBar() {
		navNewTitleText.setText("今天课表");
		navNewRightBtn.setVisibility(View.GONE);
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
	}

	/**
	 * Teacher rows are built in the order date, attid, classid, classname, pno. GetAttDayResponse
	 * builds and inserts rows in the same order, so cached rows and server rows compare by attid
	 * in the same way.
	 */
	private void loadDableListsData(String tadayDate) {
		tableLists.clear();
		timeTableAdapter.notifyDataSetChanged();
		Cursor schoolcursor = app.helper.rawQueryquery("select * from schooltable where userid=? and date=?",
				new String[] { app.getUser_2().getUserid(), tadayDate });
		if (schoolcursor.getCount() != 0) {
			schoolcursor.moveToFirst();
			for (int i = 0; i < schoolcursor.getCount(); i++) {
				SchoolTable table = new SchoolTable(
						schoolcursor.getString(schoolcursor.getColumnIndex("date")),
						schoolcursor.getString(schoolcursor.getColumnIndex("attid")),
						schoolcursor.getString(schoolcursor.getColumnIndex("classid")),
						schoolcursor.getString(schoolcursor.getColumnIndex("classname")),
						schoolcursor.getString(schoolcursor.getColumnIndex("pno")));
				tableLists.add(table);
				schoolcursor.moveToNext();
			}
			timeTableAdapter.notifyDataSetChanged();
		}
		schoolcursor.close();

		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		params.put("date", tadayDate);
		NetworkDataEngine.getDataFromServer(this, "att/teach?", params, new GetAttDayResponse(
				tadayDate));
	}

	private void initControls() {
		leftArrowBtn = (ImageButton) findViewById(R.id.leftArrowBtn);
		rightArrowBtn = (ImageButton) findViewById(R.id.rightArrowBtn);
		showDateLayout = (LinearLayout) findViewById(R.id.showDateLayout);
		weekText = (TextView) findViewById(R.id.weektextview);
		dateText = (TextView) findViewById(R.id.dateText);
		// Today is shown at start, so for attendance mode or teachers the right arrow starts
		// hidden.
		if (isAttenceMode || app.isTeacher()) {
			rightArrowBtn.setVisibility(View.INVISIBLE);
		}

		showDateLayout.setOnClickListener(this);
		leftArrowBtn.setOnClickListener(this);
		rightArrowBtn.setOnClickListener(this);
		dateText.setText(DateUtils.dateToString(new Date()));

		weekText.setText(DateUtils.getWeekByDate(this, DateUtils.dateToString(new Date())));
	}

	@Override
	public void onRightSlip() {
		ZBLog.e(TAG, "向右滑");
	}

	@Override
	public void onLeftSlip() {
		ZBLog.e(TAG, "向左滑");

	}

	@Override
	public void onClick(View v) {
		// This check is separate from the arrow chain below. Only one id can match, so each click
		// runs exactly one branch.
		if (v.getId() == R.id.showDateLayout) {
			showDateLayoutOnClicked();
		}
		if (v.getId() == R.id.leftArrowBtn) {
			String datestr = dateText.getText().toString();
			String str = DateUtils.getPreDate(datestr);
			dateText.setText(str);
			weekText.setText(DateUtils.getWeekByDate(this, str));

			// Stepping back a day always shows the right arrow again, so the user can move forward
			// once more.
			rightArrowBtn.setVisibility(View.VISIBLE);
			leftArrowBtnClicked();
		} else if (v.getId() == R.id.rightArrowBtn) {
			String datestr =  dateText.getText().toString();

			String str = DateUtils.getNextDate(datestr);
			dateText.setText(str);
			weekText.setText(DateUtils.getWeekByDate(this, str));
			String today = DateUtils.dateToString(new Date());
			// 进入到当前这一天时，右键消失
			if (str.equals(today)) {
				if (isAttenceMode || app.isTeacher()) {
					rightArrowBtn.setVisibility(View.INVISIBLE);
				}
			}
			rightArrowBtnClicked();
		}
	}

	/**
	 * Both arrow handlers and loadTimeTableDateWithDay choose the teacher or student loader by
	 * role and pass the date now in dateText.
	 */
	private void leftArrowBtnClicked() {
		if (app.isTeacher()) {
			loadDableListsData(dateText.getText().toString());
		} else {
			loadDableListsDataForStudent(dateText.getText().toString());
		}
	}

	/**
	 * 按照日期显示课表和考勤情况
	 */
	private void rightArrowBtnClicked() {
		if (app.isTeacher()) {
			loadDableListsData(dateText.getText().toString());
		} else {
			loadDableListsDataForStudent(dateText.getText().toString());
		}
	}

	/**
	 * 通过不同的日期显示不同的数据
	 */
	private void loadTimeTableDateWithDay() {
		if (app.isTeacher()) {
			loadDableListsData(dateText.getText().toString());
		} else {
			loadDableListsDataForStudent(dateText.getText().toString());
		}
	}

	/**
	 * 展示日历选择按钮
	 */
	private void showDateLayoutOnClicked() {
		// The dialog opens on the day already shown. Confirming it updates both labels, sets the
		// right arrow's visibility and reloads for the picked day.
		View datepickView = LayoutInflater.from(this).inflate(R.layout.dailog_datepick,
				null);
		calendarView = (CalendarView) datepickView.findViewById(R.id.datepickView);
		// 日期选择器的最小选择时间为一年前
		Calendar minCalendar = Calendar.getInstance();
		// The earliest date is the same month and day one year back, keeping the current time of
		// day.
		minCalendar.set(minCalendar.get(Calendar.YEAR) - 1, minCalendar.get(Calendar.MONTH),
				minCalendar.get(Calendar.DATE));
		calendarView.setMinDate(minCalendar.getTime().getTime());
		// 设置选择的时间为所显示的时间
		Date date = DateUtils.stringToDate(dateText.getText().toString());
		calendarView.setDate(date.getTime());

		new CustomDailog.Builder(this).setTitle("选择时间").setContentView(datepickView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendar = Calendar.getInstance();
						Date date = new Date(calendarView.getDate());
						calendar.setTime(date);
						String dateStr = DateUtils.dateToString(date);
						int day = calendar.get(Calendar.DAY_OF_WEEK);
						weekText.setText(DateUtils.getWeek(TodayTimeTableActivity.this, day)
								.toString());
						ZBLog.e(TAG, dateStr);
						dateText.setText(dateStr);
						weekText.setText(DateUtils.getWeekByDate(
								TodayTimeTableActivity.this, dateStr));
						// 进入到当前这一天时，右键消失
						String today = DateUtils.dateToString(new Date());
						// As with the arrows, picking today hides the right arrow only in
						// attendance mode or for teachers; any other day shows it.
						if (dateStr.equals(today)) {
							if (isAttenceMode || app.isTeacher()) {
								rightArrowBtn.setVisibility(View.INVISIBLE);
							}
						} else {
							rightArrowBtn.setVisibility(View.VISIBLE);
						}
						loadTimeTableDateWithDay();
						dialog.dismiss();
					}
				}).setNegiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Handles a teacher's reply. Each record not yet cached under its attid and the shown date is
	 * inserted into schooltable for this user and added to the list. A record that is already
	 * listed is not added a second time.
	 */
	public class GetAttDayResponse implements ResponseCompleted {
		private String date;

		public GetAttDayResponse(String date) {
			this.date = date;
		}

		@Override
		public void onResponseResult(JSONObject jsonObject) {
			if (jsonObject != null) {
				ZBLog.e(TAG, jsonObject.toString());
				try {
					int msg = jsonObject.getInt("msg");
					// msg 1 means success. A reply for a date other than the one now shown is
					// ignored.
					if (msg == 1 && date.equals(dateText.getText().toString())) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							String id = object.getString("pid");
							String pno = object.getString("pno");
							String name = object.getString("teachname");
							String teachid = object.getString("teachid");

							Cursor schoolcursor = app.helper.rawQueryquery(
									"select * from schooltable where attid=? and date=?",
									new String[] { id, dateText.getText().toString() });

							// The arguments follow the same order as the cached rows in
							// loadDableListsData: date, attid, classid (teachid), classname
							// (teachname), pno.
							SchoolTable table = new SchoolTable(dateText.getText().toString(), id, teachid, name,
									pno);
							if (schoolcursor.getCount() == 0) {
								ContentValues values = new ContentValues();
								values.put("userid", app.getUser_2().getUserid());
								values.put("attid", id);
								values.put("pno", pno);
								values.put("classid", teachid);
								values.put("date", date);
								values.put("classname", name);
								app.helper.insert("schooltable", values);
								tableLists.add(table);
							}
							schoolcursor.close();

							// Scans by attid so that a record already in the list, whether from
							// the cache or just inserted above, is not added again. For example, a
							// pid that has just been inserted is found here and skipped.
							if (tableLists.size() > 0) {
								boolean selectFlag = false;
								for (int j = 0; j < tableLists.size(); j++) {
									SchoolTable object2 = tableLists.get(j);
									String id_ = object2.getAttid();
									if (id_.equals(id)) {
										selectFlag = true;
										break;
									}
								}
								if (!selectFlag) {
									tableLists.add(table);
								}
							}

						}
						timeTableAdapter.notifyDataSetChanged();
					}
				} catch (JSONException exception) {
					LoadDialog.dissPressbar();
					MobclickAgent.reportError(getApplicationContext(),
							"GetAttDayResponse onResponseResult:" + exception.toString());
				}
				LoadDialog.dissPressbar();
			}
		}
	}

	/**
	 * Handles a student's reply. Each data entry becomes a row with the section number, as text,
	 * in the last position and the subject before it. Entries are appended after any rows already
	 * loaded from the cache.
	 */
	public class GetStudentTimeTableResponse implements ResponseCompleted {
		public String todayDate;

		public GetStudentTimeTableResponse(String todayDate) {
			this.todayDate = todayDate;
		}

		@Override
		public void onResponseResult(JSONObject jsonObject) {
			if (jsonObject != null) {
				ZBLog.e(TAG, jsonObject.toString());
				try {
					int msg = jsonObject.getInt("msg");
					// Rows are added only when msg is 1 and the reply's date still matches the
					// shown date; otherwise the failure is logged.
					if (msg == 1 && todayDate.equals(dateText.getText().toString())) {
						JSONArray dataArray = jsonObject.getJSONArray("data");
						if (dataArray.length() == 0) {

						}
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject object = dataArray.getJSONObject(i);
							int section = object.getInt("section");
							String subject = object.getString("subject");

							app.helper.rawQueryquery(
									"select * from schooltable where pno=? and date=?",
									new String[] { "" + section, todayDate }).close();
							SchoolTable table = new SchoolTable(todayDate, "", "", subject,
									"" + section);
							tableLists.add(table);
						}
						studenttimeTableAdapter.notifyDataSetChanged();
					} else {
						ZBLog.e(TAG, "请求数据失败");
					}
				} catch (JSONException e) {
					MobclickAgent.reportError(getApplicationContext(),
							"GetStudentTimeTableResponse onResponseResult:" + e.toString());
					ZBLog.e(TAG, e.toString());
					LoadDialog.dissPressbar();
				}
				LoadDialog.dissPressbar();
			}
		}
	}

}
