/*
 * Shows one column's news features in a pull-to-refresh list. The list is filled first from the
 * local store and then merged with server pages. The column id passes from newInstance through the
 * arguments bundle to onCreate. onActivityCreated then binds the adapter to schoolNewsList and
 * starts loading. ResponseDataImp merges each server result into that same list, resorts it with
 * NewFeatureComparator and refreshes the adapter. Pulls from the end fetch the next page, pulls
 * from the start refetch page 1, and tapping a row opens the detail screen for that feature.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.SchoolNewsDetailsActivity;
import com.dalvedor.fspackage.adapter.SchoolNewAdapter;
import com.dalvedor.fspackage.api.manager.SchoolNewsManager;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.NewFeatureComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolNewFragment extends BaseFragment
		implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnPullEventListener<ListView>{
	private static final String TAG = "SchoolNewFragment";

	public Activity myActivity;// 定义activity变量
	private View rootView;// 定义view
	private List<Feature> schoolNewsList;
	private SchoolNewAdapter schoolNewAdapter;
	private PullToRefreshListView listView;
	private String itemID;
	/**
	 * Last page requested from the server; reset to 1 in onActivityCreated, raised only by pulls
	 * from the end.
	 */
	private int pageIndex;// 页码
	/**
	 * Time in milliseconds of the last accepted row tap, used to drop quick repeat taps.
	 */
	private long lastClick;
	/**
	 * Set by the first PULL_TO_REFRESH event and cleared on RESET, so one pull gesture starts at
	 * most one request.
	 */
	private boolean pullLoadFired;
	/**
	 * 初始化fragment
	 */
	public static SchoolNewFragment newInstance(String itemId) {
		SchoolNewFragment snFramgemt = new SchoolNewFragment();
		Bundle bundle = new Bundle();
		// onCreate reads this "id" entry back through getArguments(), so the fragment should be
		// created through this method.
		bundle.putString("id", itemId);
		snFramgemt.setArguments(bundle);
		return snFramgemt;
	}

	// 绑定当前activity
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	// 绑定layout
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_school_new, container,
				false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemID = getArguments().getString("id");
		setHasOptionsMenu(true);
	}
	// 加载数据
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Paging restarts at 1 each time the activity is created.
		pageIndex = 1;
		listView = (PullToRefreshListView) rootView.findViewById(R.id.newList);
		listView.setShowIndicator(false);
		schoolNewsList = new ArrayList<Feature>();
		// The adapter holds the same list object, so later add and set calls on schoolNewsList,
		// followed by notifyDataSetChanged, are what update the rows.
		schoolNewAdapter = new SchoolNewAdapter(myActivity, schoolNewsList,imageLoader);
		listView.setAdapter(schoolNewAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnPullEventListener(this);
        loadData();
	}

	private void loadData() {
		// The store key is the school code followed directly by the column id, e.g. code "S01" and
		// column "7" give "S017". The same key names the last-date setting and is passed to the
		// manager.
		schoolNewsList.addAll(NewFeaturePersistence.selectAllFeature(getActivity(), app.getUser_2().getSchoolCode()+itemID));
		schoolNewAdapter.notifyDataSetChanged();
		// Cached rows are shown at once; the server request for page 1 follows.
		loadDataFromServer(1);
	}

	private void loadDataFromServer(int page) {
		// When the per-user last date for this key is empty, 1900-01-01 is sent instead, so a
		// first load still carries a date.
		String lastDate = ConfigFileUtils.getConfigInfo(getActivity(),
				app.getUser_2().getUserid(), app.getUser_2().getSchoolCode()+itemID);
		if (JudgeConstancUtils.isEmpty(lastDate)) {
			lastDate = "1900-01-01";
		}
		SchoolNewsManager.loadNewSchoolNews(app, itemID, lastDate,app.getUser_2().getSchoolCode()+itemID , page,
                new ResponseDataImp());
	}

	private class ResponseDataImp implements DataParserComplete {

		@Override
		public void parserCompleteSuccess(Object object) {
			// The manager's result is cast without a check and is treated as a list of Feature.
			List<Feature> tempData = (List<Feature>) object;
			for (int i = 0; i < tempData.size(); i++) {
				Feature feature = tempData.get(i);
				// contains and indexOf depend on Feature.equals. A matching item replaces the old
				// one at its position, so refetching a page updates rows instead of duplicating
				// them.
				if (!schoolNewsList.contains(feature)) {
					schoolNewsList.add(feature);
				}else {
					int index = schoolNewsList.indexOf(feature);
					schoolNewsList.set(index, feature);
				}
			}
			// New items are appended at the end, so the whole list is resorted after each merge.
			Collections.sort(schoolNewsList, new NewFeatureComparator());
			schoolNewAdapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Taps within 500 ms of the last accepted one are ignored. For example, with an accepted
		// tap at 1000, a tap at 1300 is dropped (300) and a tap at 1600 is accepted (600).
		if ( System.currentTimeMillis()- lastClick > 500L) {
			lastClick =  System.currentTimeMillis();
			Intent intent = new Intent(
					getActivity(),
					SchoolNewsDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The pull-to-refresh list reports positions one higher than the data index, so
			// position 1 opens schoolNewsList.get(0).
			bundle.putParcelable("feature", schoolNewsList.get(i-1));
			intent.putExtras(bundle);
			intent.putExtra("reply", false);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

		// RESET marks the end of a gesture and re-arms the next load.
		if (state.equals(PullToRefreshBase.State.RESET)) {
			pullLoadFired = false;
		}
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				// pageIndex is raised before the request, so the first pull from the end asks for
				// page 2.
				pageIndex++;
				loadDataFromServer(pageIndex);
			} else {
				// A pull from the start reloads page 1 but leaves pageIndex as it was.
				loadDataFromServer(1);
			}
		}

	}

}
