/*
 * Shows reply entries as list rows, filling name, content and date from each NoticReply and
 * reusing inflated rows through a holder kept in the view tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.NoticReply;

import java.util.List;

public class NoticReplyAdapter extends BaseAdapter{
	private List<NoticReply> replies;
	private Context context;
	private int selectItem = -1;
	public NoticReplyAdapter(Context context ,List<NoticReply> replies){
		this.context = context;
		this.replies = replies;
	}
	public int getSelectItem() {
		return selectItem;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int location) {
		return replies.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer ;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder from
		// their tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.notic_reply_list_item, parent, false);
			holer = new ViewHoler();
			holer.parentLayout = (LinearLayout)convertView.findViewById(R.id.parentLayout);
			holer.reply_name = (TextView)convertView.findViewById(R.id.reply_name);
			holer.reply_content = (TextView)convertView.findViewById(R.id.reply_content);
			holer.reply_time = (TextView)convertView.findViewById(R.id.reply_time);
			holer.reply_bto = (ImageView)convertView.findViewById(R.id.reply_bto);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		// All text is set on every bind, since a recycled row still holds the previous reply's
		// values.
		NoticReply u = replies.get(position);
		holer.reply_name.setText(u.getUsername());
		holer.reply_content.setText(u.getContent());
		holer.reply_time.setText(u.getDate());
		// The reply button is hidden on every row, so a row never shows it.
		holer.reply_bto.setVisibility(View.GONE);
		return convertView;
	}
	static class ViewHoler{
		LinearLayout parentLayout;
		TextView reply_name;
		TextView reply_content;
		TextView reply_time;
		ImageView reply_bto;
	}
}
