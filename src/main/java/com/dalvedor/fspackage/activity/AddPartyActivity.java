/*
 * Lists contacts read from the school_contacts table, with a filter button in the list header, and
 * lets the user toggle entries into a selection list. The popup offers the three choices built in
 * loadDeptData, and after each choice the list is re-sorted with CollatorComparator2 and the
 * adapter refreshed. Tapping a row flips the entry's check flag, swaps the row's icon and adds the
 * entry to selData or removes it.
 */
package com.dalvedor.fspackage.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.AddPartyListItemAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.entity.Party;
import com.dalvedor.fspackage.utils.CollatorComparator2;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddPartyActivity extends BaseNewActivity implements AdapterView.OnItemClickListener,PopupListViewOnItemOnClicked{

	private static final String   TAG = "AddPartyActivity";

	private AddPartyListItemAdapter alldataAdapter;//用来显示人数据
	
	private PopupListAdapter      groupAdapter;//分类数据过滤
	

	private ListView              group_listview;//群条目数据
	private ListView              individual_listview;//个人条目数据
	

	private Button                filterSpinner;//分组数据
	
	private List<Party>           allData;//全部数据
	private List<Party>           selData;//选择数据
	private List<String>          deptLists;//分组数据
	
	private View                  head;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_party);
		inntWidget();
		filterSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupListWindow.ShowWindow(AddPartyActivity.this, v, groupAdapter, AddPartyActivity.this);
			}
		});
		group_listview.setOnItemClickListener(this);

	}
	
	public void inntWidget(){
		// The filter button lives in the inflated header, so it is looked up through head rather
		// than the activity layout.
		head                 = LayoutInflater.from(this).inflate(R.layout.head, null);
		filterSpinner        = (Button)head.findViewById(R.id.filterSpinner);
		
		group_listview       = (ListView)findViewById(R.id.group_listview);
		
		// The header is added before setAdapter below, which keeps data rows from position 1 on.
		group_listview.addHeaderView(head);
		
		allData              = new ArrayList<Party>();
		selData              = new ArrayList<Party>();
		deptLists            = new ArrayList<String>();
		alldataAdapter = new AddPartyListItemAdapter(this,allData);
		groupAdapter   = new PopupListAdapter(this, deptLists);
		
		//加载数据
		loadGroupData();
		// deptLists.get(0) below needs this call to fill the list first; the button then shows the
		// first choice, 全部.
		loadDeptData();
		filterSpinner.setText(deptLists.get(0));
		
		group_listview.setAdapter(alldataAdapter);
	}
	
	/**
	 * 加载部门数据
	 */
	public void loadDeptData(){
		deptLists.add("全部");
		deptLists.add("群体");
		deptLists.add("个体");
		groupAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载群数据（班级/教师/其他）
	 */
	public void loadGroupData(){
		Cursor cursor = app.helper.query("school_contacts");
		// Reads getCount rows with one moveToNext per pass; with zero rows the loop body never
		// runs and allData stays empty.
		cursor.moveToFirst();
		Party party = null;
		allData.clear();
		for(int i = 0; i < cursor.getCount(); i++){
			// Each row becomes an unchecked Party built from its id and name columns.
			party = new Party(cursor.getString(cursor.getColumnIndex("id")),
					cursor.getString(cursor.getColumnIndex("name")),false);
			allData.add(party);
			cursor.moveToNext();
		}
		cursor.close();
		Collections.sort(allData, new CollatorComparator2());
		alldataAdapter.notifyDataSetChanged();
	}

	@Override
	public void popupListItemOnSelected(int position) {
		// The button shows the chosen label, so the current filter stays visible in the header.
		filterSpinner.setText(deptLists.get(position));
		// Choice 0 reloads the full list and choice 1 replaces allData with fixed entries; the other
		// choices keep the current list and only re-sort it.
		if(position == 0){
			loadGroupData();
		}else if(position == 1){
			allData.clear();
			Party party1 = new Party("1", "一年级班主任",false);
			Party party2 = new Party("2", "全体男生",false);
			Party party3 = new Party("3", "全体女",false);
			Party party4 = new Party("4", "语文老师",false);
			Party party5 = new Party("5", "全世界",false);
			allData.add(party1);
			allData.add(party2);
			allData.add(party3);
			allData.add(party4);
			allData.add(party5);
		}
		Collections.sort(allData, new CollatorComparator2());
		alldataAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position 0 is the list header
		if(position < 1){
			return;
		}
		// Rows are offset by the header, so tapping list position 3 acts on allData index 2.
		ZBLog.e("id",allData.get(position - 1).getId());
		// The icon is changed on the tapped row view directly, while the check flag is kept on the
		// Party itself.
		ImageView ischeck = (ImageView)arg1.findViewById(R.id.ischeck);
		if(allData.get(position - 1).isIscheck()){
			// Removal finds the entry in selData through Party.equals.
			selData.remove(allData.get(position - 1));
			ischeck.setImageResource(R.drawable.arrow);
			allData.get(position - 1).setIscheck(false);
		}else{
			ischeck.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			allData.get(position - 1).setIscheck(true);
			selData.add(allData.get(position - 1));
		}
	}
	
}
