/*
 * Shows the current student's teacher contacts in a plain ListView and opens a contact detail
 * screen on tap. It fills teachersList from the local contact store for the user id and shows a
 * progress dialog only when that store is empty. It then calls ContactManage with two saved dates
 * and the list itself. StudentConstactImp closes the dialog in both outcomes. On success it sorts
 * the list by PinyinComparator and refreshes the adapter; on failure it shows an alert.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.StudentContactsAdapter;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentContactsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private View rootView;
	private ListView addressBookListview;

	private StudentContactsAdapter adapter;
	private List<Contacts_Teacher> teachersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_student_address_book,
				null);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		teachersList = new ArrayList<Contacts_Teacher>();
		adapter = new StudentContactsAdapter(getActivity(), teachersList);
		addressBookListview = (ListView) rootView
				.findViewById(R.id.addressListview);
		addressBookListview.setAdapter(adapter);
		addressBookListview.setOnItemClickListener(this);
		loadStudentContactData();
	}

	private void loadStudentContactData() {
		teachersList.addAll(ContactPersistence.selectAllStudentConstact(
				getActivity(), app.getUser_2().getUserid()));
		// The dialog blocks only on a first load; cached contacts appear at once without it.
		if (teachersList.size() == 0) {
			LoadDialog.showPressbar(getActivity());
		}
		// Both dates are per-user settings, one for the newest contact and one for deletions.
		String newestDate = ConfigFileUtils.getConfigInfo(getActivity(), app
				.getUser_2().getUserid(), "sContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(getActivity(), app
				.getUser_2().getUserid(), "sContactsDelDate");
		if (newestDate .length() == 0) {
			newestDate = "";
		}
		if (delDate .length() == 0) {
			// An empty deletion date is replaced with 1900-01-01, while an empty newest date is
			// sent empty.
			delDate = "1900-01-01";
		}
		// The manager receives the current list along with both dates.
		ContactManage.loadStudentContactList(app, teachersList, newestDate, delDate, new StudentConstactImp());
	}

	private void tidyStudentContactData(List<Contacts_Teacher> filterData) {
		for (int i = 0; i < filterData.size(); i++) {
			Contacts_Teacher tempData = filterData.get(i);
			// Only contacts not already present by equals are appended; existing entries are kept
			// as they are.
			if (!teachersList.contains(tempData)) {
				teachersList.add(tempData);
			}
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// This plain ListView has no header row, so the position indexes teachersList directly.
		Contacts_Teacher contacts_Teacher = teachersList.get(position);
		Intent intent = new Intent(
				getActivity(),
				ContactDetalisActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("contacts_Teacher", contacts_Teacher);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}

	public class StudentConstactImp implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			// The dialog is closed on success and on failure, so whichever result arrives ends the
			// wait.
			LoadDialog.dissPressbar();
			ArrayList<Contacts_Teacher> tmpArrays = new ArrayList<Contacts_Teacher>();
			// The list is sorted before the merge step and adapter refresh.
			Collections.sort(teachersList, new PinyinComparator());
			tidyStudentContactData(tmpArrays);
		}

		@Override
		public void parserCompleteFail(int status) {
			LoadDialog.dissPressbar();
			AppMsgUtils.showAlert(getActivity(), "暂无任课老师数据");
		}
	}
}
