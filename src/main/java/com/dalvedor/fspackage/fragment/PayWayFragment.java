/*
 * Lists the available payment options, built locally rather than loaded, and opens DouBiActivity
 * when one is tapped. The list is filled in initPayWag before the adapter is created, so the
 * adapter starts with the full list.
 */
package com.dalvedor.fspackage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvedor.chat.fragment.ChatBaseFragment;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.DouBiActivity;
import com.dalvedor.fspackage.adapter.PayWayListAdapter;
import com.dalvedor.fspackage.entity.PayWay;

import java.util.ArrayList;
import java.util.List;

public class PayWayFragment extends ChatBaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	
	private ListView paylist;
	private PayWayListAdapter adapter;
	private List<PayWay> payWays;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pay, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		paylist = (ListView) rootView.findViewById(R.id.pay_list);
		
		payWays = new ArrayList<PayWay>();
		initPayWag();
		adapter = new PayWayListAdapter(getActivity(), payWays);
		paylist.setAdapter(adapter);
		paylist.setOnItemClickListener(this);
	}
	
	private void initPayWag(){
		// The only option; each entry gives its icon and two display texts.
		payWays.add(new PayWay(R.drawable.alipay_img, "通过支付宝购买", "通过支付宝购买豆币"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is not read, so every row opens the same screen with type 1 and
		// classid "9999".
		Intent intent = new Intent(getActivity(), DouBiActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("classid", "9999");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}
}
