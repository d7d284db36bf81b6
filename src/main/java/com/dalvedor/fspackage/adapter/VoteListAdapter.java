/*
 * Shows one row per Votes item with title, status, start and end time, and organizer. getView
 * reuses convertView when one is given, keeps the looked-up TextViews in a ViewHolder tag, and
 * then rebinds every field from the item at that position.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Votes;

import java.util.List;

/**
 * 投票列表adapter
 */

public class VoteListAdapter extends BaseAdapter{
	
	private Context context;

	private List<Votes> votesList;
	
	public VoteListAdapter(Context contex,List<Votes> lists) {
		this.context = contex;

		this.votesList = lists;

	}
	@Override
	public int getCount() {
		return this.votesList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.votesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's five TextViews so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView titleText;
		TextView statusText;
		TextView sTimeText;
		TextView eTimeText;
		TextView organizerText;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates and looks up views only for a new row; a recycled row gets its holder back
		// through getTag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.vote_list_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.voteTitle);
			holder.statusText = (TextView) convertView.findViewById(R.id.voteStatus);
			holder.sTimeText = (TextView) convertView.findViewById(R.id.startDateText);
			holder.eTimeText = (TextView) convertView.findViewById(R.id.endDateText);
			holder.organizerText = (TextView) convertView.findViewById(R.id.organizerText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Votes votes = votesList.get(position);
		holder.titleText.setText(votes.getVoteTitle());
		// Status 0 shows the ended label; any other value, negative included, shows the
		// in-progress label.
		holder.statusText.setText(votes.getStatus()==0?"已结束":"进行中");
		holder.sTimeText.setText(votes.getStartTime());
		holder.eTimeText.setText(votes.getEndTime());
		holder.organizerText.setText(votes.getOrganizer());
		
		return convertView;
	}
}
