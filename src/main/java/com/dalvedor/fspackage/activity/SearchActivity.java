/*
 * Searches a friend list passed in by the caller and opens a chat with the tapped friend. onCreate
 * unpacks the list, shows all of it, and attaches a TextWatcher that calls filterData on every
 * change. filterData builds the matching rows and hands them to
 * GiftFriendListAdapter.updateListView. onItemClick reads the adapter's current list, so a tap
 * position maps to the filtered rows, not to allFriends.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.GiftFriendListAdapter;
import com.dalvedor.fspackage.entity.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：好友搜索
 * Started by GroupsFragment with the friend list as the single element of the parcelable list
 * "list". Filters it by name or pinyin as the user types; a tap opens the chat with that friend.
 */
public class SearchActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {
	private EditText searchEditText;
	private ListView resultListView;
	/**
	 * The full friend list; filterData only reads from it.
	 */
	private List<Friends> allFriends;
	private GiftFriendListAdapter adapter;
	private CharacterParser characterParser;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_friend_search);
		characterParser = CharacterParser.getInstance();
		allFriends = new ArrayList<Friends>();
		// The caller wraps the whole friend list as element 0, so only that element is read. An
		// absent or empty list leaves nothing to search.
		ArrayList list = getIntent().getExtras().getParcelableArrayList("list");
		if (list != null && list.size() > 0) {
			allFriends.addAll((List<Friends>) list.get(0));
		}
		resultListView = (ListView) findViewById(R.id.searchResultList);
		adapter = new GiftFriendListAdapter(this, allFriends);
		resultListView.setAdapter(adapter);
		resultListView.setOnItemClickListener(this);

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, deletions included, so clearing the box restores every
				// friend.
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
	 * A friend matches when the name contains the text or its pinyin starts with it; an empty text
	 * shows every friend.
	 */
	private void filterData(String filterStr) {
		// For an empty text, allFriends itself is handed to the adapter rather than a copy.
		List<Friends> filterDateList = new ArrayList<Friends>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = allFriends;
		} else {
			for (Friends friends : allFriends) {
				String name = friends.getName();
				// Typing any part of a name matches through contains, while a pinyin query must
				// match the start of getSelling's result.
				if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(friends);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Friends friends = adapter.getListfriend().get(position);
		Intent intent = new Intent(this, ChatWindowActivity.class);
		intent.putExtra("User", friends.getUser());
		// The chat type is sent as the text of the enum constant chat.
		intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
		intent.putExtra("Username", friends.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
