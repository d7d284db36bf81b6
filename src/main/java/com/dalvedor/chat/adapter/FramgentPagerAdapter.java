package com.dalvedor.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvedor.chat.fragment.ChatSessionFragment;
import com.dalvedor.chat.fragment.ContactsFragment;

/**
 * The two pages of the chat main screen: 0 the conversations, 1 the roster friends with their
 * presence. Titles and count both come from ITEMS_STRINGS.
 */
public class FramgentPagerAdapter extends FragmentPagerAdapter {

	private static final String[] ITEMS_STRINGS = { "消息", "联系人" };

	private Fragment sessionFragment;
	private Fragment contactsFragment;

	public FramgentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		// Each fragment is created once and then reused.
		if (i == 0) {
			if (sessionFragment == null) {
				sessionFragment = new ChatSessionFragment();
			}
			return sessionFragment;
		}
		if (contactsFragment == null) {
			contactsFragment = new ContactsFragment();
		}
		return contactsFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ITEMS_STRINGS[position];
	}

	@Override
	public int getCount() {
		return ITEMS_STRINGS.length;
	}
}
