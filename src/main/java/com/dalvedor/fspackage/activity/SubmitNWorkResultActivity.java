/*
 * Lists the submissions for the exercise whose id arrives in the "wid" intent extra, and opens
 * SubmitWorkDetailsActivity for a tapped submission. onCreate calls initSubmitData, which requests
 * submissions through loadStudentSubmitNWork; TeacherSubmitImp merges the result into
 * submitNworks, skipping entries already present and putting the current user's own submissions
 * first. submitNworks is shared by the adapter and the click listener, so a list position is also
 * an index into it.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.StudentSubmitNWorkAdapter;
import com.dalvedor.fspackage.api.manager.NWorkManager;
import com.dalvedor.fspackage.entity.SubmitNwork;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SubmitNWorkResultActivity extends BaseSunshineActivity{
	private String wid;
	private StickyListHeadersListView listView;
	private List<SubmitNwork> submitNworks;
	private StudentSubmitNWorkAdapter workAdapter;
	private SubmitNwork scoreWork;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_student_submit_nwork);
		wid = getIntent().getStringExtra("wid");
		listView = (StickyListHeadersListView) findViewById(R.id.listview);
		submitNworks = new ArrayList<SubmitNwork>();
		// The callbacks change submitNworks and then call notifyDataSetChanged on this adapter.
		workAdapter = new StudentSubmitNWorkAdapter(this, submitNworks, imageLoader);
		listView.setAdapter(workAdapter);
		initSubmitData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into submitNworks; the item travels to the
				// details screen as the "work" extra.
				scoreWork = submitNworks.get(position);
				Intent intent=new Intent(SubmitNWorkResultActivity.this,SubmitWorkDetailsActivity.class);
				intent.putExtra("work", scoreWork);
				startActivity(intent);
			}
			
		});
	}
	
	
	private void initSubmitData() {
		workAdapter.notifyDataSetChanged();
		loadSubmitData();
	}
	
	/**
	 * 老师加载提交数据
	 */
	private void loadSubmitData() {
		LoadDialog.showPressbar(this);
		String lastdate = "1900-01-01";
		// A fixed lastdate is passed, so the request is not limited to recent submissions.
		NWorkManager.loadStudentSubmitNWork(app, wid, lastdate, new TeacherSubmitImp());
	}
	
	/**
	 * 学生加载提交的数据
	 */
	private void loadStudentSubmitData(){
		LoadDialog.showPressbar(SubmitNWorkResultActivity.this);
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
	public class TeacherSubmitImp implements DataParserComplete{


		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			List<SubmitNwork> tempData = (List<SubmitNwork>) object;
			for(int i=0; i<tempData.size(); i++) {
				SubmitNwork tempSubmit = tempData.get(i);
				// contains relies on SubmitNwork.equals, so an entry that matches one already in
				// the list is skipped and a repeated response adds nothing twice.
				if(submitNworks.contains(tempSubmit)) {
					
				}else {
					// 自己提交的排在最前面
					if(tempSubmit.getUid().equals(app.getUser_2().getUserid())) {
						// Each own submission is inserted at index 0, so if own A arrives before
						// own B the list starts [B, A, ...].
						submitNworks.add(0, tempSubmit);
					}else {
						submitNworks.add(tempSubmit);
					}
				}
			}
			workAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			// A status of 0 only closes the dialog; any other status also shows the error alert.
			if(status!=0) {
				AppMsgUtils.showAlert(SubmitNWorkResultActivity.this, getString(R.string.error_alert_string));
			}
		}
		
	}
	
	public class StudentSubmitImp implements DataParserComplete{


		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			List<SubmitNwork> tempData = (List<SubmitNwork>) object;
			// Appends every entry without a duplicate check.
			submitNworks.addAll(tempData);
			workAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(SubmitNWorkResultActivity.this, getString(R.string.error_alert_string));
		}
		
	}

}
