/*
 * Shows SchoolMail rows with the mail title, a replied or not-replied label, and the publish date.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.SchoolMail;

import java.util.List;

public class SchoolMailAdapter extends BaseAdapter {

	/**
	 * Holds mail entries despite its name; the caller's list is kept by reference, not copied.
	 */
	private List<SchoolMail> votesList;

	private Context context;

	public SchoolMailAdapter(Context contex, List<SchoolMail> lists) {

		context = contex;
		votesList = lists;

	}

	@Override
	public int getCount() {

		return votesList.size();
	}

	@Override
	public Object getItem(int i) {

		return votesList.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;

		// Views are looked up only when a row is first inflated; reused rows read their holder
		// back from the tag.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.school_list_item, viewGroup,
					false);

			viewHolder = new ViewHolder();

			viewHolder.titleText = (TextView) view
					.findViewById(R.id.mailItemText);
			viewHolder.statusText = (TextView) view
					.findViewById(R.id.replyStatusText);
			viewHolder.sTimeText = (TextView) view
					.findViewById(R.id.pubTimeText);

			view.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) view.getTag();

		}

		SchoolMail votes = votesList.get(i);

		viewHolder.titleText.setText(votes.getMailTitle());
		// Only a reply status of 0 shows the not-replied label; every other value, such as 1 or 2,
		// shows the replied label.
		viewHolder.statusText.setText(votes.getReplyStatus() == 0 ? "未回复"
				: "已回复");
		viewHolder.sTimeText.setText(votes.getPubDate());

		return view;
	}

	static class ViewHolder {
		TextView titleText;
		TextView statusText;
		TextView sTimeText;

	}

}
