/*
 * Shows system messages from a list of ChatEntity objects as rows with a title, a time and the
 * message text. The message's nickname serves as the row title. Rows are recycled through a
 * ViewHolder, and all three fields are rewritten on each bind, so no text from a previous row
 * stays behind.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.DateUtils;

import java.util.List;

public class SysMsgListAdapter extends BaseAdapter {
	
	private List<ChatEntity> data;
	
	private Context context;
	
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	public SysMsgListAdapter(Context context,List<ChatEntity> data){
		this.context = context;
		this.data=data;
		
	}

	@Override
	public Object getItem(int location) {
		return data.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sys_msg_list_item, parent, false);
			holer = new ViewHoler();
			holer.content_text = (TextView) convertView.findViewById(R.id.content_text);
			holer.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holer.title_text = (TextView) convertView.findViewById(R.id.title_text);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		ChatEntity tempEntity = data.get(position);
		holer.title_text.setText(tempEntity.getNickname());
		
		// The entity's date is first turned into a string by DateUtils.longTimeToString, and that
		// string is then passed to DateUtils.formatDate for display.
		holer.time_text.setText(DateUtils.formatDate(DateUtils.longTimeToString(tempEntity.getDate())));
		holer.content_text.setText(tempEntity.getMessage());
		return convertView;
	}
	
	static class ViewHoler{
		
		TextView title_text;
		TextView time_text;
		TextView content_text;
	}

}
