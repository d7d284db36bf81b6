/*
 * Binds a list of PayRecord entries to list view rows, each row showing the record's date and
 * description. getView inflates a row only when no recycled view is given. It caches the two text
 * views in a holder stored as the row's tag, so later binds skip the lookups and only set text.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.PayRecord;

import java.util.List;

public class PayRecordListAdapter extends BaseAdapter {
	private Context context;
	private List<PayRecord> payRecords;

	public PayRecordListAdapter(Context context, List<PayRecord> mPayRecords) {

		this.context = context;
		// The caller's list is kept by reference, so changes the owner makes appear after
		// notifyDataSetChanged is called.
		this.payRecords = mPayRecords;
	}

	@Override
	public int getCount() {
		return payRecords.size();
	}

	@Override
	public Object getItem(int location) {
		return payRecords.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id refers to a different record whenever the backing
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row take layout params from the
			// parent without adding it yet.
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_record_list_item, parent, false);
			holer = new ViewHoler();
			holer.date_text = (TextView) convertView.findViewById(R.id.date_text);
			holer.recommend_text = (TextView) convertView.findViewById(R.id.recommend_text);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		PayRecord payRecord = payRecords.get(position);

		holer.date_text.setText(payRecord.getDate());
		holer.recommend_text.setText(payRecord.getDescription());

		return convertView;
	}

	static class ViewHoler {
		TextView date_text;
		TextView recommend_text;
	}
}
