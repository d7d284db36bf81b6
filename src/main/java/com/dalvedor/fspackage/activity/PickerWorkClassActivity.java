/*
 * Lists the current user's classes from the local userinfo table. A tap opens
 * SelectSingleStudentActivity for that class with request code 9999. When that screen returns
 * RESULT_OK, its four extras are copied into this activity's result and it finishes, so the caller
 * receives the student choice directly. The back button returns RESULT_CANCELED.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PickerClassAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PickerWorkClassActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {
	private ListView classListView;
	private ArrayList<String> classLists;
	private PickerClassAdapter pickerClassAdapter;
	private HashMap<String, String> hashMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_work_class);
		
		initActionBar();
		
		hashMap = new HashMap<String, String>();
		classLists = new ArrayList<String>();
		
		classListView = (ListView) findViewById(R.id.classListView);
		pickerClassAdapter = new PickerClassAdapter(classLists,this);
		classListView.setAdapter(pickerClassAdapter);
		classListView.setOnItemClickListener(this);
		
		loadClassData();

	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		navNewTitleText.setText("选择班级");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				
			}
		});
		// There is no Done step; a result is produced only through onActivityResult.
		navNewRightBtn.setVisibility(View.GONE);
	}
	
	private void loadClassData() {
		// Fills classLists, which the adapter shares, and the name-to-classid map used when a row
		// is tapped.
		Cursor cursor = app.helper.rawQueryquery("select * from userinfo where userid=?", new String[]{app.getUser_2().getUserid()});
		while(cursor.moveToNext()) {
			String classname = cursor.getString(cursor.getColumnIndex("classname"));
			classLists.add(classname);
			hashMap.put(classname, cursor.getString(cursor.getColumnIndex("classid")));
		}
		cursor.close();
		pickerClassAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
		String value = classLists.get(index).toString();
		
		Intent intent = new Intent(this,SelectSingleStudentActivity.class);
		// The classid is looked up by the tapped row's name, so rows with the same name open the
		// same class.
		intent.putExtra("classId", hashMap.get(value));
		intent.putExtra("className", value);
		startActivityForResult(intent, 9999);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 9999 is relayed. Any other result leaves this list open so
		// another class can be chosen.
		if( requestCode == 9999 && resultCode == RESULT_OK) {
			
			// On RESULT_OK the returned intent is expected to carry extras; the values are passed
			// on unchanged.
			String resultName = data.getExtras().getString("resultName"); 
			String resultId  =  data.getExtras().getString("resultId");
			String classid = data.getExtras().getString("classid");
			boolean isSingle = data.getExtras().getBoolean("isSingle");
			Intent intent = new Intent();
			intent.putExtra("resultName", resultName);
			intent.putExtra("resultId", resultId);
			intent.putExtra("classid", classid);
			intent.putExtra("isSingle", isSingle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
