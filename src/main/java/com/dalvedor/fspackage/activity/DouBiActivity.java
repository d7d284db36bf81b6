/*
 * Builds a fixed list of price rows for the requested type. A tap on a row turns its price, the
 * user's school code and id, and a key from KeyUtils into a payment address, which opens in a web
 * view. type and classid are read before initActionBar because the title depends on type, and the
 * list is filled before the adapter receives it.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.DouBiListAdapter;
import com.dalvedor.fspackage.api.manager.PayManager;
import com.dalvedor.fspackage.entity.DouBi;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：购买豆币 / 捐赠班级短信
 * Started with "type" 1 (buy 豆币, PayWayFragment, "classid" 9999) or 2 (donate class SMS,
 * LoveDonateActivity, the class id). Lists the amounts; the last row is only a note. Tapping an
 * amount opens the bank's payment page (PayManager.getPayPath) in CommonWebViewActivity.
 */
public class DouBiActivity extends BaseSunshineActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "DouBiActivity";
	private ListView doubiListView;
	private List<DouBi> douBis;
	/**
	 * 2 selects the donation rows and title; any other value, including the default 1, gives the
	 * 豆币 rows.
	 */
	private int type;
	private String classid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		classid = getIntent().getStringExtra("classid");
		initActionBar();
		setContentView(R.layout.activity_doubi_buy);
		douBis = new ArrayList<DouBi>();
		initDouBiData();
		doubiListView = (ListView) findViewById(R.id.doubiListView);
		doubiListView.setAdapter(new DouBiListAdapter(this, douBis, type));
		doubiListView.setOnItemClickListener(this);
	}

	private void initActionBar() {
		navTitleText.setText(type == 2 ? "爱心捐赠" : "购买豆币");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
	}

	/**
	 * Each type has three priced rows followed by a last row with price 0 that only explains the
	 * offer. onItemClick relies on the note being last.
	 */
	private void initDouBiData() {
		if (type == 2) {
			douBis.add(new DouBi(10, "捐赠100条班级短信"));
			douBis.add(new DouBi(20, "捐赠200条班级短信"));
			douBis.add(new DouBi(50, "捐赠500条班级短信"));
			douBis.add(new DouBi(0, "捐赠的短信充入该班级的短信账号"));
		} else {
			douBis.add(new DouBi(10, "100豆币"));
			douBis.add(new DouBi(30, "300豆币"));
			douBis.add(new DouBi(50, "500豆币"));
			douBis.add(new DouBi(0, "1元可购买10豆币"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 最后一项只是说明
		if (position == douBis.size() - 1) {
			return;
		}
		// Example: with type 1, position 1 is the 300豆币 row, so money is sent as "30".
		DouBi douBi = douBis.get(position);
		RequestParams params = new RequestParams();
		params.put("code", app.getUser_2().getSchoolCode());
		params.put("userid", app.getUser_2().getUserid());
		// Numbers go in as text: RequestParams 1.4.4 leaves any non-String value out of the query.
		params.put("syscode", "1");
		params.put("type", String.valueOf(type));
		params.put("classid", classid);
		params.put("money", String.valueOf(douBi.getPrice()));
		// The key is derived from the same user id that is sent as userid above.
		params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
		String url = PayManager.getPayPath(params);
		// The full payment address is logged before it is opened.
		ZBLog.e(TAG, url);
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
