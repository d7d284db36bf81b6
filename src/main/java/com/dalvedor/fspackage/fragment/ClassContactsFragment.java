/*
 * Shows the teacher's classes as tabs over a ViewPager, one page per class, fetched asynchronously
 * through CommonManager.getClassByTeacher. The view is inflated in onCreateView. onActivityCreated
 * then binds the tab strip and pager and starts the load. The callback merges the result into
 * teachClasses without duplicates, builds the pager adapter and attaches the tabs. It shows an
 * alert for an empty list, a failure with status 0, or any other failure.
 */
package com.dalvedor.fspackage.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.ClassContactsPagerAdapter;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.customui.PagerSlidingTabStrip;
import com.dalvedor.fspackage.entity.TeachClassEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;

import java.util.ArrayList;

/**
 * 班级联系人列表
 * 
 */
public class ClassContactsFragment extends BaseFragment {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private View rootView;
	private ArrayList<TeachClassEntity> teachClasses;
	private ClassContactsPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_my_file, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setTextSize(15);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		teachClasses = new ArrayList<TeachClassEntity>();
		// Called only after pager and tabs are assigned, because the success callback uses both.
		loadTeachClass();
	}

	private void loadTeachClass() {
		CommonManager.getClassByTeacher(app, new DataParserComplete() {
			@Override
			public void parserCompleteSuccess(Object object) {
				// Unchecked cast: anything other than an ArrayList delivered here throws
				// ClassCastException.
				ArrayList<TeachClassEntity> arraylists = (ArrayList<TeachClassEntity>) object;
				if (arraylists.size() > 0) {
					for (TeachClassEntity teachClassEntity : arraylists) {
						// Skips entries already present according to TeachClassEntity.equals, so
						// repeated entries get one tab.
						if (!teachClasses.contains(teachClassEntity))
							teachClasses.add(teachClassEntity);
					}
					// The pages are managed by this fragment's child fragment manager rather than
					// the activity's.
					pagerAdapter = new ClassContactsPagerAdapter(
							getChildFragmentManager(), teachClasses);
					pager.setAdapter(pagerAdapter);
					tabs.setViewPager(pager);
				} else
					AppMsgUtils.showAlert(getActivity(), "您没有任教班级哦！");
			}

			@Override
			public void parserCompleteFail(int status) {
				// Status 0 gets the same "no classes" message as an empty success result; every
				// other status is reported as a network problem.
				if (status == 0)
					AppMsgUtils.showAlert(getActivity(), "您没有任教班级哦！");
				else
					AppMsgUtils.showAlert(getActivity(), "网络异常，无法获取您任教班级");
			}
		});
	}
}
