/*
 * Fills a list with SchoolNews items, showing each item's title, publish date and summary in a
 * three-field row. getView reuses recycled rows through a holder tagged on the view. The three
 * findViewById lookups therefore happen once per inflated row, and each bind only sets text.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.SchoolNews;

import java.util.List;

public class PresidentMailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is held by reference, so changes the owner makes show up once
	 * notifyDataSetChanged is called.
	 */
	private List<SchoolNews> date;

	public PresidentMailAdapter(Context context, List<SchoolNews> date) {
		this.context = context;
		this.date = date;
	}

	@Override
	public int getCount() {
		return date.size();
	}

	@Override
	public Object getItem(int location) {
		return date.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pres_mail_list_item, parent, false);
			holer = new ViewHoler();
			holer.mailtitle = (TextView) convertView.findViewById(R.id.mailtitle);
			holer.mailtime = (TextView) convertView.findViewById(R.id.mailtime);
			holer.mailcontent = (TextView) convertView.findViewById(R.id.mailcontent);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		// position must be below date.size(); the list view only asks for positions under
		// getCount, which reads the same list.
		SchoolNews m_SchoolNews = date.get(position);

		holer.mailtitle.setText(m_SchoolNews.getNewTitle());
		holer.mailtime.setText(m_SchoolNews.getPubDate());
		holer.mailcontent.setText(m_SchoolNews.getSummary());

		return convertView;
	}

	static class ViewHoler {
		TextView mailtitle;
		TextView mailtime;
		TextView mailcontent;
	}
}
