/*
 * Shows the students of one class in a grid and lets the teacher record an attendance status for a
 * chosen student on a given date and period. On creation it fills the shared studentLists from the
 * local database, then merges students fetched over the network and loads existing abnormal
 * statuses. Tapping a student opens a list dialog whose row position is converted to a status code
 * and submitted. The PostAttenImp callback then writes that status into the matching Student. The
 * grid adapter holds the same list object, so each callback mutates studentLists and then calls
 * notifyDataSetChanged.
 */
package com.dalvedor.fspackage.activity;

import com.dalvedor.fspackage.app.URLS;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.NewAttanceGridViewAdapter;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.api.manager.PostModultDataManager;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AnalysisUtils;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.GetResponseErrorStr;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打考勤记录模块
 * 
 * */
public class NewAttanceActivity extends BaseNewActivity implements
		AdapterView.OnItemClickListener,DataParserComplete {

	private static final String TAG = "FM_"
			+ NewAttanceActivity.class.getSimpleName();
	/**
	 * Shared with the grid adapter and mutated in place by the load and submit callbacks; it is
	 * never replaced.
	 */
	private List<Student> studentLists;
	private GridView gridView;
	private NewAttanceGridViewAdapter adapter;
	private String classid;
	private String classname;
	/**
	 * Set on each grid tap and read again when the submit succeeds, to find the row to update.
	 */
	private String currStudentid;// 当前操作的学生id
	private String date;// 当前日期
	private String pid;// 考勤时段id
	private String pno;// 时段节次
	/**
	 * Last submitted status code; it stays -1 until a status is chosen, and PostAttenImp copies it
	 * into the student's row.
	 */
	private int tatus = -1;// 状态值
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_attance);
		initActionBar();
		gridView = (GridView) findViewById(R.id.studentGridView);
		// 获取当前操作班级
		classid = getIntent().getStringExtra("classid");
		classname = getIntent().getStringExtra("classname");
		date = getIntent().getStringExtra("date");
		pid = getIntent().getStringExtra("pid");
		pno = getIntent().getStringExtra("pno");
		studentLists = new ArrayList<Student>();
		adapter = new NewAttanceGridViewAdapter(app, this, studentLists,
				imageLoader, animateFirstListener, options);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		//加载班级本地和网络学生
		loadClassStudent();
		//加载考勤异常的学生
		loadAttDayData(classid);
	
	}

	/**
	 * Shows the locally stored students, sorted, right away, then asks the network for the full
	 * class; parserCompleteSuccess merges the result.
	 */
	private void loadClassStudent() {
		// 加载本地学生数据
		studentLists.clear();
		studentLists.addAll(LoadingStudentDataPersistence.selectAllStudent(
				this, app.getUser_2().getUserid(), classid));
		// 排序
		Collections.sort(studentLists, new PinyinComparator());
		adapter.notifyDataSetChanged();
		loadIntnetData(classid, classname);
	}

	/**
	 * 加载学生数据
	 * */
	private void loadIntnetData(String classid, String classname) {
		// The progress bar shown here is dismissed by this activity's own parserCompleteSuccess or
		// parserCompleteFail.
		LoadDialog.showPressbar(this);
		ModuleParseManager.loadClassStudent(app, classid, classname, this);
	}

	private void initActionBar() {
		navNewTitleText.setText("打考勤");
		navNewRightBtn.setVisibility(View.GONE);
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 设置右边按钮
		navNewRightImageBtn.setVisibility(View.VISIBLE);
		navNewRightImageBtn.setImageResource(R.drawable.report_bto_select);
		// Right image button opens the attendance help page in CommonWebViewActivity, built from
		// URLS.HOST.
		navNewRightImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent shareIntent = new Intent(NewAttanceActivity.this,
						CommonWebViewActivity.class);
				shareIntent.putExtra("url",
						"http://" + URLS.HOST + ":81/v1/help/attendance/index.html");

				startActivity(shareIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// 获取当前学生
		Student student = studentLists.get(position);
		currStudentid = student.getId();
		// 弹出打考勤对话框
		showCustomDialog(student.getName(), student.getStatus());
	}

	private void showCustomDialog(String title,int status) {
		// A status of 0 means no abnormal record yet, so "正常" is left out; any other status adds
		// "正常" as the first row.
		if(status == 0){
			final String[] items = { "迟到", "早退", "事假", "病假", "旷课" };
			// 获得适配器，参数是：Context对象、一个包含要显示的条目(上下文)、当前条目应用的布局文件、
			List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
			for (int i = 0; i < items.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", items[i]); // 要显示文字所绑定的Map对象中的key值与文字数组中的字符串对应

				filemenu.add(m);
			}
			SimpleAdapter simpadapter = new SimpleAdapter(
					NewAttanceActivity.this, // 上下文对象
					filemenu, // 要绑定的数据
					R.layout.custom_list_dailog, // ListView条目要应用的布局文件
					new String[] { "id" }, // 动态数组中与TextView对应的键
					new int[] { R.id.txtItem });// 布局文件中对应的控件
			
			Dialog dialog = creadBasicDialog(title,simpadapter,true);//类型
			dialog.show();
		}else{
			final String[] items = {"正常", "迟到", "早退", "事假", "病假", "旷课" };
			// 获得适配器，参数是：Context对象、一个包含要显示的条目(上下文)、当前条目应用的布局文件、
			List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
			for (int i = 0; i < items.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", items[i]); // 要显示文字所绑定的Map对象中的key值与文字数组中的字符串对应

				filemenu.add(m);
			}
			SimpleAdapter adapter = new SimpleAdapter(
					NewAttanceActivity.this, // 上下文对象
					filemenu, // 要绑定的数据
					R.layout.custom_list_dailog, // ListView条目要应用的布局文件
					new String[] { "id" }, // 动态数组中与TextView对应的键
					new int[] { R.id.txtItem });// 布局文件中对应的控件
			Dialog dialog = creadBasicDialog(title,adapter,false);//类型
			dialog.show();
		}
		
	}

	public Dialog creadBasicDialog(String title,SimpleAdapter adapter,final boolean tpyp) {
		int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
		final Dialog dialog = new Dialog(NewAttanceActivity.this, R.style.Dialog);
		View layout = getLayoutInflater().inflate(R.layout.dailog_custom_basic, null);
		// Dialog is 5/6 of the screen width; on a 1080-pixel-wide screen that is 1080 - 180 = 900.
		dialog.addContentView(layout, new ViewGroup.LayoutParams(screenwidth- screenwidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView titletv = (TextView) layout.findViewById(R.id.title);
		//设置标题
		titletv.setText(title);
		ListView contentLv = (ListView) layout.findViewById(R.id.listview);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 将列表位置换算为考勤状态值
				if(tpyp){
					if(position == 3){
						position = 4;
					}else if(position == 4){
						position = 3;
					}
					postAttenceStatus(position+1);
					dialog.dismiss();
				}else{
					if(position == 5){
						position = 4;
					}else if(position == 4){
						position = 5;
					}
					postAttenceStatus(position);
					dialog.dismiss();
				}
				
			}

		});
		contentLv.setAdapter(adapter);
		return dialog;
	}

	private void postAttenceStatus(int position) {
		// Saved before the request so that the success callback can apply the same code to
		// currStudentid's row.
		tatus = position;
		int status = position;
		if (status == -1) {
			AppMsgUtils.showAlert(this, "请选择打考勤选项后再提交");
		} else {
			LoadDialog.showPressbar(this, "正在提交考勤..");
			// 提交学生考勤记录
			PostModultDataManager.postAtten(app, currStudentid, classid, pid,
					date, status, new PostAttenImp());
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 获取选中菜单项的ID
		int id = item.getItemId();
		// The Up button closes the screen with a vertical animation, and the event still goes on
		// to the superclass.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for the students with abnormal attendance in this class for the date and period number.
	 * The answer is applied by AttDayDataResponse.
	 */
	public void loadAttDayData(String classid) {
		PostModultDataManager.loadAttenExceptionStudent(app, classid, pno,date,
				new AttDayDataResponse());
	}

	public class PostAttenImp implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			LoadDialog.dissPressbar();
			AnalysisUtils.onEvent(NewAttanceActivity.this,
					"sendAttance");// 使用事件统计
			// The refresh broadcast goes out 500 ms later on a Handler made on this thread, so
			// listeners are told after this callback returns.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 发送考勤刷新广播
					Intent mIntent = new Intent(
							"com.dalvedor.jspackage.ATTENCEBROADCAST");
					sendBroadcast(mIntent);
				}
			}, 500);
			//更新学生表
			for(int i =0;i<studentLists.size();i++){
				Student stud = studentLists.get(i);
				if(currStudentid.equals(stud.getId())){
					stud.setStatus(tatus);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			// The error text comes from the status code, and the progress bar opened by
			// postAttenceStatus is closed either way.
			AppMsgUtils.showAlert(NewAttanceActivity.this, GetResponseErrorStr.getRrrorResult(status));
			LoadDialog.dissPressbar();
		}

	}
	/**
	 * 加载网络学生数据
	 * */
	@Override
	public void parserCompleteSuccess(Object object) {
		LoadDialog.dissPressbar();
		// Assumes the loader hands back an ArrayList of Student. A student is added only if
		// contains, and so Student.equals, finds no match already loaded from the database. The
		// merged list is then sorted again.
		List<Student> arrayLists = (ArrayList<Student>) object;
		for(Student student:arrayLists){
			if(!studentLists.contains(student)){
				this.studentLists.add(student);
			}
		}
		//排序
		Collections.sort(studentLists, new PinyinComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// A failed network load only closes the progress bar; the locally loaded students stay on
		// screen.
		LoadDialog.dissPressbar();
	}
	
	public class AttDayDataResponse implements DataParserComplete{

		@Override
		public void parserCompleteSuccess(Object object) {
			// The result maps student id to status code. Each entry updates the first student with
			// that id, and unknown ids are ignored.
			HashMap<String, Integer> resultMap = (HashMap<String, Integer>)object;
			for(  Map.Entry<String, Integer> e :resultMap.entrySet() ){
				String studentid = e.getKey();
				int status = e.getValue();
				for(int j =0;j<studentLists.size();j++){
					Student stud = studentLists.get(j);
					if(studentid.equals(stud.getId())){
						stud.setStatus(status);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
			
		}
		
	}

}
