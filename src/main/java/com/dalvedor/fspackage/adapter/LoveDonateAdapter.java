/*
 * Lists donation payment records, one date and description per row, and shows a single placeholder
 * row with a notice when there are no records.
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

/**
 * 爱心捐赠
 */
public class LoveDonateAdapter extends BaseAdapter {
    private Context context;
    private List<PayRecord> payRecords;

    public LoveDonateAdapter(Context context, List<PayRecord> payRecords) {
        this.context = context;
        this.payRecords = payRecords;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder appears: 0 records gives a count
        // of 1, and 3 records give 3.
        return payRecords.size() == 0 ? 1 : payRecords.size();
    }

    @Override
    public Object getItem(int location) {
        // The placeholder row's item is the string "empty", so callers must check the type before
        // casting to PayRecord.
        return payRecords.size() > 0 ? payRecords.get(location) : "empty";
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new view is inflated on every call, so a recycled placeholder is never reused as a
        // record row, or the other way round.
        if (payRecords.size() == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.empty_listivew_item, parent, false);
            TextView alertText = (TextView) view.findViewById(R.id.emptyAlertText);
            alertText.setText("您暂无捐赠记录");
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.love_donate_list_item, parent, false);
            ViewHoler holer = new ViewHoler();
            holer.date_text = (TextView) view.findViewById(R.id.date_text);
            holer.recommend_text = (TextView) view.findViewById(R.id.recommend_text);
            view.setTag(holer);
            // Reached only when records exist, so the position maps straight to a record.
            PayRecord record = payRecords.get(position);
            holer.date_text.setText(record.getDate());
            holer.recommend_text.setText(record.getDescription());
        }
        return view;
    }

    static class ViewHoler {
        TextView date_text;
        TextView recommend_text;
    }
}
