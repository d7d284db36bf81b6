/*
 * Shows either the gifts the user received or the gifts the user sent, chosen by the "type"
 * argument: "0" means received, and any other value means sent. On setup the list is first filled
 * from locally stored gifts and sorted by time. A server request follows, and its results arrive
 * in parserCompleteSuccess, which merges them into the same list. Pulling the list re-requests a
 * page, and in the sent view a GIFT_DATA_CHANGE broadcast reloads page 1. The receiveGifts list is
 * shared by the adapter, the loaders and the click handler, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.dalvedor.fspackage.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.AckGiftActivity;
import com.dalvedor.fspackage.adapter.ReceiveGiftListAdapter;
import com.dalvedor.fspackage.api.manager.GiftManager;
import com.dalvedor.fspackage.dbmanager.GiftPersistence;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.ListviewUtils;
import com.dalvedor.fspackage.utils.ReceiveGiftTimeComparator;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiveGiftFragment extends ChatBaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnPullEventListener<ListView>,
		DataParserComplete {
	private static final String TAG = "ReceiveGiftFragment";
	private PullToRefreshListView listview;
	private List<ReceiveGift> receiveGifts;
	private ReceiveGiftListAdapter adapter;
	private ProgressDialog dialogdialog;
	private View dialogView;
	private View rootView;
	/**
	 * Page to request on the next pull from the end. It starts at 1 and only grows.
	 */
	private int pageIndex;
	/**
	 * State from the previous pull event. It is used to detect the release-then-reset step that
	 * marks a finished pull.
	 */
	private PullToRefreshBase.State lastPullState;
	private String type;

	/**
	 * Stores the list kind in the arguments so it survives fragment re-creation, and onCreate
	 * reads it back. The fragment must be built here, otherwise getArguments() is null.
	 */
	public static ReceiveGiftFragment newInstance(String type) {
		ReceiveGiftFragment receiveGiftFragment = new ReceiveGiftFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		receiveGiftFragment.setArguments(bundle);
		return receiveGiftFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_receive_gift, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (PullToRefreshListView) rootView
				.findViewById(R.id.gift_list);
		receiveGifts = new ArrayList<ReceiveGift>();
		adapter = new ReceiveGiftListAdapter(getActivity(), receiveGifts,
				imageLoader, options, animateFirstListener);
		listview.setAdapter(adapter);
		pageIndex = 1;
		ListviewUtils.setEmptyPullToRefreshListView(getActivity(), listview,
				"暂时没有礼物！");
		listview.setOnItemClickListener(this);
		listview.setOnPullEventListener(this);
		initProgressDialog();
		// Only the sent view listens for gift changes. onDestroy unregisters the receiver when
		// type is "1".
		if (type.equals("0")) {
			loadReceiveGiftData();
		} else {
			RegisterBroadCastUtils.registerMyReceiver(getActivity(),
					"com.dalvedor.fspackage.GIFT_DATA_CHANGE", myReceiver);
			loadSendGiftData();
		}
	}

	private void initProgressDialog() {
		dialogdialog = new ProgressDialog(getActivity());
		dialogView = (LinearLayout) View.inflate(getActivity(),
				R.layout.load_progressbar, null);
		dialogdialog.setIndeterminate(false);
		dialogdialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 初始化获取发送列表数据
	 */
	private void loadSendGiftData() {
		// Sent gifts are cached under the user id plus "sendGift", which keeps them apart from
		// received gifts, cached under the bare id.
		receiveGifts.addAll(GiftPersistence.selectAllReceiveGift(
				getActivity(), app.getUser_2().getUserid() + "sendGift"));
		Collections.sort(receiveGifts, new ReceiveGiftTimeComparator());
		adapter.notifyDataSetChanged();
		loadSendInternetData(1);
	}

	/**
	 * 初始化获取接收列表数据
	 */
	private void loadReceiveGiftData() {
		receiveGifts.addAll(GiftPersistence.selectAllReceiveGift(
				getActivity(), app.getUser_2().getUserid()));
		Collections.sort(receiveGifts, new ReceiveGiftTimeComparator());
		adapter.notifyDataSetChanged();
		loadInternetData(1);
	}

	/**
	 * 接收礼物列表
	 * 
	 * @param page
	 */
	private void loadInternetData(int page) {
		// The spinner appears only when nothing is cached yet. A list that already shows stored
		// gifts updates without it.
		if (receiveGifts.size() == 0) {
			dialogdialog.show();
			// The custom layout is set after show(), because the progress dialog installs its own
			// layout when it is first shown.
			dialogdialog.setContentView(dialogView);
		}
		String lastReceiveGiftDate = ConfigFileUtils.getConfigInfo(
				getActivity(), app.getUser_2().getUserid(),
				"lastReceiveGiftDate");
		// When this user has no stored last date, the fixed value "1900-01-01" is sent instead.
		if (JudgeConstancUtils.isEmpty(lastReceiveGiftDate)) {
			lastReceiveGiftDate = "1900-01-01";
		}
		// The result comes back through parserCompleteSuccess or parserCompleteFail on this
		// fragment.
		GiftManager.loadReceiveGiftList(app, lastReceiveGiftDate, page, this);
	}

	/**
	 * 发送的礼物列表
	 * 
	 * @param page
	 */
	private void loadSendInternetData(int page) {
		if (receiveGifts.size() == 0) {
			dialogdialog.show();
			dialogdialog.setContentView(dialogView);
		}
		String lastReceiveGiftDate = ConfigFileUtils.getConfigInfo(
				getActivity(), app.getUser_2().getUserid(),
				"lastSendGiftDate");
		if (JudgeConstancUtils.isEmpty(lastReceiveGiftDate)) {
			lastReceiveGiftDate = "1900-01-01";
		}
		GiftManager.loadSendGiftList(app, lastReceiveGiftDate, page, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parserCompleteSuccess(Object object) {
		dialogdialog.dismiss();
		List<ReceiveGift> tempData = (List<ReceiveGift>) object;
		for (int i = 0; i < tempData.size(); i++) {
			ReceiveGift receiveGift = tempData.get(i);
			// Matching uses ReceiveGift.equals. A gift already in the list is replaced in place by
			// the fresh copy, and any other gift is appended, so reloading a page does not
			// duplicate rows.
			if (receiveGifts.contains(receiveGift)) {
				int index = receiveGifts.indexOf(receiveGift);
				receiveGifts.set(index, receiveGift);
			} else {
				receiveGifts.add(receiveGift);
			}
		}
		// The list is sorted again because appended gifts land at the end regardless of their
		// time.
		Collections.sort(receiveGifts, new ReceiveGiftTimeComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// Only closes the spinner. The list keeps whatever was cached or loaded before.
		dialogdialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are one ahead of the list index: position 1 opens receiveGifts[0].
		ReceiveGift receiveGift = receiveGifts.get(position - 1);
		Intent intent = new Intent(getActivity(), AckGiftActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("receiveGift", receiveGift);
		intent.putExtras(bundle);
		// The ack screen gets showLayoutTag true only for received gifts.
		if (type.equals("0")) {
			intent.putExtra("showLayoutTag", true);
		} else {
			intent.putExtra("showLayoutTag", false);
		}
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		PullToRefreshBase.State previousState = lastPullState;
		lastPullState = state;
		// A pull counts as finished when the state returns to RESET right after
		// RELEASE_TO_REFRESH. For example, PULL_TO_REFRESH, then RELEASE_TO_REFRESH, then RESET
		// triggers one load. PULL_TO_REFRESH, then RESET (let go too early) triggers none.
		if (state.equals(PullToRefreshBase.State.RESET)
				&& PullToRefreshBase.State.RELEASE_TO_REFRESH.equals(previousState)) {
			// Pulling from the end advances the page, going from 1 to 2 on the first such pull.
			// Pulling from the start re-requests the current pageIndex.
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				pageIndex++;
				if (type.equals("0")) {
					loadInternetData(pageIndex);
				} else {
					loadSendInternetData(pageIndex);
				}
			} else {
				if (type.equals("0")) {
					loadInternetData(pageIndex);
				} else {
					loadSendInternetData(pageIndex);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (type.equals("1")) {
			getActivity().unregisterReceiver(myReceiver);
		}
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		// The field is created with the fragment, so it exists before onActivityCreated registers
		// it.
		@Override
		public void onReceive(Context context, Intent intent) {
			ZBLog.e(TAG, "接收到" + intent.getAction() + "广播");
			// Any broadcast delivered here reloads page 1 of sent gifts and leaves pageIndex
			// unchanged.
			loadSendInternetData(1);
		}

	};
}
