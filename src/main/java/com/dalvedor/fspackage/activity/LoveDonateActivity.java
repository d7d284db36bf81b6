/*
 * Shows a pull-to-refresh list of payment records below a header with the class's remaining SMS
 * count, a hint line and a donate button. The class id and name come from the intent. The SMS
 * count reply fills the header text, and initText then colours parts of it whether that request
 * succeeds or fails. Record pages are requested through PayManager and merged by
 * parserCompleteSuccess, which keeps only records of service type 2 not already listed. Pulling
 * from the end asks for the next page, any other pull asks for page 1 again, and the button opens
 * DouBiActivity with type 2 and the class id.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.LoveDonateAdapter;
import com.dalvedor.fspackage.api.manager.PayManager;
import com.dalvedor.fspackage.entity.PayRecord;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoveDonateActivity extends BaseSunshineActivity implements
		View.OnClickListener, PullToRefreshBase.OnPullEventListener<ListView>,DataParserComplete {

	private PullToRefreshListView listView;
	private View headerView;
	private List<PayRecord> payRecords;
	/**
	 * Highest page loaded so far. It only advances when a next-page request succeeds.
	 */
	private int pageIndex;
	private LoveDonateAdapter adapter;
	private String className;
	private TextView sms_surplus;
	private TextView hint_text;
	private String cid;
	private Button donate_bto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_love_donate);
		cid = getIntent().getStringExtra("cid");
		className = getIntent().getStringExtra("cname");
		// Without a class the caller puts no "cname"; the texts then start with no class name.
		if (className == null) className = "";
		headerView = LayoutInflater.from(this).inflate(
				R.layout.donate_listview_header, null);
		listView = (PullToRefreshListView) findViewById(R.id.love_donate_list);
		// The header is added as not selectable, so tapping it does not act as a list item click.
		listView.getRefreshableView().addHeaderView(headerView,null,false);
		payRecords = new ArrayList<PayRecord>();
		sms_surplus = (TextView) headerView.findViewById(R.id.sms_surplus);
		hint_text = (TextView) headerView.findViewById(R.id.hint_text);
		// Shows a count of 0 until the SMS count reply replaces it.
		sms_surplus.setText(className + "剩余短信数量0条");
		pageIndex = 1;
		adapter = new LoveDonateAdapter(this, payRecords);
		listView.setAdapter(adapter);
		listView.setOnPullEventListener(this);
		loadPayRecordData(1);
		donate_bto = (Button) headerView.findViewById(R.id.donate_bto);
		donate_bto.setOnClickListener(this);
		initClassSMS();
	}

	// 获取班级短信信息
	private void initClassSMS() {
		PayManager.loadClassSMSCount(app, cid, new DataParserComplete() {
			
			@Override
			public void parserCompleteSuccess(Object object) {
				@SuppressWarnings("unchecked")
				HashMap<Integer, Integer> tempData = (HashMap<Integer, Integer>) object;
				// A status of 1 means the class SMS account is active; any other status shows the
				// stopped message instead of the count.
				int tempKey =  tempData.get("status");
				int smscount =  tempData.get("smscount");

				if (tempKey == 1) {
					sms_surplus.setText(className + "剩余短信数量" + smscount + "条");
				} else {
					sms_surplus.setText("该班级短信账号已经停止使用！");
				}
				// initText runs only after the count request ends, so it styles the final header
				// text. On failure the text stays at the count of 0.
				initText();
			}
			
			@Override
			public void parserCompleteFail(int status) {
				initText();
			}
		});
	}

	private void initText() {
		// 短信数量
		String smsStr = sms_surplus.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(smsStr);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.cyan_text_color));
		// Example: with className "A", the text "A剩余短信数量35条" has length 10. The span runs from
		// 1+6=7 to 9 and colours just "35", leaving out the trailing "条". The stopped-account
		// message does not match the prefix and stays plain.
		if (smsStr.startsWith(className + "剩余短信数量")) {
			style.setSpan(greenSpan, className.length() + 6, smsStr.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
		}
		sms_surplus.setText(style);
		// 提示信息
		String hintStr = hint_text.getText().toString();
		SpannableStringBuilder hintstyle = new SpannableStringBuilder(hintStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.red));
		// Colours the three characters that come just before the last two characters of the
		// layout's hint text, so that text needs at least 5 characters.
		hintstyle.setSpan(redSpan, hintStr.length() - 5, hintStr.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
		hint_text.setText(hintstyle);
	}

	private void initActionBar() {
		navTitleText.setText("捐赠");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				LoveDonateActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);

			}
		});
	}

	private void loadPayRecordData(int page) {
		PayManager.loadPayRecordList(app, page, this);
	}

	@Override
	public void parserCompleteSuccess(Object object) {
		@SuppressWarnings("unchecked")
		List<PayRecord> tempData = (List<PayRecord>) object;
		// Skips records already in the list (by PayRecord equality) and any record whose service
		// type is not 2, so reloading a page adds no duplicates.
		for (int i = 0; i < tempData.size(); i++) {
			PayRecord payRecord = tempData.get(i);
			if (payRecords.contains(payRecord)) {
			} else {
				if (payRecord.getServiceType() == 2) {
					payRecords.add(payRecord);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A failed page load leaves the list and pageIndex as they were.
	 */
	@Override
	public void parserCompleteFail(int status) {

	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
			if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
				final int nextPage = pageIndex + 1;
				PayManager.loadPayRecordList(app, nextPage, new DataParserComplete() {

					@Override
					public void parserCompleteSuccess(Object object) {
						// With Math.max, two overlapping pulls that both request page 2 still
						// leave pageIndex at 2 after both succeed.
						pageIndex = Math.max(pageIndex, nextPage);
						LoveDonateActivity.this.parserCompleteSuccess(object);
					}

					@Override
					public void parserCompleteFail(int status) {
						LoveDonateActivity.this.parserCompleteFail(status);
					}
				});
			} else {
				// A pull from the start reloads page 1, and the merge adds only records not
				// already shown; pageIndex is not reset.
				loadPayRecordData(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the donate button is given this listener, so any click opens the donation screen
		// for this class.
		Intent intent = new Intent(this, DouBiActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("classid", cid);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}
}
