/*
 * Provides notice pages for a pager. Tab titles are chosen from the user's roles, and each page is
 * built by TeacherNoticeFragment.newInstance from its tab index. A user whose roles contain "1" or
 * "2" but not "-1" gets three tabs; any other user gets only the first two.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.fragment.TeacherNoticeFragment;

import java.util.ArrayList;
import java.util.List;

public class TeacherNoticePagerAdapter extends FragmentStatePagerAdapter {

	
	/**
	 * The list is static, so each new adapter clears and refills it, and the titles and count of
	 * any earlier instance then follow the latest user.
	 */
	private static final List<String> menusLists = new ArrayList<String>();
	
	public TeacherNoticePagerAdapter(FragmentManager fm,User user) {
		super(fm);
		menusLists.clear();
		if (!user.getRoles().contains("-1") && (user.getRoles().contains("1")||user.getRoles().contains("2"))) {
			menusLists.add("通知查看");
			menusLists.add("已发通知");
			menusLists.add("通知汇总");
		} else {
			menusLists.add("通知查看");
			menusLists.add("已发通知");
		}
		
	}

	@Override
	public Fragment getItem(int i) {
		return TeacherNoticeFragment.newInstance(i);
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return menusLists.get(pos);
	}

	@Override
	public int getCount() {
		return menusLists.size();
	}

}
