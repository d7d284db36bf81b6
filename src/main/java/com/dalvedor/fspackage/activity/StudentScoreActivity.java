/*
 * Shows the signed-in student's exam scores, grouped into captioned sections, with a popup filter
 * for choosing which exam is shown. onCreate clears a badge count, builds the sectioned adapter,
 * then initSpinner binds the views and requests the exam list. GetExamData picks the first exam,
 * and loadElementData requests that exam's scores into the shared scoreData map, which
 * SorceListResponse turns into sections through updateAdatper. termdata and examdata are read by
 * the same popup position, so entry i of one must describe entry i of the other.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.adapter.SectionedAdapter;
import com.dalvedor.fspackage.adapter.StudentScoreAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.entity.Exam;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentScoreActivity extends BaseSunshineActivity implements View.OnClickListener{
	private static final String TAG = "ScoreTeachFragment";
	private SectionedAdapter adapter;
	private TextView termfilter;
	private TextView emptyText;
	private ListView scoreListView;
	
	private List<String> termdata;
	private PopupListAdapter termAdapter;

	private List<Map<String, String>> scoredata;
	private List<Exam> examdata;
	private PopupListAdapter elementAdapter;
	
	/**
	 * Keys become section captions and values are the rows under each caption; studentScoreList
	 * fills it and updateAdatper reads it.
	 */
	private HashMap<String, ArrayList<Map<String, String>>> scoreData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_score_student);
		// Resets the badge count for the current user as soon as the screen opens, before any data
		// is loaded.
		DBManager.getInstance(this).updateBadgeCount(app.getUser_2().getUserid(), "40001003@127.0.0.1");
		// Must run before initSpinner, which hands this adapter to the list; the other order would
		// set a null adapter.
		initSectionAdapter();
		initSpinner();
	}
	private void initActionBar() {
		navTitleText.setText("我的成绩");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});
	}
	/**
	 * 学期数据加载
	 */
	private void initSpinner(){
			termfilter = (TextView)findViewById(R.id.termfilter);
			scoreListView = (ListView)findViewById(R.id.scoreListView);
			scoreListView.setEmptyView( findViewById(android.R.id.empty) );
			// emptyText is the single status line for loading, no network and no scores; the
			// callbacks below rewrite it.
			emptyText = (TextView) findViewById(R.id.sMarkEmptyText);
			// Without a network the filter is hidden, but the exam request below is still sent and
			// its fail callback sets the same text.
			if(NetworkUtils.isNetworkAvailable(this)){
				emptyText.setText(R.string.loading_alert);
			}else{
				emptyText.setText(R.string.not_network_alert);
				termfilter.setVisibility(View.GONE);
			}
			termdata = new ArrayList<String>();
			examdata = new  ArrayList<Exam>();
			scoreData = new HashMap<String, ArrayList<Map<String,String>>>();
			// termdata has no entries yet; GetExamData calls notifyDataSetChanged once the exam
			// request has returned.
			termAdapter = new PopupListAdapter(this, termdata);
			scoreListView.setAdapter(adapter);
			termfilter.setOnClickListener(this);
			LoadDialog.showPressbar(this);
			// Both lists are passed in because GetExamData reads them after this request succeeds;
			// the progress dialog shown above is dismissed by whichever callback ends the chain.
			BasicModuleParseManager.studentExamList(app, examdata,termdata,new GetExamData());
	
	}
	/**
	 * 分段适配器初始化
	 */
	private void initSectionAdapter(){
		// Only the header view is customised: each header is inflated from student_mark_head and
		// shows the caption in examNameText.
		adapter = new SectionedAdapter(){
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				if (convertView == null) {
					ZBLog.e(TAG, "ConvertView is null");
					getLayoutInflater().inflate(R.layout.student_mark_head,null).findViewById(R.id.examNameText);
				}
				View view;
				TextView result;
				if(convertView  instanceof TextView) {
					ZBLog.e(TAG,"ConvertView is TextView");
					view = getLayoutInflater().inflate(R.layout.student_mark_head,null);
					result = (TextView)view.findViewById(R.id.examNameText);
				}else {
					ZBLog.e(TAG,"ConvertView not is TextView");
					view = getLayoutInflater().inflate(R.layout.student_mark_head,null);
					result = (TextView)view.findViewById(R.id.examNameText);
				}
				result.setText(caption);
				return (view);
			}
		};
	}
	/**
	 * 更新适配器，每次请求数据后需要调用该方法
	 */
	private void updateAdatper() {
		// Rebuilds every section from scoreData; a HashMap has no fixed order, so sections need
		// not come out in the order the rows were added.
		adapter.removeAllSection();
		List<Map.Entry<String,ArrayList<Map<String, String>>>> listEntry = new ArrayList<Map.Entry<String,ArrayList<Map<String, String>>>>(scoreData.entrySet());
		for(int i=0; i<listEntry.size(); i++) {
			String key = listEntry.get(i).getKey();
			ArrayList<Map<String, String>> arrayList = listEntry.get(i).getValue();
			adapter.addSection(key, new StudentScoreAdapter(this, arrayList));
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载考试的成绩数据
	 */
	private void loadElementData(String examid) {
		ZBLog.e(TAG,"examid"+ examid);
		// 换学期时先清掉上一学期的考试
		scoreData.clear();
		// Runs on the emptied map so the previous exam's rows disappear at once instead of staying
		// visible while the new request runs.
		updateAdatper();
		BasicModuleParseManager.studentScoreList(app, examid, scoreData,new SorceListResponse());
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.termfilter:
			PopupListWindow.ShowWindow(this, v, termAdapter,
				new PopupListViewOnItemOnClicked() {
				@Override
				public void popupListItemOnSelected(int position) {
					// The same position indexes termdata for the label and examdata for the id,
					// which holds only while both lists stay aligned.
					termfilter.setText(termdata.get(position));
					loadElementData(examdata.get(position).getExamid());
				}
			});
			break;
		}
	}
	/**
	 * Replaces the contents of scoredata with the maps in data, keeping their order.
	 */
	public void flushScore(List<Map<String, String>> data) {
		scoredata.clear();
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			scoredata.add(map);
		}
	}
	
	
	public class SorceListResponse implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			// On an empty result only the status text changes; loadElementData already emptied the
			// list.
			if(scoreData.size()==0){
				emptyText.setText(R.string.not_mark_alert);
			}else{
				updateAdatper();
			}
			
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			emptyText.setText(R.string.not_network_alert);
		}
		
	}
	
	private class GetExamData implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			// With no exams, no score request follows, so the dialog is dismissed here; otherwise
			// the first exam is preselected and SorceListResponse dismisses the dialog.
			if(examdata.size()==0){
				emptyText.setText(R.string.not_mark_alert);
				termfilter.setVisibility(View.GONE);
				LoadDialog.dissPressbar();
			}else{
				termfilter.setText(termdata.get(0));
				termAdapter.notifyDataSetChanged();
				loadElementData(examdata.get(0).getExamid());
			}
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			emptyText.setText(R.string.not_network_alert);
		}
		
	}
}
