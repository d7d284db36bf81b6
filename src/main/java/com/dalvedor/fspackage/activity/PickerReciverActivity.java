/*
 * Lets the user pick recipients from an expandable list, where sections are groups and people are
 * children, fetched by SchoolDataManager. The selection is kept in two lists that the adapter
 * reads. A section click toggles a whole section; a child click, from the list or from the
 * adapter's listener, toggles one person and updates the section's mark. Done joins the chosen
 * names and ids into the result intent.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PickerReciverAdapter;
import com.dalvedor.fspackage.data.service.SchoolDataManager;
import com.dalvedor.fspackage.entity.ChildItemEntity;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.listener.AdapterChildOnClickListener;
import com.dalvedor.fspackage.listener.AdatpterSectionOnClickListener;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.LoadDialog;

import java.util.ArrayList;

/*
 * 选择接收人
 */
public class PickerReciverActivity extends BaseNewActivity {
	private SchoolDataManager dataMaanger;
	
	private ExpandableListView exListView;
	private PickerReciverAdapter pickAdapter;
	/**
	 * Holds ids of selected children plus ids of sections marked as selected. It is shared with
	 * the adapter by reference, so it is mutated in place and never replaced.
	 */
	private ArrayList<String> selectUserArrays;//被选中Id集合
	/**
	 * Entities of the selected children, in the order they were selected; its size is the count
	 * shown in the title and in the result.
	 */
	private ArrayList<ChildItemEntity> selectPeopleArrays;//被选中数据集合
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_reciver);
		dataMaanger = new SchoolDataManager(app);
		
		selectUserArrays = new ArrayList<String>();
		selectPeopleArrays = new ArrayList<ChildItemEntity>();
		initActionBar();
		
		exListView = (ExpandableListView) findViewById(R.id.exListView);
		// The adapter gets the manager's section list, which loadSchoolData fills later. The
		// success callbacks then call notifyDataSetChanged.
		pickAdapter = new PickerReciverAdapter(this, app, dataMaanger.getSectionArrays(), 
				selectUserArrays, childListener, sectionListener);
		exListView.setAdapter(pickAdapter);
		exListView.setGroupIndicator(null);
		
		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				selectChildItem(groupPosition, childPosition);
				// Returns false so the list's default child-click handling still runs after the
				// selection is toggled.
				return false;
			}
		});
		
		loadSchoolData();
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		navNewLeftBtn.setText("返回");
		navNewRightBtn.setText("完成");
		navNewTitleText.setText("选择接收人");
		
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pickerDoneBtnClicked();
			}
		});
	}
	
	/**
	 * 完成按钮被点击
	 */
	private void pickerDoneBtnClicked() {
		// Example: for selected people with ids "a","b" and names "Li","Wang", resultName becomes
		// "Li,Wang(共2人)" and resultId "a,b,". Only the names lose their trailing comma. With no
		// selection both start empty, giving "(共0人)" and "".
		String resultName = "";
		String resultId = "";
		
		for (ChildItemEntity entity  : selectPeopleArrays) {
			resultId += entity.getItemId()+",";
			resultName += entity.getItemName()+",";
		}
		if( resultName.endsWith(",")) {
			resultName = resultName.substring(0, resultName.length()-1);
		}
		resultName += "(共"+selectPeopleArrays.size()+"人)";
		
		Intent intent = new Intent();
		intent.putExtra("resultName", resultName);
		intent.putExtra("resultId", resultId);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void updateActionBarTitle() {
		if( selectPeopleArrays.size() == 0) {
			navNewTitleText.setText("选择接收人");
		} else {
			navNewTitleText.setText("已选择"+selectPeopleArrays.size()+"人");
		}
	}
	
	private AdatpterSectionOnClickListener sectionListener = new AdatpterSectionOnClickListener() {
		
		@Override
		public void sectionOnClickListener(Object object) {
			SectionEntity sectionEntity = (SectionEntity) object;
			ArrayList<ChildItemEntity> childs = sectionEntity.getChildItemList();
			if( selectUserArrays.contains(sectionEntity.getSectionId())) {
				selectUserArrays.remove(sectionEntity.getSectionId());
				for ( ChildItemEntity childItemEntity :childs) {
					if( selectUserArrays.contains(childItemEntity.getItemId())) {
						selectUserArrays.remove(childItemEntity.getItemId());
						selectPeopleArrays.remove(childItemEntity);
					}
				}
			} else {
				selectUserArrays.add(sectionEntity.getSectionId());
				for ( ChildItemEntity childItemEntity :childs) {
					if( !selectUserArrays.contains(childItemEntity.getItemId())) {
						selectUserArrays.add(childItemEntity.getItemId());
						selectPeopleArrays.add(childItemEntity);
					}
				}
			}
			pickAdapter.notifyDataSetChanged();
			updateActionBarTitle();

		}
	};
	
	private AdapterChildOnClickListener childListener = new AdapterChildOnClickListener() {
		
		@Override
		public void childOnClickListener(Object object) {
			String posValue = (String) object;
			// The value has the form "section|child". For example "2|5" gives spos 2 and cpos 5,
			// the same positions the list's own click passes.
			int spos = Integer.parseInt(posValue.substring(0, posValue.indexOf("|")));
			int cpos = Integer.parseInt(posValue.substring(posValue.indexOf("|")+1));
			selectChildItem(spos, cpos);
		}
	};
	
	/**
	 * 选择一行item
	 * @param sectonPos
	 * @param childPos
	 */
	private void selectChildItem(int sectonPos, int childPos) {
		// Positions index the manager's section list, the same list the adapter displays.
		SectionEntity sectionEntity = dataMaanger.getSectionArrays().get(sectonPos);
		ArrayList<ChildItemEntity> childItemEntity = sectionEntity.getChildItemList();
		ChildItemEntity cEntity = childItemEntity.get(childPos);
		if( !selectUserArrays.contains(cEntity.getItemId())) {
			selectUserArrays.add(cEntity.getItemId());
			selectPeopleArrays.add(cEntity);
			
			
			ArrayList<ChildItemEntity> childs = sectionEntity.getChildItemList();
			// When adding this child completes the section, the section id is added too. For
			// example, selecting the last unselected child of a three-person section marks the
			// whole section.
			boolean isAll = true;
			for( ChildItemEntity childItemEntity2: childs) {
				if( !selectUserArrays.contains(childItemEntity2.getItemId())) {
					isAll = false;
					break;
				}
			}
			if( isAll) {
				selectUserArrays.add(sectionEntity.getSectionId());
			}
		} else {
			// Removing any one child also clears the section mark, because the section is no
			// longer fully selected.
			selectUserArrays.remove(cEntity.getItemId());
			selectPeopleArrays.remove(cEntity);
			if( selectUserArrays.contains(sectionEntity.getSectionId())) {
				selectUserArrays.remove(sectionEntity.getSectionId());
			}
		}
		pickAdapter.notifyDataSetChanged();
		updateActionBarTitle();
	}
	
	
	/**
	 * 加载学校部门和班级数据
	 */
	private void loadSchoolData() {
		//加载所有部门相关
		LoadDialog.showPressbar(PickerReciverActivity.this);
		// The department and class requests run independently. The progress bar is shown once and
		// dismissed only by the department callbacks; the class callbacks only refresh the list.
		dataMaanger.getSchoolDeptData(new DataParserComplete() {
			
			@Override
			public void parserCompleteSuccess(Object object) {
				LoadDialog.dissPressbar();
				pickAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void parserCompleteFail(int result) {
				LoadDialog.dissPressbar();
				// A failure code of 0 closes the bar without an alert.
				if( result != 0) {
					AppMsgUtils.showAlert(PickerReciverActivity.this, "网络异常，无法获取部门数据");
				}
			}
		});
		
		//加载班级老师数据
		dataMaanger.getSchoolClassData(new DataParserComplete() {
			
			@Override
			public void parserCompleteSuccess(Object object) {
				pickAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void parserCompleteFail(int result) {
				if( result != 0) {
					AppMsgUtils.showAlert(PickerReciverActivity.this, "网络异常，无法获取班级数据");
				}
			}
		});
	}
}
