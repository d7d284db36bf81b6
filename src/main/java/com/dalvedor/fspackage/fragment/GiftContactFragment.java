/*
 * Lists contacts the user can pick as a gift receiver. It first fills the list from the local
 * contact store, sorted by pinyin, and then asks ContactManage to load changes since the dates
 * saved in the config file. The same contacts list is passed to ContactManage, and the success
 * callback re-sorts and redraws that shared list instead of reading the callback's object. Tapping
 * a row sets the contact's id and name as the host activity's result and closes it.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.api.manager.ContactManage;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录（礼物接收人）
 * The contact page of SelectGiftReceivePeopleActivity: a teacher's colleagues or a parent's
 * teachers, cached first and then refreshed from the server (ContactManage), as in
 * ContinuAddGroupMemberActivity. A tap ends the activity with "sid" and "name".
 */
public class GiftContactFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		DataParserComplete {

	private View rootView;
	private ListView contactListView;
	/**
	 * Shared by the adapter, onItemClick and the ContactManage load; a click position indexes it
	 * directly because this ListView has no header row.
	 */
	private List<Contacts_Teacher> contacts;
	private ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_gift_receiver_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contacts = new ArrayList<Contacts_Teacher>();
		contactListView = (ListView) rootView.findViewById(R.id.giftReceiverList);
		adapter = new ContactAdapter();
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);
		loadContactData();
	}

	private void loadContactData() {
		String userid = app.getUser_2().getUserid();
		// The prefix picks which pair of config keys is read: a teacher reads
		// "tContactsNewestDate" and "tContactsDelDate", anyone else "sContactsNewestDate" and
		// "sContactsDelDate".
		String prefix = app.isTeacher() ? "t" : "s";
		if (app.isTeacher()) {
			contacts.addAll(ContactPersistence.selectAllTeacherConstact(getActivity(), userid));
		} else {
			contacts.addAll(ContactPersistence.selectAllStudentConstact(getActivity(), userid));
		}
		// The cached rows are sorted and shown before the network call, so the list is filled
		// while the refresh runs.
		Collections.sort(contacts, new PinyinComparator());
		adapter.notifyDataSetChanged();

		String newestDate = ConfigFileUtils.getConfigInfo(getActivity(), userid, prefix + "ContactsNewestDate");
		String delDate = ConfigFileUtils.getConfigInfo(getActivity(), userid, prefix + "ContactsDelDate");
		// An empty newest date stays empty, but an empty deletion date becomes "1900-01-01", so
		// the request always carries a deletion date.
		newestDate = (newestDate.length() == 0) ? "" : newestDate;
		delDate = (delDate.length() == 0) ? "1900-01-01" : delDate;
		if (app.isTeacher()) {
			ContactManage.loadTeacherContactList(app, contacts, newestDate, delDate, this);
		} else {
			ContactManage.loadStudentContactList(app, contacts, newestDate, delDate, this);
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// The list is sorted again because the shared list may have changed during the load; the
		// object passed to this callback is not used.
		Collections.sort(contacts, new PinyinComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contacts_Teacher contact = contacts.get(position);
		Intent intent = new Intent();
		intent.putExtra("sid", contact.getId());
		intent.putExtra("name", contact.getName());
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * One row per contact in the contacts_child_list_item row, showing the name.
	 */
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the name TextView is reset for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contacts_child_list_item, parent, false);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.childName);
			nameText.setText(contacts.get(position).getName());
			return convertView;
		}
	}
}
