/*
 * Fills vote rows with the title, start and end dates, and a status button and flag icon chosen
 * from the vote's status, the user's answer and isUserPublic. Rows are recycled through a
 * ViewHoler tag. The tag also keeps the button background and flag drawable the row had when
 * inflated, so an ended vote can restore them after the row has shown another state.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Votes;

import java.util.List;

/**
 * 投票列表adapter
 */
public class VoteListviewAdapter extends BaseAdapter {

	private static final String TAG = "VoteListviewAdapter";

	private List<Votes> data;

	private Context context;

	public VoteListviewAdapter(List<Votes> data, Context context) {

		this.data = data;

		this.context = context;
	}

	/**
	 * Besides the views, holds the row's original drawables, captured once when the row is
	 * inflated.
	 */
	static class ViewHoler {

		TextView content;

		TextView startTime;

		TextView time;

		TextView status;

		ImageView flag;

		Drawable statusBackground;

		Drawable flagImage;

	}

	@Override
	public int getCount() {
		return data.size();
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

		ViewHoler holer = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.void_item, parent, false);
			holer = new ViewHoler();
			holer.content = (TextView) convertView
					.findViewById(R.id.votecontent);
			holer.startTime = (TextView) convertView
					.findViewById(R.id.startTime);
			holer.time = (TextView) convertView.findViewById(R.id.endtime);
			holer.status = (TextView) convertView.findViewById(R.id.votebto);
			holer.flag = (ImageView) convertView.findViewById(R.id.vote_flag);
			// Captured before any state is applied, so these are the layout's own background and
			// flag, not ones set for an earlier item.
			holer.statusBackground = holer.status.getBackground();
			holer.flagImage = holer.flag.getDrawable();

			convertView.setTag(holer);
		} else {

			holer = (ViewHoler) convertView.getTag();

		}

		Votes votes = this.data.get(position);

		holer.content.setText(votes.getVoteTitle());

		holer.time.setText("截止日期：" + votes.getEndTime());

		holer.startTime.setText("开始日期：" + votes.getStartTime());

		// A status of 0 marks the vote as ended; the row's original background and flag are restored then.
		if (data.get(position).getStatus() == 0) {

			holer.status.setText("已经结束");

			holer.status.setBackgroundDrawable(holer.statusBackground);

			holer.flag.setImageDrawable(holer.flagImage);

		} else {

			// For an open vote, getYesorno "0" with isUserPublic false shows the vote button and
			// false flag; any other combination shows the result button and true flag. getYesorno
			// must be non-null.
			if (votes.getYesorno().equals("0") && !votes.isUserPublic()) {

				holer.status.setText("投票");

				holer.status.setBackgroundResource(R.drawable.button_background);

				holer.flag.setImageResource(R.drawable.vote_flag_false);
			} else {
				holer.flag.setImageResource(R.drawable.vote_flag_true);

				holer.status.setText("结果");

				holer.status.setBackgroundResource(R.drawable.green_button_backgroun);

			}
		}
		return convertView;
	}
}
