/*
 * Lets the user pick one student of a class to comment on and returns the choice to the caller.
 * Students come first from local storage, then from a network load that is merged in without
 * duplicates. A separate request fetches the ids of students already commented on. Both callbacks
 * flag matching students, so the flags are set whichever reply arrives first. Tapping a flagged
 * student only shows a message; otherwise the student and current class id are returned with
 * result code 20 and the screen closes. A popup switches class and repeats both loads.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.CommentGridViewAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.api.manager.BasicModuleParseManager;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.Party;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ClassDataUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ***********************************************************
 * 文件名：  AddCommentStudentsActivity.java
 * 说明：    选择学生Activity，已经点评的学生不能再选择
 ************************************************************
 */
public class AddCommentStudentsActivity extends BaseNewActivity implements PopupListViewOnItemOnClicked, DataParserComplete {
	
	private static final String   TAG = "AddCommentStudentsActivity";
	
	private LinearLayout          loadclassLin;

	private CommentGridViewAdapter        adapter;
	
	private PopupListAdapter      filterAdapter;
	

	private TextView              prompt;
	private TextView              classname;

	//班级ID
	private List<String>          cid ;
	//班级名字
	private List<String>          cname;
	//班级过滤数据
	private List<String>          filterdata;
	//学生数据
	private List<Student>         students;
	//已经点评的学生ID
	private List<String>          endCommentIds = new ArrayList<String>();
	
	private GridView              grid;
	
	//当前选中班级
	private String                currClassName  = "" ;
	/**
	 * Set to the first class in loadClassData; popupListItemOnSelected compares against
	 * currClassId to skip reselecting the shown class.
	 */
	private String                currClassId    = "" ;
	
	//当前选择的人员
	private Party party;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_addstudents);
		inntWidget();
		
		loadclassLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupListWindow.ShowWindow(AddCommentStudentsActivity.this, v, filterAdapter, AddCommentStudentsActivity.this);
			}
		});
		
		grid.setAdapter(adapter);
		prompt.setText("提示：点击学生图片或者名字选择学生进行评价");
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// isCheak marks students already commented on, as set from the ids in
				// endCommentIds.
				if(students.get(position).isCheak()){
					AppMsgUtils.showInfo(AddCommentStudentsActivity.this, "该学生已经评过了...");
				}else{
					// The returned Party carries only the student's id and name; the class travels
					// separately as the classid extra.
					party = new Party(students.get(position).getId(),students.get(position).getName());
					Bundle bundle = new Bundle();  
					bundle.putSerializable("party", party);
					Intent intent = new Intent();
					intent.putExtras(bundle);  
					intent.putExtra("classid", currClassId); 
					// The caller must check for result code 20; leaving through the left nav
					// button sets no result, so the caller gets RESULT_CANCELED.
					AddCommentStudentsActivity.this.setResult(20, intent);
					finish();
				}
			}
		});

		loadClassData();
	}
	
	private void initActionBar(){
		navNewTitleText.setText("选择学生");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCommentStudentsActivity.this.finish();
                AddCommentStudentsActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        });
        navNewRightBtn.setVisibility(View.GONE);
	}

    /**
	 * 初始化控件
	 */
	public void inntWidget(){
		loadclassLin = (LinearLayout)findViewById(R.id.loadclasslin);
		prompt       = (TextView)findViewById(R.id.prompt);
		classname    = (TextView)findViewById(R.id.classname);

		cid          = new ArrayList<String>();
		cname        = new ArrayList<String>();
		filterdata   = new ArrayList<String>();
		students     = new ArrayList<Student>();
		
		grid        = (GridView)findViewById(R.id.gride);
		adapter     = new CommentGridViewAdapter(app, this, students,imageLoader,animateFirstListener,options);
		
		//创建班级筛选过滤适配器
		filterAdapter    = new PopupListAdapter(this, filterdata);
	}
	
	public void loadClassData(){
		// Fills cid and cname as parallel lists, where index i names the same class in both, and
		// popup positions index both. The get(0) calls below need at least one class.
		ClassDataUtils.getClassData(app, cid, cname);
		// filterdata is a copy of the names that backs the popup adapter, which is notified at the
		// end of this method.
		filterdata.addAll(cname);
		currClassName = cname.get(0);
		currClassId   = cid.get(0);
		classname.setText(currClassName);
		loadClassStudent(currClassId,currClassName);
		// Runs alongside the student load; the ids are kept so students added later are flagged too.
		ResponseCommentEndStudent(currClassId);
		filterAdapter.notifyDataSetChanged();
	}
	
	private void loadClassStudent(String classid,String classname){
		// Clearing first also drops the isCheak flags of the previous class along with its
		// students.
		students.clear();
		students.addAll(LoadingStudentDataPersistence.selectAllStudent(this,app.getUser_2().getUserid(),classid));
		// The local list is sorted and shown at once, before the network reply arrives.
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
		//加载网络数据
		loadIntnetData(classid,classname);
	}
	
	private void loadIntnetData(String classid,String classname){
		// The progress dialog is dismissed in both parserCompleteSuccess and parserCompleteFail.
		LoadDialog.showPressbar(this);
		ModuleParseManager.loadClassStudent(app, classid, classname,this);
	}

	public void ResponseCommentEndStudent(String classid){
	    //加载当前已经点评的学生
		endCommentIds.clear();
		BasicModuleParseManager.loadEndCommentStudent(app, classid, new EndCommentStudentImp());
	}

	public class EndCommentStudentImp implements DataParserComplete{

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			List<String> idList = (List<String>)object;
			endCommentIds.addAll(idList);
			for(int i = 0 ; i < idList.size() ; i++){
				String sid = idList.get(i);
				for (int j = 0 ; j < students.size() ; j++){
					// Only the first matching student is flagged; ids with no match in the current
					// list are applied when the network students arrive.
					if(sid.equals(students.get(j).getId())){
						students.get(j).setCheak(true);
						break;
					}
				}
			}

			Collections.sort(students, new PinyinComparator());
			// Notifying the adapter makes the newly set flags appear in the grid.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
		}
	}
	
	@Override
	public void popupListItemOnSelected(int position) {
		// Choosing the class already shown does nothing, so no reload is made.
		if(!cid.get(position).equals(currClassId)){
			currClassName     = cname.get(position);
			currClassId       = cid.get(position);
			classname.setText(currClassName);
			// Students are reloaded before the id request starts, so the id callback flags members
			// of the new list.
			loadClassStudent(currClassId,currClassName);
			ResponseCommentEndStudent(currClassId);
			classname.setText(cname.get(position));
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		ArrayList<Student> arrayLists = (ArrayList<Student>)object;
		for(Student student : arrayLists){
			// Duplicates are judged by Student.equals, so a student already in the list from local
			// storage keeps that copy.
			if(!students.contains(student)){
				// Ids already received flag the student here; if that request is still pending,
				// EndCommentStudentImp flags the student when it returns.
				if(endCommentIds.contains(student.getId())){
					student.setCheak(true);
				}
				students.add(student);
			}
		}
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		LoadDialog.dissPressbar();
	}

	@Override
	public void parserCompleteFail(int status) {
		LoadDialog.dissPressbar();
	}
	
}
