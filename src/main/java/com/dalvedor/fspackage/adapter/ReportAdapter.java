/*
 * Shows each Report as a report_list_item row with its name and a green or white checkbox image
 * picked from isCheck. The adapter only reads the check flag and never changes it. Whatever marks
 * a report as chosen must set the flags on the Report objects and then refresh the list.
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
import com.dalvedor.fspackage.entity.Report;

import java.util.List;

/**
 * Report categories, each with a check mark that shows whether it is the chosen one.
 */
public class ReportAdapter extends BaseAdapter {
	private Context context;
	private List<Report> reports;

	public ReportAdapter(Context context, List<Report> reports) {
		this.context = context;
		this.reports = reports;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.reportNameText);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.reportCheckImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Report report = reports.get(position);
		holder.nameText.setText(report.getName());
		// The image is set on every bind, not only on inflate, because a recycled row would
		// otherwise keep the previous report's mark.
		holder.checkImage.setImageResource(report.isCheck() ? R.drawable.checkbox_status_green
				: R.drawable.checkbox_status_white);
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		ImageView checkImage;
	}
}
