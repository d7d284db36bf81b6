/*
 * Serves two vote pages in a pager: index 0 builds a VoteFragment and any other index builds a
 * VoteManageFragment. Titles come from a static list that the constructor resets to exactly two
 * entries, so getCount returns 2.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.fragment.VoteFragment;
import com.dalvedor.fspackage.fragment.VoteManageFragment;

import java.util.ArrayList;
import java.util.List;

public class TeacherVotePagerAdapter extends FragmentStatePagerAdapter {

	private static final List<String> menusLists = new ArrayList<String>();

	public TeacherVotePagerAdapter(FragmentManager fm, User user) {
		super(fm);
		
		menusLists.clear();
		menusLists.add("在线投票");
		menusLists.add("投票管理");
	}

	@Override
	public Fragment getItem(int i) {
		return i == 0 ? VoteFragment.newInstance() : VoteManageFragment.newInstance();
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
