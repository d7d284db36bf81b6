/*
 * Pages through the user's letters to the principal, loading them from the server into one shared
 * list. loadDataFromServer passes emails to SchoolNewsManager.loadMailList, and the callbacks here
 * only update the empty-view text and redraw. pageIndex holds the last page requested: a pull from
 * the bottom asks for the next page, a pull from the top asks for page 1, and a failure steps
 * pageIndex back. A broadcast after a letter is sent clears the list and reloads page 1. The
 * receiver is registered in onActivityCreated and unregistered in onDestroyView.
 */
package com.dalvedor.fspackage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.EmailDetailActivity;
import com.dalvedor.fspackage.adapter.EmailAdapter;
import com.dalvedor.fspackage.api.manager.SchoolNewsManager;
import com.dalvedor.fspackage.entity.Email;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 校长信箱栏目
 * The School tab's "校长信箱" column (SchoolPagerAdapter): the letters the user has written to the
 * principal (SchoolNewsManager.loadMailList), each marked replied or not. A tap opens the letter and
 * its reply (EmailDetailActivity); a letter sent from SendPersidentMailActivity
 * (PRESIDENTMAILBROADCAST) reloads the list from the first page.
 */
public class PresidentMailFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnPullEventListener<ListView>, DataParserComplete {
	private static final String TAG = "PresidentMailFragment";

	private View rootView;
	private PullToRefreshListView mailListView;
	private TextView emptyText;
	private List<Email> emails;
	private EmailAdapter adapter;
	/**
	 * The last page requested, starting at 1. It is incremented before a bottom pull and
	 * decremented on failure so a retry asks for the same page; for example, at page 2 a failed
	 * pull for page 3 sets it back to 2.
	 */
	private int pageIndex;
	/**
	 * Stops one gesture from firing several loads: it is set on the first PULL_TO_REFRESH state
	 * and cleared when the list returns to RESET.
	 */
	private boolean pullLoadFired;

	private BroadcastReceiver mailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalvedor.jspackage.PRESIDENTMAILBROADCAST")) {
				ZBLog.e(TAG, "接收到发送信件成功的广播");
				// the new letter heads the server's first page: start the list again from it
				pageIndex = 1;
				emails.clear();
				adapter.notifyDataSetChanged();
				loadDataFromServer("1");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_president_mailbox, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RegisterBroadCastUtils.registerMyReceiver(getActivity(), "com.dalvedor.jspackage.PRESIDENTMAILBROADCAST",
				mailReceiver);
		pageIndex = 1;
		emails = new ArrayList<Email>();
		mailListView = (PullToRefreshListView) rootView.findViewById(R.id.presidentMailList);
		mailListView.setShowIndicator(false);
		mailListView.setEmptyView(rootView.findViewById(android.R.id.empty));
		emptyText = (TextView) rootView.findViewById(R.id.presidentMailEmptyText);
		emptyText.setText(R.string.loading_alert);
		adapter = new EmailAdapter(getActivity(), emails);
		mailListView.setAdapter(adapter);
		mailListView.setOnItemClickListener(this);
		mailListView.setOnPullEventListener(this);
		// The first page is requested only after the list, adapter and listeners are in place, so
		// the callbacks find the views ready.
		loadDataFromServer("1");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onActivityCreated, so a recreated view registers the
		// receiver again.
		getActivity().unregisterReceiver(mailReceiver);
	}

	private void loadDataFromServer(String page) {
		SchoolNewsManager.loadMailList(app, page, emails, this);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.RESET)) {
			pullLoadFired = false;
		}
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {// 上拉
				pageIndex++;
				loadDataFromServer("" + pageIndex);
			} else {// 下拉
				// A top pull asks for page 1 but leaves pageIndex and the current rows as they
				// are.
				loadDataFromServer("1");
			}
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		// Only the empty view's text changes here; while the list has rows, the empty view is not
		// shown.
		if (emails.size() == 0) {
			emptyText.setText("还没有写过信");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void parserCompleteFail(int status) {
		// Keeps the index at 1 or above; a failed first load stays at page 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
		if (emails.size() == 0) {
			emptyText.setText("加载失败");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts a header row first, hence position - 1.
		Email email = emails.get(position - 1);
		Intent intent = new Intent(getActivity(), EmailDetailActivity.class);
		intent.putExtra("emailid", email.getId());
		intent.putExtra("title", email.getTitle());
		intent.putExtra("content", email.getContent());
		intent.putExtra("time", email.getTime());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
