/*
 * Supplies one pager page per SchoolColumn and uses each column's name as the page title. Page
 * count, titles and pages all read the same list by index, so the list must be set before the
 * pager asks for anything and must stay in step with it. The fragment for each page is chosen from
 * the column's type and name.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvedor.fspackage.entity.SchoolColumn;
import com.dalvedor.fspackage.fragment.PresidentMailFragment;
import com.dalvedor.fspackage.fragment.SchoolNewFragment;
import com.dalvedor.fspackage.fragment.SchoolWebFragment;

import java.util.List;

public class SchoolPagerAdapter extends FragmentPagerAdapter {
	private List<SchoolColumn> columns;

	public SchoolPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public SchoolPagerAdapter(FragmentManager fm, List<SchoolColumn> columns) {
		super(fm);
		this.columns = columns;
	}

	@Override
	public Fragment getItem(int i) {
		// A type-0 column whose name equals the literal below gets PresidentMailFragment. Any
		// other type-0 column gets a SchoolWebFragment, and any nonzero type gets a
		// SchoolNewFragment; both are built from the column id.
		int type = columns.get(i).getType();
		Fragment fragment;
		String name = columns.get(i).getName();
		String columnId = columns.get(i).getId();
		// type 0 is a web column, anything else is a news column
		if (type == 0) {
			if (name.equals("校长信箱")) {
				fragment = new PresidentMailFragment();
			} else {
				fragment = SchoolWebFragment.newInstance(columnId);
			}
		} else {
			fragment = SchoolNewFragment.newInstance(columnId);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return columns.get(pos).getName();
	}

	@Override
	public int getCount() {
		return columns.size();
	}

}
