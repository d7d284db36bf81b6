/*
 * Pages through the teacher's classes, creating one StudentListFrament per TeachClassEntity from
 * its class id and name and using the class name as the tab title. Because this is a state pager
 * adapter, a page's fragment can be dropped and rebuilt later through getItem with the same index.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.entity.TeachClassEntity;
import com.dalvedor.fspackage.fragment.StudentListFrament;

import java.util.ArrayList;

public class ClassContactsPagerAdapter extends FragmentStatePagerAdapter{

	private ArrayList<TeachClassEntity> teachClasses;
	public ClassContactsPagerAdapter(FragmentManager fm,ArrayList<TeachClassEntity> teahClass) {
		super(fm);
		teachClasses = teahClass;
	}

	@Override
	public Fragment getItem(int i) {
		// The index follows list order, so reordering teachClasses changes which class each page
		// shows.
		TeachClassEntity entity = teachClasses.get(i);
		return StudentListFrament.newInstance(entity.getClassid(),entity.getClassName());
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		TeachClassEntity entity = teachClasses.get(pos);
		return entity.getClassName();
	}
	@Override
	public int getCount() {
		return teachClasses.size();
	}
}
