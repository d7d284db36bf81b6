/*
 * Lists teacher comments; each row shows a class name, student names, content and date from one
 * Comment_Teacher entry. It uses the stucomment_list_item layout and recycles rows through a
 * ViewHolder, rewriting all four fields on every bind. Positions map directly onto indexes of the
 * list passed to the constructor, which the adapter keeps by reference.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Comment_Teacher;

import java.util.List;

public class TeaCommentAdapter extends BaseAdapter {

	private List<Comment_Teacher> data;
	
	private Context context;
	
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	public TeaCommentAdapter(Context context,List<Comment_Teacher> data){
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
			// The class name goes into the stucomment_class view and the student names into
			// stucomment_students.
			convertView = LayoutInflater.from(context).inflate(R.layout.stucomment_list_item, parent, false);
			holer = new ViewHoler();
			holer.cname = (TextView) convertView.findViewById(R.id.stucomment_class);
			holer.sname = (TextView) convertView.findViewById(R.id.stucomment_students);
			holer.content = (TextView) convertView.findViewById(R.id.stucomment_content);
			holer.date = (TextView) convertView.findViewById(R.id.stucomment_time);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		Comment_Teacher comment = data.get(position);
		holer.cname.setText(comment.getCname());
		holer.sname.setText(comment.getSname());
		holer.content.setText(comment.getContent());
		holer.date.setText(comment.getDate());
		return convertView;
	}
	
	static class ViewHoler{
		TextView cname;
		TextView sname;
		TextView content;
		TextView date;
	}

}
