/*
 * Lets the user check students of one class and returns them, or the whole class, to the caller.
 * The students list is shared by the adapter, the cache load, the server callback, row taps and
 * the whole-class toggle. loadClassStudent shows cached students at once and starts the server
 * request, and parserCompleteSuccess merges in new students and re-sorts. Check state lives in
 * each Student's cheak flag, which returnResult reads to build the reply.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SelectSingleStudentAdapter;
import com.dalvedor.fspackage.api.manager.ModuleParseManager;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：选择班级里的学生
 * Started for a result (request 9999) by PickerWorkClassActivity and PickerClassActivity with
 * "classId" and "className". Students are checked by tapping, or all at once with the whole-class
 * row. The result carries "classid", "resultName", "resultId" and "isSingle": the whole class gives
 * the class name, no ids and isSingle false; some students give their names and ids, joined with
 * ",", and isSingle true.
 */
public class SelectSingleStudentActivity extends BaseNewActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, DataParserComplete {
	private String classId;
	private String className;
	private ListView studentListView;
	private TextView allClassText;
	/**
	 * Sorted by PinyinComparator after each load. The position in this list passed to the adapter
	 * is the row position, so onItemClick indexes it directly.
	 */
	private List<Student> students;
	private SelectSingleStudentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class_student);
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		initActionBar();

		allClassText = (TextView) findViewById(R.id.allClassText);
		allClassText.setText("全班（" + className + "）");
		allClassText.setOnClickListener(this);
		students = new ArrayList<Student>();
		studentListView = (ListView) findViewById(R.id.studentListView);
		adapter = new SelectSingleStudentAdapter(this, students, imageLoader, options);
		studentListView.setAdapter(adapter);
		studentListView.setOnItemClickListener(this);
		loadClassStudent();
	}

	private void initActionBar() {
		navNewTitleText.setText("选择学生");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		navNewRightBtn.setText("确定");
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
	}

	/**
	 * Cached students of the class first, then the server's (ModuleParseManager.loadClassStudent).
	 */
	private void loadClassStudent() {
		// Cached rows appear at once; the progress bar then waits for the server request.
		students.addAll(LoadingStudentDataPersistence.selectAllStudent(this, app.getUser_2().getUserid(), classId));
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
		LoadDialog.showPressbar(this);
		ModuleParseManager.loadClassStudent(app, classId, className, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		// Dismissed in both callbacks, so the bar closes whether the request succeeds or fails.
		LoadDialog.dissPressbar();
		ArrayList<Student> arrayLists = (ArrayList<Student>) object;
		for (Student student : arrayLists) {
			// Duplicates are judged by Student's equals. A cached student that the server also
			// returns stays once as the cached object, keeping any check already set on it.
			if (!students.contains(student)) {
				students.add(student);
			}
		}
		// Re-sorted because server students are appended at the end.
		Collections.sort(students, new PinyinComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// On failure the cached students stay as they are.
		LoadDialog.dissPressbar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Student student = students.get(position);
		student.setCheak(!student.isCheak());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全班：checks every student, or clears them when all are checked already.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.allClassText) {
			// Example: with 2 of 3 checked, isAllChecked is false, so all 3 get checked; a second
			// tap then clears all.
			boolean checkAll = !isAllChecked();
			for (Student student : students) {
				student.setCheak(checkAll);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isAllChecked() {
		for (Student student : students) {
			if (!student.isCheak()) {
				return false;
			}
		}
		return true;
	}

	private void returnResult() {
		// Each name and id is followed by a comma, and the substring calls below strip the
		// trailing one. With A (id 3) and B (id 7) checked out of three, the reply is "A,B" and
		// "3,7" with isSingle true.
		String resultName = "";
		String resultId = "";
		for (Student student : students) {
			if (student.isCheak()) {
				resultName = resultName + student.getName() + ",";
				resultId = resultId + student.getId() + ",";
			}
		}
		// Each checked student adds at least a comma to resultId, so length 0 means none is
		// checked.
		if (resultId.length() == 0) {
			AppMsgUtils.showAlert(this, "请选择学生");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("classid", classId);
		// When every student is checked, the class name replaces the student list and the ids are
		// sent empty.
		if (isAllChecked()) {
			intent.putExtra("resultName", className);
			intent.putExtra("resultId", "");
			intent.putExtra("isSingle", false);
		} else {
			intent.putExtra("resultName", resultName.substring(0, resultName.length() - 1));
			intent.putExtra("resultId", resultId.substring(0, resultId.length() - 1));
			intent.putExtra("isSingle", true);
		}
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
