/*
 * Shows the user's wages month by month: a header popup lists recent months and the list shows the
 * selected month's detail rows. onCreate clears a badge entry in DBManager and requests the month
 * list. MonthDateResponse sorts the months, fills the popup with at most four months plus "更多",
 * and loads the newest month's details. Details come from WagePersistence when stored, otherwise
 * from the network via DetailDateResponse. Choosing "更多" switches the list to show every month,
 * and a tap on one switches back to details, a mode tracked by listClicFlag.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.MoreListAdapter;
import com.dalvedor.fspackage.adapter.PopupListAdapter;
import com.dalvedor.fspackage.adapter.WageDetailListAdapter;
import com.dalvedor.fspackage.api.manager.MinorModuleManager;
import com.dalvedor.fspackage.customui.PopupListViewOnItemOnClicked;
import com.dalvedor.fspackage.customui.PopupListWindow;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.dbmanager.WagePersistence;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.WageComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WageActivity extends BaseSunshineActivity implements
		AdapterView.OnItemClickListener, PopupListViewOnItemOnClicked {

	private static final String TAG = "WageActivity";

	private ListView listview;

	private TextView emptyText;

	private TextView mothwagetext;

	private ImageButton wage_spi;

	private LinearLayout loadwage;

	private List<String> spidata;

	private List<Map<String, String>> montData;

	private List<Map<String, String>> detailData;

	private PopupListAdapter filterAdapter;

	private WageDetailListAdapter detailadapter;

	private MoreListAdapter moreadapter;

	private String momthid;

	private Boolean listClicFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.fragment_wage);
		// 清零工资标记
		DBManager.getInstance(this).updateBadgeCount(
				app.getUser_2().getUserid(), "40001010@127.0.0.1");
		wage_spi = (ImageButton) findViewById(R.id.wage_spi);
		loadwage = (LinearLayout) findViewById(R.id.loadwage);
		listview = (ListView) findViewById(R.id.detailswage_listview);
		listview.setEmptyView(findViewById(android.R.id.empty));
		emptyText = (TextView) findViewById(R.id.wageEmptyText);
		// Without a network connection the popup trigger is hidden and the empty view shows the
		// no-network text.
		if (NetworkUtils.isNetworkAvailable(WageActivity.this)) {
			emptyText.setText(R.string.not_wage_alert);
		} else {
			emptyText.setText(R.string.not_network_alert);
			loadwage.setVisibility(android.view.View.GONE);
		}

		mothwagetext = (TextView) findViewById(R.id.mothwagetext);

		montData = new ArrayList<Map<String, String>>();
		detailData = new ArrayList<Map<String, String>>();
		spidata = new ArrayList<String>();
		detailadapter = new WageDetailListAdapter(this, detailData);
		listview.setAdapter(detailadapter);

		filterAdapter = new PopupListAdapter(this, spidata);
		loadwage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupListWindow.ShowWindow(WageActivity.this, v, filterAdapter,
						WageActivity.this);
			}
		});
		loadMonthData();
	}

	private void initActionBar() {
		navTitleText.setText("工资查询");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WageActivity.this.finish();
				WageActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}

	public void loadMonthData() {
		MinorModuleManager.loadWageMonth(app, new MonthDateResponse());
	}

	public void loadDetailData(String id) {
		detailData.clear();
		// momthid must be set before DetailDateResponse is created below, because that object
		// captures the current value when it is built.
		momthid = id;
		// Stored details are used when present. Only when none are stored is the network asked,
		// and that reply replaces the list if this month is still the one selected.
		detailData.addAll(WagePersistence.selectWageDetalis(this, app.getUser_2().getUserid(), id));
		if (detailData.size() == 0) {
			// Notifying before the request clears the previous month's rows from the screen while
			// the reply is pending.
			detailadapter.notifyDataSetChanged();

			MinorModuleManager.loadWageDetalisOnlyMonth(app, id,
					new DetailDateResponse());
		} else {
			detailadapter.notifyDataSetChanged();
		}
	}

	public void loadSpiData() {
		spidata.clear();
		// With six months the popup shows the first four plus "更多", five entries in all. With
		// three months it shows those three and no "更多".
		if (montData.size() > 4) {
			for (int i = 0; i < 4; i++) {
				spidata.add(montData.get(i).get("content"));
			}
			spidata.add("更多");
		} else {
			for (int i = 0; i < montData.size(); i++) {
				spidata.add(montData.get(i).get("content"));
			}
		}
		filterAdapter.notifyDataSetChanged();
		if (spidata.size() == 0) {
			loadwage.setVisibility(android.view.View.GONE);
			mothwagetext.setText("当前没有工资数据");
		} else {
			// Selects the first entry, which is the first month after WageComparator sorting.
			mothwagetext.setText(spidata.get(0));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The listener is attached only when "更多" is chosen. The flag then accepts one tap on a
		// month row, and after that taps on detail rows are ignored until "更多" is chosen again.
		if (listClicFlag) {

			// The list is showing moreadapter over montData, so the position indexes montData
			// directly.
			loadDetailData(montData.get(position).get("id"));
			loadSpiData();
			// This must come after loadSpiData, which resets the header to the first month.
			mothwagetext.setText(montData.get(position).get("content"));
			listview.setAdapter(detailadapter);
			wage_spi.setVisibility(View.VISIBLE);
			loadwage.setEnabled(true);

			listClicFlag = !listClicFlag;

		}
	}

	@Override
	public void popupListItemOnSelected(int position) {

		// Popup entries 0 to 3 come from montData entries 0 to 3 in the same order, so the same
		// position indexes montData. "更多" sits at index 4 and is handled separately.
		if (spidata.get(position).equals("更多")) {

			mothwagetext.setText("更多工资");

			loadwage.setEnabled(false);

			moreadapter = new MoreListAdapter(this, montData);
			listview.setAdapter(moreadapter);

			listClicFlag = true;
			listview.setOnItemClickListener(this);
			wage_spi.setVisibility(android.view.View.INVISIBLE);
		} else {

			loadDetailData(montData.get(position).get("id"));
			mothwagetext.setText(spidata.get(position));
		}
	}

	public class MonthDateResponse implements DataParserComplete {

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			// A successful reply replaces any no-network text set in onCreate.
			emptyText.setText(R.string.not_wage_alert);
			List<Map<String, String>> tempMonth = (List<Map<String, String>>) object;
			montData.addAll(tempMonth);
			if (montData.size() > 0) {
				// Sorting happens before the popup and the first details load, so both follow
				// WageComparator order.
				Collections.sort(montData, new WageComparator());
				loadSpiData();
				loadDetailData(montData.get(0).get("id"));
			}
		}

		@Override
		public void parserCompleteFail(int status) {
		}
	}

	public class DetailDateResponse implements DataParserComplete {
		/**
		 * Holds the month that was selected when the request was made. If the user picks month B
		 * before the reply for month A arrives, momthid becomes B and the reply for A is dropped.
		 */
		private final String requestMonthId = momthid;

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			if (requestMonthId == null || !requestMonthId.equals(momthid)) {
				return;
			}
			List<Map<String, String>> detalisData = (List<Map<String, String>>) object;
			detailData.clear();
			detailData.addAll(detalisData);
			detailadapter.notifyDataSetChanged();
		}

		@Override
		public void parserCompleteFail(int status) {
		}
	}

}
