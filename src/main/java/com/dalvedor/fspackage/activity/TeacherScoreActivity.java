/*
 * Shows a teacher's exam scores for one chosen exam and class. It reads the local userinfo, exam
 * and newscore tables first, and falls back to BasicModuleParseManager network calls when a table
 * has no rows for the current user. onCreate builds the views and an empty score adapter, then
 * initSpinner starts the chain loadClassData, loadExamData, loadScoreDate, where each step
 * defaults to the first entry of the previous list. Two popup filters change the selected exam or
 * class index and reload scores. The class, exam and score lists are shared with the adapters and
 * with two DataParserComplete callbacks, which finish the chain once network data arrives.
 */
package com.dalvedor.fspackage.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.adapter.TeacherScoreAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.entity.Exam;
import com.dalvedor.fspackage.entity.Score;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ScorePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherScoreActivity extends BaseSunshineActivity implements View.OnClickListener {
	
	private final static String TAG = "ScoreTeachFragment";
	private TextView emptyText;
	/** 学年筛选 */
	private LinearLayout yearLayout;
	/** 班级筛选 */
	private LinearLayout classLayout;
	/** 考试选择列表 */
	private PopupListAdapter examAdapter;
	/** 班级选择列表 */
	private PopupListAdapter classAdapter;
	/**
	 * Labels shown in the two popups, kept in the same order as classdata and examlist so that a
	 * popup position picks the matching id.
	 */
	private List<String> classname,examname;
	
	/**
	 * Selected positions in examlist and classdata; each filter reuses the other one's index when
	 * it reloads scores.
	 */
	private int examcount = 0,classcount = 0;//选择的考试与班级
	private TextView examfilter,classfilter;
	
	private TeacherScoreAdapter scoreAdapter;
	private ListView scoreListView;
	
	/**
	 * Backing list of scoreAdapter, cleared and refilled in place so that notifyDataSetChanged
	 * shows the changes; it is also handed to the network score loader.
	 */
	private List<Score> scoreList;
	private List<Exam> examlist;
	/**
	 * One map per userinfo row, holding its "classid" and "classname" values.
	 */
	private List<Map<String, String>> classdata;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_score_teacher);
		yearLayout = (LinearLayout) findViewById(R.id.yearLinLayout);
		classLayout = (LinearLayout) findViewById(R.id.classLinLayout);
		scoreListView = (ListView) findViewById(R.id.classScoreListView);
		// The empty view shows while scoreList is empty, and emptyText carries the loading,
		// no-network or no-marks message.
		scoreListView.setEmptyView(findViewById(android.R.id.empty));
		this.emptyText = (TextView) findViewById(R.id.markEmptyText);
		// With no network only the filter bars are hidden; initSpinner still runs and can load
		// from the local tables.
		if (NetworkUtils.isNetworkAvailable(this)) {
			emptyText.setText(R.string.loading_alert);
		}else {
			emptyText.setText(R.string.not_network_alert);
			yearLayout.setVisibility(View.GONE);
			classLayout.setVisibility(View.GONE);
		}
		this.scoreList = new ArrayList<Score>();
		scoreAdapter = new TeacherScoreAdapter(app, this, scoreList, imageLoader, animateFirstListener, options);
		scoreListView.setAdapter(scoreAdapter);
		initSpinner();
	}
	
	
	/**
	 * 初始化标题栏
	 */
	private void initActionBar(){
		navTitleText.setText("考试成绩");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				TeacherScoreActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * The lists and adapters are created before loadClassData so that the loading chain can append
	 * to them.
	 */
	private void initSpinner(){
		this.examfilter = (TextView) findViewById(R.id.examfilter);
		this.classfilter = (TextView) findViewById(R.id.classfilter);
		classname = new ArrayList<String>();
		examname = new ArrayList<String>();
		examAdapter = new PopupListAdapter(this, examname);
		classAdapter = new PopupListAdapter(this, classname);
		classfilter.setOnClickListener(this);
		examfilter.setOnClickListener(this);
		examlist = new ArrayList<Exam>();
		classdata = new ArrayList<Map<String,String>>();
		loadClassData();
	}
	
	
	/**
	 * 加载教师班级数据
	 */
	private void loadClassData(){
		// Each userinfo row for the current user is one class taught; zero rows hides the filters
		// and ends the chain, so no exams or scores load.
		Cursor cursor = app.helper.rawQueryquery("select * from userinfo where userid=?", new String[]{app.getUser_2().getUserid()});
		if (cursor.getCount() == 0) {
			AppMsgUtils.showInfo(this, "无法获取你所任教的班级...");
			emptyText.setText(R.string.not_mark_alert);
			yearLayout.setVisibility(View.GONE);
			classLayout.setVisibility(View.GONE);
		}else {
			// The cursor starts before the first row, so reads would fail without moving to row 0.
			cursor.moveToFirst();//这句必须写
			for (int i = 0; i < cursor.getCount(); i++) {
				Map<String, String> temp = new HashMap<String, String>();
				String id = cursor.getString(cursor.getColumnIndex("classid"));
				String name = cursor.getString(cursor.getColumnIndex("classname"));
				temp.put("classid",id);
				temp.put("classname", name);
				classname.add(name);
				classdata.add(temp);
				cursor.moveToNext();
			}
			// The first class is the default, matching classcount's initial 0.
			classfilter.setText(classname.get(0));
			loadExamData();
			classAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}
	
	
	
	/**
	 * 加载考试类型列表, 再加载对应的班级成绩
	 */
	private void loadExamData(){
		// With no cached exams the network call fills examlist and examname and ExamListResponse
		// continues; otherwise scores load at once for the first exam and first class.
		Cursor cursor = app.helper.rawQueryquery("select * from exam where userid=?", new String[]{app.getUser_2().getUserid()});
		if (cursor.getCount() == 0) {
			BasicModuleParseManager.examList(app,examlist,examname,new ExamListResponse());
		}else {
			cursor.moveToFirst();//这句必须写
			for (int i = 0; i < cursor.getCount(); i++) {
				
				String name = cursor.getString(cursor.getColumnIndex("examname"));
				String id = cursor.getString(cursor.getColumnIndex("examid"));
				int activate = cursor.getInt(cursor.getColumnIndex("activate"));
				Exam exam = new Exam(id, name, activate);
				examname.add(name);
				examlist.add(exam);
				cursor.moveToNext();
			} 
			examfilter.setText(examname.get(0));
			examAdapter.notifyDataSetChanged();
			this.loadScoreDate(examlist.get(0).getExamid(), classdata.get(0).get("classid"));
		}
		cursor.close();
	}
	
	
	/**
	 * 根据考试类型跟班级id加载成绩
	 * @param examid
	 * @param classid
	 */
	private void loadScoreDate(String examid,String classid){
		// Old rows are cleared and shown gone before the lookup, so stale scores are never visible
		// during a slow network load.
		this.scoreList.clear();
		scoreAdapter.notifyDataSetChanged();
		// Scores are cached per user, exam and class; a miss shows the progress bar, which
		// ScoreResponse dismisses.
		Cursor cursor = app.helper.rawQueryquery("select * from newscore where userid=? and examid=? and classid=?", new String[]{app.getUser_2().getUserid(),examid,classid});
		if (cursor.getCount() == 0) {
			LoadDialog.showPressbar(this);
			BasicModuleParseManager.teachScore(app, examid, classid, scoreList, new ScoreResponse());
		}else {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Score score = new Score(cursor.getString(cursor.getColumnIndex("stuid")),
						cursor.getString(cursor.getColumnIndex("code")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("mark")),
						cursor.getString(cursor.getColumnIndex("no")));
				scoreList.add(score);
				cursor.moveToNext();
			}
			// The same comparator is used in ScoreResponse, so cached and fetched scores appear in
			// one order.
			Collections.sort(scoreList, new ScorePinyinComparator());
			scoreAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.examfilter:
			PopupListWindow.ShowWindow(this, v, examAdapter, new PopupListViewOnItemOnClicked() {
				@Override
				public void popupListItemOnSelected(int position) {
					examfilter.setText(examname.get(position));
					examcount = position;
					// Changing the exam keeps the current class through classcount.
					loadScoreDate(examlist.get(examcount).getExamid(),classdata.get(classcount).get("classid"));
				}
			});
			break;
		case R.id.classfilter:
			PopupListWindow.ShowWindow(this, v, classAdapter, new PopupListViewOnItemOnClicked() {
				@Override
				public void popupListItemOnSelected(int position) {
					classfilter.setText(classname.get(position));
					// The label always updates, but the index is stored and scores reloaded only
					// when both lists have entries.
					if (examname.size() != 0 && classname.size() != 0) {
						classcount = position;
						loadScoreDate(examlist.get(examcount).getExamid(),classdata.get(position).get("classid"));
					}
				}
			});
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Callback for teachScore that inspects the scoreList passed to that call: no rows sets the
	 * no-marks text, otherwise it sorts and refreshes. On failure it only hides the progress bar.
	 */
	public class ScoreResponse implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			if (scoreList.size() == 0) {
				emptyText.setText(R.string.not_mark_alert);
			}else {
				Collections.sort(scoreList, new ScorePinyinComparator());
				scoreAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void parserCompleteFail(int flag) {
			LoadDialog.dissPressbar();
		}
	}
	
	
	
	/**
	 * Callback for the exam list fetch, which resumes the chain with the first exam and first
	 * class; failure does nothing and leaves the exam filter empty.
	 */
	public class ExamListResponse implements DataParserComplete{
		@Override
		public void parserCompleteSuccess(
				Object object) {
			if (examlist.size() == 0) {
				emptyText.setText(R.string.not_mark_alert);
			}else {
				examfilter.setText(examname.get(0));
				loadScoreDate(examlist.get(0).getExamid(), classdata.get(0).get("classid"));
				examAdapter.notifyDataSetChanged();
			}
		}		
		@Override
		public void parserCompleteFail(int flag) {
			
		}
	}
}
