/*
 * Lists the submissions for the exercise given by the "wid" extra, opens a tapped one in
 * SubmitWorkDetailsActivity, and lets a teacher assign one of five grade labels. Teachers always
 * request the submissions, and students request only while the list is empty; both callbacks feed
 * submitNworks, which backs the adapter. scoreWork is set by the list click and is the submission
 * that creadBasicDialog grades, so a tap must come before a grade is picked. A
 * "score_work_success" event copies a new score onto the matching entry, and the activity receives
 * it from onResume until onDestroy unregisters it.
 */
package com.dalvedor.fspackage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.StudentSubmitTWorkAdapter;
import com.dalvedor.fspackage.api.manager.NWorkManager;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ListviewUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SubmitTWorkResultActivity extends BaseSunshineActivity{
	private ListView listView;
	private List<SubmitNwork> submitNworks;
	private StudentSubmitTWorkAdapter workAdapter;
	private String wid;
	private SubmitNwork scoreWork;
	/**
	 * Grade labels in display order; a position in the scoring dialog indexes this array, and the
	 * chosen label is both sent to the server and stored on the submission.
	 */
	private String[] scores = new String[]{"优秀", "优良", "良好", "及格", "不及格"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_student_submit_twork);
		wid = getIntent().getStringExtra("wid");
		listView = (ListView) findViewById(R.id.listview);
		submitNworks = new ArrayList<SubmitNwork>();
		workAdapter = new StudentSubmitTWorkAdapter(this, submitNworks, imageLoader);
		ListviewUtils.setEmptyListView(this, listView, "暂时没有提交数据！");
		listView.setAdapter(workAdapter);
		initSubmitData();
		// Each map holds one label under the key "id", in the same order as scores, so a
		// SimpleAdapter built on it keeps positions aligned with scores.
		List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
		for(int i=0; i<scores.length; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", scores[i]);
			filemenu.add(m);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				scoreWork = submitNworks.get(position);
				Intent intent=new Intent(SubmitTWorkResultActivity.this,SubmitWorkDetailsActivity.class);
				intent.putExtra("work", scoreWork);
				startActivity(intent);
			}
			
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration lets the score_work_success subscriber below receive events; onDestroy
		// removes it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initSubmitData() {
		workAdapter.notifyDataSetChanged();
		// Teachers request every time; a student requests only while submitNworks is empty.
		if(app.isTeacher()) {
			loadSubmitData();
		}else if(submitNworks.size()==0) {
			loadStudentSubmitData();
		}
	}
	
	/**
	 * 老师加载提交数据
	 */
	private void loadSubmitData() {
		LoadDialog.showPressbar(this);
		String lastdate = "1900-01-01";
		NWorkManager.loadStudentSubmitNWork(app, wid, lastdate, new TeacherSubmitImp());
	}
	
	/**
	 * 学生加载提交的数据
	 */
	private void loadStudentSubmitData(){
		LoadDialog.showPressbar(SubmitTWorkResultActivity.this);
		NWorkManager.studentSubmitNWork(app, wid, new StudentSubmitImp());
	}
	
	private void initActionBar() {
		navTitleText.setText("提交练习");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
		});
	}
	
	
	
	/*
	 * 老师评分
	 */
	public Dialog creadBasicDialog(String title,SimpleAdapter adapter) {
		// Width is five-sixths of the screen using integer division: for 1080 pixels, 1080 -
		// 1080/6 = 1080 - 180 = 900.
		int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		View layout = getLayoutInflater().inflate(R.layout.dailog_custom_basic, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(screenwidth - screenwidth
				/ 6, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView titletv = (TextView) layout.findViewById(R.id.title);
		titletv.setText(title);
		ListView contentLv = (ListView) layout.findViewById(R.id.listview);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The dialog closes before the request, and scoring uses scoreWork, which only the
				// list's click listener sets.
				dialog.dismiss();
				LoadDialog.showPressbar(SubmitTWorkResultActivity.this, "评分中...");
				NWorkManager.scoreWork(app, scoreWork.getId(), scores[position], new DataParserComplete() {
					
					@Override
					public void parserCompleteSuccess(Object object) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(SubmitTWorkResultActivity.this, "评分成功");
						// The local score changes only after the server reports success; on
						// failure the entry keeps its old score.
						scoreWork.setScore(scores[position]);
						workAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void parserCompleteFail(int status) {
						LoadDialog.dissPressbar();
						AppMsgUtils.showAlert(SubmitTWorkResultActivity.this, "评分失败,请稍后再试");
					}
				});
			}
		});
		contentLv.setAdapter(adapter);

		return dialog;
	}
	
	/**
	 * Matches entries by id, updates the first match, refreshes the list and stops; if nothing
	 * matches, nothing changes.
	 */
	@Subscriber(tag = "score_work_success")
	public void scoreWorkSuccess(SubmitNwork nwork) {
		for(SubmitNwork work : submitNworks) {
			if(work.getId().equals(nwork.getId())) {
				work.setScore(nwork.getScore());
				workAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	
	public class TeacherSubmitImp implements DataParserComplete{


		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			List<SubmitNwork> tempData = (List<SubmitNwork>) object;
			for(int i=0; i<tempData.size(); i++) {
				SubmitNwork tempSubmit = tempData.get(i);
				// Entries that equal one already in the list are skipped; new ones are appended in
				// response order, with no own-first ordering.
				if(submitNworks.contains(tempSubmit)) {
				}else {
					submitNworks.add(tempSubmit);
				}
			}
			workAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			// A status of 0 only closes the dialog; any other status also shows the error alert.
			if(status!=0) {
				AppMsgUtils.showAlert(SubmitTWorkResultActivity.this, getString(R.string.error_alert_string));
			}
		}
		
	}
	
	public class StudentSubmitImp implements DataParserComplete{


		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			List<SubmitNwork> tempData = (List<SubmitNwork>) object;
			// Appends the whole response with no duplicate check; initSubmitData only sends this
			// request while the list is empty.
			submitNworks.addAll(tempData);
			workAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(SubmitTWorkResultActivity.this, getString(R.string.error_alert_string));
		}
		
	}

}
