/*
 * Shows one user's shares, identified by the "user" and "name" intent extras, in a pull-to-refresh
 * list under a header with their avatar, share count and flower and gift buttons. Cached shares
 * from SharePersistence are shown first, then page 1 is requested from ShareManager. Each success
 * merges entries by equality and re-sorts with ShareTimeComparator. Pulls and a
 * SHARE_LIST_DATA_CHANGE broadcast trigger further loads. pageIndex, requestedPage and
 * pullLoadFired coordinate paging between onPullEvent, loadInternetData and parserCompleteFail.
 * The adapter calls back into suportShare and replyShare for likes and replies.
 */
package com.dalvedor.fspackage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.chat.activity.ChatWindowActivity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.UserShareListAdatper;
import com.dalvedor.fspackage.api.manager.ShareManager;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.dbmanager.SharePersistence;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.entity.ShareEntity;
import com.dalvedor.fspackage.entity.Support;
import com.dalvedor.fspackage.listener.SocialShareListener;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.RegisterBroadCastUtils;
import com.dalvedor.fspackage.utils.ShareTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 类<code>UserShareActivity</code>实现的功能：用户分享列表页面
 * 
 */
public class UserShareActivity extends BaseSunshineActivity implements OnClickListener, OnItemClickListener, OnPullEventListener<ListView>,
		SocialShareListener, DataParserComplete {

	private PullToRefreshListView shareListView;
	private List<ShareEntity> shareEntities;
	private UserShareListAdatper adatper;
	/**
	 * Highest page requested by pulling from the end; it starts at 1 in loadUserShareData.
	 */
	private int pageIndex;
	private long lastClick;
	/**
	 * Set once a load has fired for the current pull gesture, and cleared when the pull state
	 * returns to RESET.
	 */
	private boolean pullLoadFired;
	/**
	 * Page of the most recent request, compared against pageIndex on failure to decide whether to
	 * step back.
	 */
	private int requestedPage;
	private TextView total_text;
	private String user, name;
	private TextView flower_bto, gift_bto;
	private CircleImageView head_img;

	/**
	 * Any SHARE_LIST_DATA_CHANGE broadcast refetches page 1; the results merge into the existing
	 * list rather than replacing it.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadInternetData(1);
		}
	};

	private View listHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_share);
		user = getIntent().getStringExtra("user");
		name = getIntent().getStringExtra("name");
		initActionBar();

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		RegisterBroadCastUtils.registerMyReceiver(this, "com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE", myReceiver);

		listHeadView = LayoutInflater.from(UserShareActivity.this).inflate(R.layout.user_share_head, null, false);

		shareListView = (PullToRefreshListView) findViewById(R.id.shareListView);
		total_text = (TextView) listHeadView.findViewById(R.id.total_text);
		flower_bto = (TextView) listHeadView.findViewById(R.id.flower_bto);
		gift_bto = (TextView) listHeadView.findViewById(R.id.gift_bto);
		head_img = (CircleImageView) listHeadView.findViewById(R.id.head_img);
		imageLoader.displayImage(ImageUrlUtils.getNewUrl(this, user), head_img, options);

		shareListView.setShowIndicator(false);

		shareEntities = new ArrayList<ShareEntity>();
		// The header view is added to the inner ListView before the adapter is set, which shifts
		// item positions seen in onItemClick.
		shareListView.getRefreshableView().addHeaderView(listHeadView);
		// This activity is passed as the adapter's listener, which is how suportShare and
		// replyShare get invoked.
		adatper = new UserShareListAdatper(app, this, shareEntities, this);
		shareListView.setAdapter(adatper);
		shareListView.setOnItemClickListener(this);
		shareListView.setOnPullEventListener(this);

		loadUserShareData();

		flower_bto.setOnClickListener(this);
		gift_bto.setOnClickListener(this);

	}

	private void initTotalText() {
		// Share count is read from config under the current user's id with key user + "total". It
		// is refreshed after each successful load.
		String total = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), user + "total");
		total_text.setText("分享数(" + total + ")");
	}

	/** Action Bar 初始化及点击事件配置 */
	private void initActionBar() {
		navTitleText.setText(name);
		navLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	/** 加载分享列表数据 */
	private void loadUserShareData() {
		pageIndex = 1;
		// Cached rows are shown immediately and sorted, then the network load for page 1 merges
		// fresh entries on top.
		shareEntities.addAll(SharePersistence.selectAllUserShare(this, app.getUser_2().getUserid(), user));
		Collections.sort(shareEntities, new ShareTimeComparator());
		adatper.notifyDataSetChanged();
		loadInternetData(pageIndex);

	}

	/** 联网更新分享列表最新数据 */
	private void loadInternetData(int page) {

		// The last-share date is stored per viewed user under the signed-in user's config. If it
		// is empty, "1900-01-01" is sent instead.
		String lastShareDate = ConfigFileUtils.getConfigInfo(this, app.getUser_2().getUserid(), user + "userShareLastDate");
		if (JudgeConstancUtils.isEmpty(lastShareDate)) {
			lastShareDate = "1900-01-01";
		}

		requestedPage = page;
		ShareManager.loadUserShareList(app, user, lastShareDate, page, this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 分享点击需要减去头部
		if (System.currentTimeMillis() - lastClick > 1000 && shareEntities.size() != 0 && position >= 2) {
			lastClick = System.currentTimeMillis();
			Intent intent = new Intent(this, ShareDetalisActivity.class);
			Bundle bd = new Bundle();
			bd.putParcelable("shareEntity", shareEntities.get(position - 2));
			intent.putExtras(bd);
			intent.putExtra("reply", false);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		List<ShareEntity> tempData = (List<ShareEntity>) object;
		// Entries equal to one already in the list replace it in place; others are appended, so
		// repeated loads of the same page do not duplicate rows.
		for (int i = 0; i < tempData.size(); i++) {
			ShareEntity entity = tempData.get(i);
			if (!shareEntities.contains(entity)) {
				shareEntities.add(entity);
			} else {
				int index = shareEntities.indexOf(entity);
				shareEntities.set(index, entity);
			}
		}

		// Re-sorted after every merge, so list order depends only on ShareTimeComparator, not on
		// arrival order.
		Collections.sort(shareEntities, new ShareTimeComparator());
		adatper.notifyDataSetChanged();
		initTotalText();

	}

	@Override
	public void parserCompleteFail(int code) {
		// Steps back only when the failed request was for the current page above 1. For example,
		// with pageIndex 3, a failed page-3 load sets it to 2, while a failed page-1 refresh
		// leaves it at 3.
		if (requestedPage == pageIndex && pageIndex > 1) {
			pageIndex--;
		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
		// Loads fire once per gesture, when the pull state is first entered, not on release. Each
		// pull from the end advances pageIndex by one, and a failed load steps it back. A pull from
		// the start fetches page 1 without resetting pageIndex.
		if (state.equals(State.RESET)) {
			pullLoadFired = false;
		}
		if (state.equals(State.PULL_TO_REFRESH) && !pullLoadFired) {
			pullLoadFired = true;
			if (direction.equals(Mode.PULL_FROM_END)) {
				pageIndex++;
				loadInternetData(pageIndex);
			} else {
				loadInternetData(1);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	public void suportShare(ShareEntity shareEntity) {

		support(shareEntity);

	}

	public void support(final ShareEntity shareEntity) {

		// A like is sent only when no local Support record exists for this signed-in user and
		// share; otherwise the user is told they already liked it.
		Support support = SupportPersistence.judgeExist(this, app.getUser_2().getUserid(), shareEntity.getId());

		if (support == null) {
			ShareManager.shareSupport(app, shareEntity.getId(), new DataParserComplete() {

				@Override
				public void parserCompleteSuccess(Object object) {

					// On server success the count is incremented in memory. It is then recorded in
					// both the support and share tables, so the local check above blocks a second
					// like. A failed request changes nothing.
					shareEntity.setSupportCount(shareEntity.getSupportCount() + 1);
					SupportPersistence.insertSupport(UserShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId(),
							new Support(shareEntity.getSupportCount() + "", ""));
					SharePersistence.updateOnlyShareSupport(UserShareActivity.this, app.getUser_2().getUserid(), shareEntity.getId(),
							shareEntity.getSupportCount());

					adatper.notifyDataSetChanged();
				}

				@Override
				public void parserCompleteFail(int code) {

				}
			});
		} else {
			AppMsgUtils.showInfo(this, "你已经点赞了!");
		}

	}

	@Override
	public void replyShare(ShareEntity shareEntity) {
		Intent intent = new Intent(this, ShareDetalisActivity.class);
		Bundle bd = new Bundle();
		bd.putParcelable("shareEntity", shareEntity);
		intent.putExtras(bd);
		intent.putExtra("reply", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.flower_bto:
			Intent intent = new Intent(this, ChatWindowActivity.class);
			intent.putExtra("User", user + "@127.0.0.1");
			intent.putExtra("chattype", String.valueOf(MsgEntity.MsgType.chat));
			intent.putExtra("Username", name);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			break;

		case R.id.gift_bto:

			// The gift screen receives the viewed user's id and name as the recipient through a
			// parcelable ReceiveGift.
			ReceiveGift receiveGift = new ReceiveGift();
			receiveGift.setPid(user);
			receiveGift.setPname(name);
			Intent giftIntent = new Intent(this, GiftActivity.class);
			Bundle bd = new Bundle();
			bd.putParcelable("receiveGift", receiveGift);
			giftIntent.putExtras(bd);
			startActivity(giftIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			break;
		default:
			break;
		}

	}
}
