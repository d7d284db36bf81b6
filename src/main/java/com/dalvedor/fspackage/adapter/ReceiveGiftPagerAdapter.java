/*
 * Supplies two tabbed pages of gifts, received and sent, each a new ReceiveGiftFragment created
 * with its page index as a string ("0" or "1"). Page titles and the page count both come from
 * tabItems.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.fragment.ReceiveGiftFragment;

public class ReceiveGiftPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The tab count follows this array's length, so adding a title adds a page with the next
	 * index.
	 */
	public static String[] tabItems = { "收到的礼物", "送出的礼物" };

	public ReceiveGiftPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		return ReceiveGiftFragment.newInstance("" + i);
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return tabItems[pos];
	}

	@Override
	public int getCount() {
		return tabItems.length;
	}

}
