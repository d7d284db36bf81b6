/*
 * Lets the user pick receivers in one of two modes: classes, read from the local userinfo table,
 * or departments, fetched from the server. The buttons and a horizontal fling switch modes. Each
 * switch clears the selections, the name-to-id map and the list being left, then loads the new
 * mode's data into showLists, which the adapter displays. Tapping a class opens a student picker
 * whose result is passed straight back to the caller. In department mode, taps toggle a
 * multi-selection that the finish button turns into comma-joined names and ids. hashMap keys on
 * names, so a repeated name keeps only the last id.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PickerClassAdapter;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickerClassActivity extends BaseNewActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCompleted {
	
	private static final String TAG = "PickerClassActivity";
	private Button classBto;
	private Button daptBto;
	private ListView classListView;
	private ArrayList<String> classLists;
	private ArrayList<String> daptLists;
	private ArrayList<String> showLists;
	private ArrayList<String> selectArrays;
	private PickerClassAdapter adapter;
	private LinearLayout headlin;
	private ImageView noticanimImg;
	private Animation leftanimation; // 左侧动画
	private Animation rightanimation; // 右侧动画
	/**
	 * True while classes are shown. onItemClick, onResponseResult and the switch handlers all
	 * branch on it.
	 */
	private boolean isleft = true; // 是否是左边的状态
	/**
	 * Set by the fling handler and returned from the list's touch listener, so only a handled
	 * fling is swallowed.
	 */
	private boolean eventConsumed; // 消费事件
	private HashMap<String, String> hashMap;
	private float width; // 屏幕宽度
	/**
	 * Set when the first row selects everything. It is cleared by tapping that row again or by
	 * deselecting any other row.
	 */
	private boolean checkAll = false; // 是否全选
	private LinearLayout headImageLin;
	private GestureDetector gestureDetector;
	private boolean isSingle = false; // 是否是单选
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_class);
		initActionBar();
		inntWidget();
		loadClassData();
	}

	private void inntWidget() {
		hashMap = new HashMap<>();
		classLists = new ArrayList<>();
		daptLists = new ArrayList<>();
		showLists = new ArrayList<>();
		selectArrays = new ArrayList<>();
		classListView = (ListView) findViewById(R.id.classListView);
		adapter = new PickerClassAdapter(showLists, this);
		classListView.setAdapter(adapter);
		classListView.setEmptyView(findViewById(android.R.id.empty));
		classListView.setOnItemClickListener(this);
		gestureDetector = new GestureDetector(this, new GestureListener());

		classListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reset on every event because only onFling sets it to true. Returning false lets
				// taps and scrolling reach the ListView as usual.
				eventConsumed = false;
				gestureDetector.onTouchEvent(event);
				return eventConsumed;
			}
		});
		headlin = (LinearLayout) findViewById(R.id.headlin);
		headImageLin = (LinearLayout) findViewById(R.id.headImageLin);
		inntAnim();
		noticanimImg = (ImageView) findViewById(R.id.noticanimImg);
		classBto = (Button) findViewById(R.id.classBto);
		daptBto = (Button) findViewById(R.id.daptBto);
		classBto.setOnClickListener(this);
		daptBto.setOnClickListener(this);

	}
	
	private void initActionBar() {
		navNewTitleText.setText("选择接收人");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		navNewRightBtn.setText("完成");
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String resultName = "";
				String resultId = "";
				// Joins names and ids in selection order with commas and returns them with isClass
				// false. Example: selecting A then B with ids 3 and 5 gives "A,B" and "3,5" once
				// the trailing comma is cut. An empty selection shows an alert and keeps the
				// screen open.
				if (selectArrays.size() != 0 && selectArrays != null) {
					for (String selectName : selectArrays) {
						// 选中“所有部门”时只返回这一项
						if (selectName.equals("所有部门")) {
							// Reaching this entry discards what was gathered so far and returns
							// only this one.
							String selectId = hashMap.get(selectName)
									.toString();
							resultName = selectName + ",";
							resultId = selectId + ",";
							break;
						}
						String selectId = hashMap.get(selectName).toString();
						resultName = resultName + selectName + ",";
						resultId = resultId + selectId + ",";
					}
					Intent intent = new Intent();
					resultName = resultName.substring(0,
							resultName.length() - 1);
					resultId = resultId.substring(0, resultId.length() - 1);
					intent.putExtra("resultName", resultName);
					intent.putExtra("resultId", resultId);
					intent.putExtra("isSingle", false);
					intent.putExtra("isClass", false);
					setResult(RESULT_OK, intent);
					PickerClassActivity.this.finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					AppMsgUtils.showAlert(PickerClassActivity.this, "您未选择任何对象");
				}
			}
		});
	}

	// 加载本地班级数据
	private void loadClassData() {
		// Each row of the current user yields a class name for classLists and a classid for
		// hashMap.
		Cursor cursor = app.helper.rawQueryquery(
				"select * from userinfo where userid=?", new String[] { app.getUser_2().getUserid() });
		while (cursor.moveToNext()) {
			String classname = cursor.getString(cursor
					.getColumnIndex("classname"));
			classLists.add(classname);
			hashMap.put(classname, cursor.getString(cursor
					.getColumnIndex("classid")));

		}
		cursor.close();
		// showLists is refilled from classLists rather than shared, so clearing one list on a mode
		// switch does not empty the other.
		showLists.clear();
		showLists.addAll(classLists);
		adapter.notifyDataSetChanged();
	}

	// 加载网络数据，部门
	private void loadDaptDate() {
		RequestParams params = new RequestParams();
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		params.put("userid", app.getUser_2().getUserid());
		params.put("code", app.getUser_2().getSchoolCode());
		// The request is asynchronous, and the departments arrive in onResponseResult. Until then
		// showLists stays empty and the empty view shows.
		NetworkDataEngine.getDataFromServer(this, "common/dept?",
				params, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String value = showLists.get(position).toString();
		ZBLog.e("PickerClass", value);
		// 部门多选
		if (!isleft) {
			// 第一项为全选
			if (position == 0) {
				// Turning the first row on replaces any partial selection with every row:
				// positions go into the adapter's selected list as strings and names into
				// selectArrays. Turning it off clears both.
				if (checkAll) {
					checkAll = !checkAll;
					selectArrays.clear();
					adapter.getSelectedLists().clear();
				} else {
					selectArrays.clear();
					adapter.getSelectedLists().clear();
					checkAll = !checkAll;
					for (int i = 0; i < showLists.size(); i++) {
						String value1 = showLists.get(i).toString();
						selectArrays.add(value1);
						adapter.getSelectedLists().add(i + "");
					}
				}
			} else {
				// selectArrays holds names for the result, and the adapter's list holds positions
				// for drawing. Both are toggled together.
				if (selectArrays.contains(value)) {
					selectArrays.remove(value);
				} else {
					selectArrays.add(value);
				}
				if (adapter.getSelectedLists().contains(position + "")) {
					adapter.getSelectedLists().remove(position + "");
					// Deselecting any row while everything is selected also unchecks the first row
					// and drops "所有部门", so the result no longer means all departments.
					if (checkAll && adapter.getSelectedLists().contains("0")) {
						adapter.getSelectedLists().remove("0");
						selectArrays.remove("所有部门");
						checkAll = !checkAll;
					}
				} else {
					adapter.getSelectedLists().add(position + "");
				}
			}
		} else {
			// 班级：进入学生选择
			Intent intent = new Intent(this, SelectSingleStudentActivity.class);
			intent.putExtra("classId", hashMap.get(value));
			intent.putExtra("className", value);
			startActivityForResult(intent, 9999);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the student picker's names, ids, class id and single flag, adds isClass true,
		// and finishes so the caller gets that choice directly. A cancelled picker leaves this
		// screen open.
		if (requestCode == 9999 && resultCode == RESULT_OK) {
			String resultName = data.getExtras().getString("resultName");
			String resultId = data.getExtras().getString("resultId");
			String classid = data.getExtras().getString("classid");
			boolean isSingle = data.getExtras().getBoolean("isSingle");
			Intent intent = new Intent();
			intent.putExtra("resultName", resultName);
			intent.putExtra("resultId", resultId);
			intent.putExtra("isSingle", isSingle);
			intent.putExtra("classid", classid);
			intent.putExtra("isClass", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 向左侧滑动
	private void swipeLeft() {
		noticanimImg.startAnimation(leftanimation);
		isleft = !isleft;
		// Every switch path empties classLists first, so the classes are read again from the
		// database, which also refills hashMap.
		if (classLists.size() == 0) {
			showLists.clear();
			loadClassData();
		} else {
			showLists.clear();
			showLists.addAll(classLists);
			adapter.notifyDataSetChanged();
		}
	}

	// 向右侧滑动
	private void swipeRight() {
		noticanimImg.startAnimation(rightanimation);
		isleft = !isleft;
		// daptLists starts empty and is cleared on leaving department mode, so entering that mode
		// always requests the departments again.
		if (daptLists.size() == 0) {
			showLists.clear();
			loadDaptDate();
		} else {
			showLists.clear();
			showLists.addAll(daptLists);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.classBto) {
			if (!isleft) {
				daptLists.clear();
				hashMap.clear();
				selectArrays.clear();
				adapter.getSelectedLists().clear();
				swipeLeft();
			}
		} else if (v.getId() == R.id.daptBto) {
			if (isleft) {
				classLists.clear();
				selectArrays.clear();
				adapter.getSelectedLists().clear();
				hashMap.clear();
				swipeRight();
			}
		}
	}

	// 手势检测
	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			eventConsumed = false;
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			eventConsumed = false;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			eventConsumed = false;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isDeal = false;
			// A fling counts only when the horizontal travel exceeds 80 pixels. A leftward fling
			// moves to departments and a rightward one back to classes. Shorter moves leave the
			// event unconsumed.
			if (e1.getX() - e2.getX() > 80) { // 向左滑动
				ZBLog.e("Swipe:", "Left");
				if (isleft) {
					classLists.clear();
					selectArrays.clear();
					adapter.getSelectedLists().clear();
					hashMap.clear();
					swipeRight();
				}
				isDeal = true;
			} else if (e1.getX() - e2.getX() < -80) {
				ZBLog.e("Swipe:", "Right");
				if (!isleft) {
					daptLists.clear();
					hashMap.clear();
					selectArrays.clear();
					adapter.getSelectedLists().clear();
					swipeLeft();
				}
				isDeal = true;
			} else {
				isDeal = false;
			}
			eventConsumed = isDeal;
			return isDeal;
		}

	}

	public void inntAnim() { // 初始化动画
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Both animations move the indicator by half the screen width over 500 ms, e.g. 540 pixels
		// on a 1080-pixel-wide screen. fillAfter keeps the indicator at the end point: unshifted
		// for classes, shifted right for departments.
		leftanimation = new TranslateAnimation(width / 2, 0, 0, 0);
		leftanimation.setDuration(500);
		leftanimation.setFillAfter(true);

		rightanimation = new TranslateAnimation(0, width / 2, 0, 0);
		rightanimation.setDuration(500);
		rightanimation.setFillAfter(true);
	}

	@Override
	public void onResponseResult(JSONObject result) {
		if (result != null) {
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			ZBLog.e(TAG, result.toString());
			try {
				int msg = result.getInt("msg");
				// Only msg 1 in department mode fills the list. Any other value leaves the
				// department list empty.
				if (msg == 1 && !isleft) {
					jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each entry must hold id, name and no. getString throws JSONException on
						// a missing key, which stops parsing before showLists is filled. The no
						// value is read but not kept.
						jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String name = jsonObject.getString("name");
						jsonObject.getString("no");
						hashMap.put(name, id);
						daptLists.add(name);
					}
					// swipeRight cleared showLists before the request, so the list shows exactly
					// the departments received.
					showLists.addAll(daptLists);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
