/*
 * Searches a contact list passed in by the caller and opens the detail screen of the tapped
 * contact. showContacts is the list that the private ContactAdapter reads. It starts as
 * allContacts, and filterData replaces it on every text change and then calls
 * notifyDataSetChanged. onItemClick indexes showContacts, so taps follow the visible rows. Unlike
 * the friend search, the adapter holds no list of its own and only reads the activity's field.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.chat.activity.ContactDetalisActivity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.CharacterParser;
import com.dalvedor.fspackage.entity.Contacts_Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：通讯录搜索
 * Started by ColleagueContactsFragment and DouXinContactActivity with their contacts as the
 * single element of the parcelable list "list". Filters them by name or pinyin as the user types;
 * a tap opens ContactDetalisActivity ("contacts_Teacher"), as a tap in those lists does.
 */
public class SearchContactActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {
	private EditText searchEditText;
	private ListView resultListView;
	/**
	 * Everything passed in; filterData reads it but never adds to it or removes from it.
	 */
	private List<Contacts_Teacher> allContacts;
	/**
	 * Either allContacts itself (no filter) or a fresh list of matches. getCount, getView and
	 * onItemClick all read it, so it must be reassigned before notifyDataSetChanged.
	 */
	private List<Contacts_Teacher> showContacts;
	private ContactAdapter adapter;
	private CharacterParser characterParser;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_contact_search);
		characterParser = CharacterParser.getInstance();
		allContacts = new ArrayList<Contacts_Teacher>();
		// The contacts arrive as element 0 of the parcelable list. An absent or empty list leaves
		// nothing to search.
		ArrayList list = getIntent().getExtras().getParcelableArrayList("list");
		if (list != null && list.size() > 0) {
			allContacts.addAll((List<Contacts_Teacher>) list.get(0));
		}
		showContacts = allContacts;
		resultListView = (ListView) findViewById(R.id.contactSearchList);
		adapter = new ContactAdapter();
		resultListView.setAdapter(adapter);
		resultListView.setOnItemClickListener(this);

		searchEditText = (EditText) findViewById(R.id.contactSearchEdit);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initActionBar() {
		navTitleText.setText("搜索");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * A contact matches when the name contains the text or its pinyin starts with it; an empty
	 * text shows every contact.
	 */
	private void filterData(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			showContacts = allContacts;
		} else {
			// A new list each time, so matches never pile up across edits and allContacts is left
			// untouched.
			showContacts = new ArrayList<Contacts_Teacher>();
			for (Contacts_Teacher contact : allContacts) {
				String name = contact.getName();
				if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
					showContacts.add(contact);
				}
			}
		}
		// The adapter reads showContacts directly, so notifying it is enough to show the new rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ContactDetalisActivity.class);
		Bundle bundle = new Bundle();
		// Indexed in showContacts because positions count visible rows. If a filter matches two
		// contacts, position 1 is the second match.
		bundle.putParcelable("contacts_Teacher", showContacts.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * One row per contact in the contacts_child_list_item row, showing the name.
	 */
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return showContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, which change whenever the filter changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old text until setText replaces it, so the name is set on
			// every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchContactActivity.this).inflate(
						R.layout.contacts_child_list_item, parent, false);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.childName);
			nameText.setText(showContacts.get(position).getName());
			return convertView;
		}
	}
}
