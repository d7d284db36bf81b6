/*
 * Shows one string per row in the app_setting_list_item layout, with the icon hidden and every row
 * given the same bind_list_item_select background. getView inflates a new row on every call and
 * ignores the view passed in. The holder fields are used only within that call and are never
 * stored in the tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.SlideSwitch;

import java.util.List;

public class BindLoginPhoneListviewAdapter extends BaseAdapter {

	private Context context;
    /**
     * The strings shown, indexed directly by position; getItem returns the String itself.
     */
    private List<String> date;

	public BindLoginPhoneListviewAdapter(Context context, List<String> date) {
		this.context = context;
		this.date=date;
	}

	@Override
	public int getCount() {
		return date.size();
	}

	@Override
	public Object getItem(int i) {
		return date.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
		viewHolder = new ViewHolder();
		// The incoming view is replaced, so each call costs one inflation and five view lookups.
		view = LayoutInflater.from(context).inflate(
					R.layout.app_setting_list_item, viewGroup, false);
		viewHolder.besicimg = (ImageView) view
					.findViewById(R.id.besic_set_img);
		viewHolder.titleText = (TextView) view
					.findViewById(R.id.tv_list_item);
		viewHolder.arrowImage = (ImageView) view
					.findViewById(R.id.iv_list_item);
		viewHolder.aSwitch = (SlideSwitch) view.findViewById(R.id.aSwitch);
		viewHolder.bgLayout = (RelativeLayout) view
					.findViewById(R.id.bgLayout);
		viewHolder.besicimg.setVisibility(View.GONE);
        viewHolder.bgLayout
                    .setBackgroundResource(R.drawable.bind_list_item_select);
        viewHolder.titleText.setText(date.get(i));
		
		return view;
	}


	static class ViewHolder {
		TextView titleText;
		ImageView besicimg, arrowImage;
		SlideSwitch aSwitch;
		RelativeLayout bgLayout;
	}
}
