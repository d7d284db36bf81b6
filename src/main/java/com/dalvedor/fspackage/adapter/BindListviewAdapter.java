/*
 * Lists BindUser entries in the shared app_setting_list_item layout with its icon hidden. A
 * one-entry list is drawn as a single standalone item showing only the username. Longer lists use
 * top, middle and bottom backgrounds, and add "(loginName)" to every row except the last. They
 * also show a warning image on rows whose login flag is not 1. Rows are recycled through a holder
 * in the tag.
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
import com.dalvedor.fspackage.entity.BindUser;

import java.util.List;

public class BindListviewAdapter extends BaseAdapter {

	private Context context;
    private List<BindUser> data;

	public BindListviewAdapter(Context context, List<BindUser> data) {
		this.context = context;
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
		if (view == null) {
			viewHolder = new ViewHolder();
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
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The icon is hidden on every call because a recycled view may not have passed through
		// here.
		viewHolder.besicimg.setVisibility(View.GONE);

        // The single-entry case always reads index 0 and leaves arrowImage as the layout or the
        // recycled view left it.
        if(data.size()==1){
            viewHolder.bgLayout
                    .setBackgroundResource(R.drawable.bind_list_item_select);
            viewHolder.titleText.setText(data.get(0).getUsername());
        }else{
            // A login flag of 1 hides the arrow but keeps its space; any other value replaces it
            // with chat_warning and shows it.
            if(data.get(i).getIslogin()==1){
                viewHolder.arrowImage.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.arrowImage.setImageResource(R.drawable.chat_warning);
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
            }
            if(i==0){
                viewHolder.bgLayout
                        .setBackgroundResource(R.drawable.list_item_top_selector);
                viewHolder.titleText.setText(data.get(i).getUsername()+"("+data.get(i).getLoginName()+")");
            }else if(i==data.size()-1){
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.bgLayout
                        .setBackgroundResource(R.drawable.list_item_bottom_selector);
                viewHolder.titleText.setText(data.get(i).getUsername());
            }else{
                viewHolder.bgLayout
                        .setBackgroundResource(R.drawable.list_item_middle_selector);
                viewHolder.titleText.setText(data.get(i).getUsername()+"("+data.get(i).getLoginName()+")");
            }
        }
		
		return view;
	}


	static class ViewHolder {
		TextView titleText;
		ImageView besicimg, arrowImage;
		SlideSwitch aSwitch;
		RelativeLayout bgLayout;
	}
}
