/*
 * Shows the user's pay records in a pull-to-refresh list that grows page by page from the server.
 * The fragment is itself the DataParserComplete callback for every load, so each result, whether
 * page 1 or a later page, is merged into the one payRecords list the adapter shows.
 */
package com.dalvedor.fspackage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.PayRecordListAdapter;
import com.dalvedor.fspackage.api.manager.PayManager;
import com.dalvedor.fspackage.entity.PayRecord;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

import java.util.ArrayList;
import java.util.List;

public class PayRecordFragment extends ChatBaseFragment implements PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete{
	private View rootView;
	
	private PullToRefreshListView listview;
	private List<PayRecord> payRecords;
	private PayRecordListAdapter adapter;
	private int pageIndex;
	/**
	 * The state seen on the previous pull event, kept so a load starts only on the step from
	 * RELEASE_TO_REFRESH to RESET.
	 */
	private PullToRefreshBase.State lastPullState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pay_record, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listview = (PullToRefreshListView) rootView.findViewById(R.id.pay_list);
		listview.setEmptyView(rootView.findViewById(android.R.id.empty));
		
		payRecords = new ArrayList<PayRecord>();
		pageIndex = 1;
		adapter = new PayRecordListAdapter(getActivity(), payRecords);
		listview.setAdapter(adapter);
		listview.setOnPullEventListener(this);
		
		loadPayRecordData(1);
	}
	
	private void loadPayRecordData(int page){
		PayManager.loadPayRecordList(app, page, this);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// Records equal to one already shown are skipped and the rest appended, so reloading page
		// 1 adds only records not yet listed and never removes or reorders existing ones.
		List<PayRecord> tempData = (List<PayRecord>)object;
		for(int i=0; i<tempData.size(); i++){
			PayRecord payRecord = tempData.get(i);
			if(!payRecords.contains(payRecord)){
				payRecords.add(payRecord);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Failures leave both the list and pageIndex unchanged.
	 */
	@Override
	public void parserCompleteFail(int status) {
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		PullToRefreshBase.State previousState = lastPullState;
		lastPullState = state;
		// A load starts only when RESET directly follows RELEASE_TO_REFRESH; any other path to
		// RESET, such as from PULL_TO_REFRESH, loads nothing.
		if (state.equals(PullToRefreshBase.State.RESET)
				&& PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)){
			if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
				// After pages 1 and 2 have been loaded, a pull from the end requests page 3.
				pageIndex++  ;
				loadPayRecordData(pageIndex);
			} else {
				// A pull from the top reloads page 1.
				loadPayRecordData(1);
			}
		}
	}
}
