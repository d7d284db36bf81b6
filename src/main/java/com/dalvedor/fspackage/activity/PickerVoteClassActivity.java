/*
 * Lets the user pick several of their own classes, read from the local userinfo table, and returns
 * them. Each tap toggles a class in two lists kept in step: selectArrays holds class names for the
 * result, and the adapter's selected list holds position strings for drawing. Done maps each
 * chosen name to its classid and returns the map under "result"; the back button returns
 * RESULT_CANCELED.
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
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PickerVoteClassActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {
	private ListView classListView;
	private ArrayList<String> classLists;
	private PickerClassAdapter pickerClassAdapter;
	private ArrayList<String> selectArrays;
	/**
	 * Maps class name to classid. A repeated class name overwrites the earlier id while still
	 * adding another list entry.
	 */
	private HashMap hashMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_work_class);
		
		initActionBar();
		
		hashMap = new HashMap();
		classLists = new ArrayList<String>();
		selectArrays = new ArrayList<String>();
		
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
		
		navNewRightBtn.setText("完成");
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( selectArrays.size() == 0) {
					AppMsgUtils.showAlert(PickerVoteClassActivity.this, "您未选择任何班级");
				} else {
					Intent intent = new Intent();
					// HashMap is Serializable, so the whole map travels as one extra. The receiver
					// gets back name to classid pairs, e.g. {"Class 1"="12"}.
					HashMap resultMap = new HashMap();
					for (String className :selectArrays) {
						String classid = hashMap.get(className).toString();
						resultMap.put(className, classid);
					}
					intent.putExtra("result", resultMap);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	private void loadClassData() {
		// Each row for the current user yields one class name and id. classLists is the adapter's
		// own list, so a notify is enough to show them.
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
		// Tapping the same row twice undoes the first tap. Both the name in selectArrays and the
		// index string (e.g. "3") in the adapter's list are toggled together.
		String value = classLists.get(index).toString();
		
		ZBLog.e("PickerClass", value );
		if( selectArrays.contains(value)) {
			selectArrays.remove(value);
		} else {
			selectArrays.add(value);
		}
		if( pickerClassAdapter.getSelectedLists().contains(index+"")) {
			pickerClassAdapter.getSelectedLists().remove(index+"");
		} else {
			pickerClassAdapter.getSelectedLists().add(index+"");
		}
		pickerClassAdapter.notifyDataSetChanged();
	}
}
