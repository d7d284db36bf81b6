/*
 * Fills a popup menu from maps keyed "name", "login" and "count". Entries whose "login" is "1" (in
 * any case) hide the login tag and show the count badge unless the count is "0". All other entries
 * show the login tag and remove the badge. Views are recycled through a holder in the tag.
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

import java.util.List;
import java.util.Map;

public class BindUserPopupMeunAdapter extends BaseAdapter{
	private Context context;
	
	private List<Map<String, String>> items;
	
	public BindUserPopupMeunAdapter(Context context, List<Map<String, String>> meunItems) {
		this.context = context;
		this.items = meunItems;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.bind_user_popup_meun_item, parent, false);
			holer=new ViewHoler();
			holer.meunText=(TextView)convertView.findViewById(R.id.popupMeunText);
            holer.flagcount=(TextView)convertView.findViewById(R.id.flagcount);
            holer.logintag=(ImageView)convertView.findViewById(R.id.logintag);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		holer.meunText.setText(items.get(position).get("name"));
        // Every map needs a "login" value, and logged-in entries also need "count"; a missing key
        // yields null, and the string call on it throws.
        if(items.get(position).get("login").equalsIgnoreCase("1")){
            holer.logintag.setVisibility(View.GONE);
            String count=items.get(position).get("count");
            if(count.equals("0")){
                // Only the exact string "0" hides the badge, and INVISIBLE keeps its space; any
                // other text, such as "" or "00", is shown as given.
                holer.flagcount.setVisibility(View.INVISIBLE);
            }else{
                holer.flagcount.setVisibility(View.VISIBLE);
                holer.flagcount.setText(count);
            }
        }else{
            holer.logintag.setVisibility(View.VISIBLE);
            // GONE removes the badge from the layout entirely, unlike the INVISIBLE used for a
            // zero count.
            holer.flagcount.setVisibility(View.GONE);
        }
		
		
		return convertView;
	}
	
	static class ViewHoler{
		TextView meunText,flagcount;
        ImageView logintag;
	}
	
}
