/*
 * Hosts the "my files" screen as a tab strip bound to a ViewPager whose pages come from
 * MyFilePagerAdapter, built with the argument "1". Views are looked up in onActivityCreated, after
 * onCreateView has stored rootView.
 */
package com.dalvedor.fspackage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.MyFilePagerAdapter;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;

/**
 * 我的文件
 */
public class FileContainerFragment extends Fragment {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyFilePagerAdapter pagerAdapter;
	private View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.activity_my_file, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setTextSize(15);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		
		// Pages are managed by the fragment manager this fragment belongs to, not a child manager.
		pagerAdapter = new MyFilePagerAdapter(getFragmentManager(), "1");
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
	}
}
