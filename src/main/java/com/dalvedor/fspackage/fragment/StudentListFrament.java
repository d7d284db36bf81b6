/*
 * Shows a list of classmates or class students, depending on whether the app user is a teacher,
 * and opens a chat or a details screen when a row is tapped. Teachers get the class id and name
 * from the fragment arguments and load the list only from the network. Students first find their
 * own class id locally or over the network, show cached students at once, then merge the network
 * list in. Every load ends in parserCompleteSuccess, which adds new entries, drops the current
 * user and re-sorts by pinyin before refreshing the adapter.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SelectSingleStudentAdapter;
import com.dalvedor.fspackage.api.manager.BasicPareseManager;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StudentListFrament extends BaseFragment implements AdapterView.OnItemClickListener,DataParserComplete{

	private View rootView;
	private String teachClassId;
	private String teachName;
	private ListView stuListview;
	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Student> students;
	private SelectSingleStudentAdapter adapter;

	/**
	 * The "classId" and "className" keys written here must match the keys read back in onCreate.
	 */
	public static StudentListFrament newInstance(String teachClassId,String teachName) {
		StudentListFrament fragment = new StudentListFrament();
		Bundle bundle = new Bundle();
		bundle.putString("classId", teachClassId);
		bundle.putString("className", teachName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read only for teachers, so for students teachClassId and teachName stay
		// null and the class comes from loadUserInfo instead.
		if(app.isTeacher()) {
			teachClassId = getArguments().getString("classId");
			teachName = getArguments().getString("className");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_student_list, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter are created here, before any load starts, because the loaders and
		// the network callback write to them.
		students = new ArrayList<Student>();
		stuListview = (ListView)rootView.findViewById(R.id.studentListView);
		adapter = new SelectSingleStudentAdapter(getActivity(), students, imageLoader, options);
		stuListview.setAdapter(adapter);
		stuListview.setOnItemClickListener(this);
		//学生用户加载自己班级同学
		if(app.isTeacher()) {
			loadTeacherClassStudent(teachClassId,teachName);
		}else {
			loadUserInfo();
		}
	}

	//获取个人信息（班级信息获取） 所需参数: 1.班级id 2.班级名称
	public void loadUserInfo() {
		// With no logged-in user nothing is loaded and the list stays empty.
		if (app.getUser_2() != null) {
			Cursor cursor = app.helper.rawQueryquery(
					"select * from userinfo where userid=?",
					new String[] { app.getUser_2().getUserid() });
			// No cached userinfo row for this user: the class is fetched over the network, and the
			// callback's map supplies "classid" and "classstr".
			if (cursor.getCount() == 0) {
				cursor.close();
				BasicPareseManager.basicUserinfo(app,
						new DataParserComplete() {
							@Override
							public void parserCompleteSuccess(Object object) {
								@SuppressWarnings("unchecked")
								HashMap<String, String> hashMap = (HashMap<String, String>) object;
								loadClassStudent(
										hashMap.get("classid"),
										hashMap.get("classstr"));
							}

							@Override
							public void parserCompleteFail(int status) {
								AppMsgUtils.showAlert(getActivity(),
										"网络异常，无法获取您所在的班级信息");
							}
						});
			} else {
				// Only the first matching row is used if several exist.
				cursor.moveToFirst();
				String classId = cursor.getString(cursor.getColumnIndex("classid"));
				String className = cursor.getString(cursor.getColumnIndex("classname"));
				cursor.close();
				loadClassStudent(classId,className);
			}
		}
	}
	
	//平台学生用户 添加本地数据 以及请求班级成员数据
	private void loadClassStudent(String classId,String className) {
		students.clear();
		// Cached students for this user and class are shown right away, so the list is not blank
		// while the network request runs.
		students.addAll(LoadingStudentDataPersistence.selectAllStudent(getActivity(), app.getUser_2().getUserid(), classId));
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
		LoadDialog.showPressbar(getActivity());
		// This fragment is the callback, so the network result is merged in parserCompleteSuccess
		// without clearing the cached rows.
		ModuleParseManager.loadStudentList(app,classId,className,this);
	}
	
	//---------- 教师用户查看班级学生---------------
	private void loadTeacherClassStudent(String classId,String className) {
		// Teachers have no local cache, so the list is emptied and filled only from the network.
		students.clear();
		loadIntnetData(classId,className);
	}
	private void loadIntnetData(String classid,String classname) {
		LoadDialog.showPressbar(getActivity());
		ModuleParseManager.loadStudentList(app,classid,classname,this);
	}

	//-------------- item 选中事件-----------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes students directly because the adapter is built on this same list.
		Student student = students.get(position);
		if(app.isTeacher()) {
			Intent intent = new Intent(getActivity(),ContactDetalisActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("studentId", student.getId());
			bundle.putString("studentName", student.getName());
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			Intent intent = new Intent(getActivity(),ChatWindowActivity.class);
			intent.putExtra("User", student.getId() + "@127.0.0.1");
			intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
			intent.putExtra("Username", student.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	//------------ 接口实现--------------
	@Override
	public void parserCompleteSuccess(Object object) {
		ZBLog.e("从网络加载班级学生后", "---------------------");
		LoadDialog.dissPressbar();
		@SuppressWarnings("unchecked")
		ArrayList<Student> arrayLists = (ArrayList<Student>) object;
		// Entries already present, for example from the local cache, are skipped, using
		// Student.equals for the comparison.
		for (Student student : arrayLists) {
			if(!students.contains(student)) {
				students.add(student);
			}
		}
		
		//移除自己
		Student student = new Student(app.getUser_2().getUserid(), "", "");
		if(students.contains(student)) {
			int index = students.indexOf(student);
			students.remove(index);
		}
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// On failure only the dialog is closed, and any cached students already shown stay in the
		// list.
		LoadDialog.dissPressbar();
	}
}
