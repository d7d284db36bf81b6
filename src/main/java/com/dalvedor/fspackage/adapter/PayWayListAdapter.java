/*
 * Supplies rows for a list of PayWay entries, each row showing an icon plus a title and summary.
 * Rows are recycled: the first inflation caches the three child views in a holder tagged on the
 * row. Every bind overwrites all three views, so no content from a recycled row leaks through.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.PayWay;

import java.util.List;

public class PayWayListAdapter extends BaseAdapter {
	private Context context;
	private List<PayWay> payWays;

	public PayWayListAdapter(Context context, List<PayWay> mPayWays) {

		this.context = context;
		this.payWays = mPayWays;
	}

	@Override
	public int getCount() {
		return payWays.size();
	}

	@Override
	public Object getItem(int location) {
		return payWays.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are tied to list order, not to the PayWay itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_wag_list_item, parent, false);
			holer = new ViewHoler();
			holer.icon = (ImageView) convertView.findViewById(R.id.icon);
			holer.title = (TextView) convertView.findViewById(R.id.title);
			holer.summary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		PayWay mPayWay = payWays.get(position);
		// getImgIcon is used as a drawable resource id, not as a URL or a bitmap.
		holer.icon.setImageResource(mPayWay.getImgIcon());

		holer.title.setText(mPayWay.getTitle());
		holer.summary.setText(mPayWay.getSummary());

		return convertView;
	}

	static class ViewHoler {
		ImageView icon;
		TextView title;
		TextView summary;
	}
}
