/*
 * Shows the teacher's colleague contacts as an expandable list grouped by department.
 * onActivityCreated builds an adapter over the empty groupData and childData lists, then
 * loadTeacherContactData fills filterLists from the local store, sorts and groups it, and hands
 * the same list to ContactManage with stored sync markers. TeacherContactImp re-sorts and regroups
 * filterLists when that call reports success. tidyTeacherContactData refills both group lists in
 * place and passes them to the adapter, so index i of groupData always names the department whose
 * contacts sit at index i of childData.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.chat.adapter.ExAdapter;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.SearchContactActivity;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.StringPinYingComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColleagueContactsFragment extends BaseFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView exList;// 通讯录列表
	// 大组名称（分包）
	private List<String> groupData = null;
	// 小组名称
	private List<List<Contacts_Teacher>> childData = null;
	private ExAdapter adapter;
	private View rootView;
	// 筛选后的数据
	private List<Contacts_Teacher> filterLists;
	private Button search_bto;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied.
		rootView = inflater.inflate(R.layout.add_chat_object_main, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		groupData = new ArrayList<String>();
		childData = new ArrayList<List<Contacts_Teacher>>();
		filterLists = new ArrayList<Contacts_Teacher>();

		// The adapter gets the very list objects that tidyTeacherContactData later clears and
		// refills, so they must exist before this line.
		adapter = new ExAdapter(getActivity(), app, groupData, childData);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_search_layout, null, false);
		search_bto = (Button) headerView.findViewById(R.id.search_bto);
		exList = (ExpandableListView) rootView.findViewById(R.id.list);
		exList.addHeaderView(headerView, null, true); 
		exList.setAdapter(adapter);
		// 隐藏组指示器
		exList.setGroupIndicator(null);
		exList.setOnChildClickListener(this);
		// Must run after setAdapter, because grouping ends by calling adapter.updateListView.
		loadTeacherContactData();
		search_bto.setOnClickListener(this);
	}

	private void loadTeacherContactData() {
		List<Contacts_Teacher> tteacherContacts = ContactPersistence
				.selectAllTeacherConstact(getActivity(), app.getUser_2()
						.getUserid());
		// filterLists was created fresh above, so a repeated onActivityCreated does not duplicate
		// contacts here.
		filterLists.addAll(tteacherContacts);
		// 根据名字排序
		Collections.sort(filterLists, new PinyinComparator());
		// 整理数据
		tidyTeacherContactData(filterLists);
		// The progress dialog appears only when nothing is cached locally; both callback paths
		// dismiss it.
		if (filterLists.size() == 0) {
			LoadDialog.showPressbar(getActivity());
		}
		String newestDate = ConfigFileUtils.getConfigInfo(getActivity(),
				app.getUser_2().getUserid(),
				"tContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(getActivity(), app
				.getUser_2().getUserid(), "tContactsDelDate");

		// With no cached contacts, stored markers are ignored: newestDate becomes "" and delDate
		// "1900-01-01". For example, a saved newestDate with an empty local table still sends "".
		if (newestDate.length() == 0 || filterLists.size() == 0) {
			newestDate = "";
		}

		if (delDate.length() == 0 || filterLists.size() == 0) {
			delDate = "1900-01-01";
		}

		ContactManage.loadTeacherContactList(app, filterLists, newestDate,
				delDate, new TeacherContactImp());

	}

	/**
	 * Callback for ContactManage.loadTeacherContactList; on success it repeats the sort and
	 * grouping over filterLists, on failure it only closes the dialog.
	 */
	public class TeacherContactImp implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			// 取消动态加载教师通讯录框
			LoadDialog.dissPressbar();
			Collections.sort(filterLists, new PinyinComparator());
			// 整理数据
			tidyTeacherContactData(filterLists);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
		}

	}

	/**
	 * Groups in two passes: collect each department once, then sort the names. For each name, scan
	 * every contact again. Contacts A(Math), B(Art), C(Math) give the groups Math and Art, and
	 * Math holds [A, C]. filterData is sorted by name before this runs, so each group keeps that
	 * order.
	 */
	private void tidyTeacherContactData(List<Contacts_Teacher> filterData) {
		// Cleared rather than replaced because the adapter holds these same list references.
		groupData.clear();
		childData.clear();
		// 获取所有部门信息
		for (int i = 0; i < filterData.size(); i++) {
			Contacts_Teacher tempData = filterData.get(i);
			String depa = tempData.getDepartment();
			if (!groupData.contains(depa)) {
				groupData.add(depa);
			}
		}
		// 给组内数据排序
		Collections.sort(groupData, new StringPinYingComparator());
		// 取每个小组的数据
		for (int i = 0; i < groupData.size(); i++) {
			List<Contacts_Teacher> listContacts_Teachers = new ArrayList<Contacts_Teacher>();
			for (int j = 0; j < filterData.size(); j++) {
				Contacts_Teacher tempData = filterData.get(j);
				if (tempData.getDepartment().equals(groupData.get(i))) {
					listContacts_Teachers.add(tempData);
				}

			}
			childData.add(listContacts_Teachers);
		}
		adapter.updateListView(groupData, childData);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The positions index childData directly, relying on it matching the group order given to
		// the adapter.
		Contacts_Teacher contacts_Teacher = childData.get(groupPosition).get(
				childPosition);
		Intent intent = new Intent(getActivity(), ContactDetalisActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("contacts_Teacher", contacts_Teacher);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
		// Returning false reports the click as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the search button is given this listener, so the view is not checked.
		Intent intent = new Intent(getActivity(),SearchContactActivity.class);
		Bundle bundle = new Bundle();
		ArrayList list = new ArrayList();
		list.add(filterLists);
		bundle.putParcelableArrayList("list", list);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
