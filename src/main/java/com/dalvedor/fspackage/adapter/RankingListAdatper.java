/*
 * Feeds a list of ranking boards, where each Ranking item carries its own RankingEntity list. Each
 * row shows a board title plus the top three entries with avatar, name and count. getView reuses
 * rows through a ViewHolder tag, then branches on the row position. Position 0 becomes the
 * share-count board and position 1 the share-praise board, each with its own title and type icons.
 * Rows at any later position are returned without any field being set. A board with fewer than
 * three entries hides its podium layout rather than filling it partly.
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
import com.dalvedor.fspackage.entity.Ranking;
import com.dalvedor.fspackage.entity.RankingEntity;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingListAdatper extends BaseAdapter {
	public static final String TAG = "ShareListAdatper";
	/**
	 * One entry per board, and the order matters: getView binds the board kind by position, not by
	 * anything stored in Ranking.
	 */
	private List<Ranking> rankings;

	private ImageLoader imageLoader;
	private Context context;

	public RankingListAdatper(Context cxt, List<Ranking> lists,
			ImageLoader imageLoader) {
		this.context = cxt;
		this.rankings = lists;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return rankings.size();
	}

	@Override
	public Object getItem(int i) {
		return rankings.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;

		// Inflation and view lookups happen only for new rows; recycled rows carry their holder in
		// the tag set below.
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.fragment_sort_list_item,
					viewGroup, false);

			viewHolder.ranking_title = (TextView) view
					.findViewById(R.id.ranking_title);
			viewHolder.noone_img = (ImageView) view
					.findViewById(R.id.noone_img);
			viewHolder.noone_name = (TextView) view
					.findViewById(R.id.noone_name);
			viewHolder.noone_count = (TextView) view
					.findViewById(R.id.noone_count);

			viewHolder.notwo_img = (ImageView) view
					.findViewById(R.id.notwo_img);
			viewHolder.notwo_name = (TextView) view
					.findViewById(R.id.notwo_name);
			viewHolder.notwo_count = (TextView) view
					.findViewById(R.id.notwo_count);

			viewHolder.nothree_img = (ImageView) view
					.findViewById(R.id.nothree_img);
			viewHolder.nothree_name = (TextView) view
					.findViewById(R.id.nothree_name);
			viewHolder.nothree_count = (TextView) view
					.findViewById(R.id.nothree_count);
			viewHolder.ranking_layout = (LinearLayout) view
					.findViewById(R.id.ranking_layout);
			viewHolder.rankTypeImage1 = (ImageView) view
					.findViewById(R.id.rankTypeImage1);
			viewHolder.rankTypeImage2 = (ImageView) view
					.findViewById(R.id.rankTypeImage2);
			viewHolder.rankTypeImage3 = (ImageView) view
					.findViewById(R.id.rankTypeImage3);
			

			view.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) view.getTag();

		}

		// The Ranking is used only for its entity list; the title text comes from the position.
		Ranking ranking = rankings.get(position);
		
		
		if (position == 0) {//分享数量排行榜
			viewHolder.ranking_title.setText("分享数量排行榜");
			List<RankingEntity> rankingEntities = ranking.getRankingEntities();

			// Entries 0 to 2 are read unconditionally below, so a board with fewer than three
			// would throw IndexOutOfBoundsException. For example, a board with two users shows
			// only its title.
			if (rankingEntities.size() < 3) {
				viewHolder.ranking_layout.setVisibility(View.GONE);

			} else {
				// VISIBLE must be set again because a recycled row may have been hidden by a
				// shorter board.
				viewHolder.ranking_layout.setVisibility(View.VISIBLE);
				
				viewHolder.noone_name.setText(rankingEntities.get(0).getUname());
				viewHolder.noone_count.setText(rankingEntities.get(0)
						.getCount());
				// Each avatar URL is built from that entry's user id, the same way as in the other
				// ranking adapter.
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(0)
								.getUid()), viewHolder.noone_img);

				viewHolder.notwo_name.setText(rankingEntities.get(1).getUname());
				viewHolder.notwo_count.setText(rankingEntities.get(1)
						.getCount());
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(1)
								.getUid()), viewHolder.notwo_img);

				viewHolder.nothree_name.setText(rankingEntities.get(2)
						.getUname());
				viewHolder.nothree_count.setText(rankingEntities.get(2)
						.getCount());
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(2)
								.getUid()), viewHolder.nothree_img);

			}
			// The type icons are set outside the size check, so they change even when the podium
			// is hidden.
			viewHolder.rankTypeImage1.setImageResource(R.drawable.ranking_share_count);
			viewHolder.rankTypeImage2.setImageResource(R.drawable.ranking_share_count);
			viewHolder.rankTypeImage3.setImageResource(R.drawable.ranking_share_count);

		} else if (position == 1) {//分享好评排行榜
			viewHolder.ranking_title.setText("分享好评排行榜");

			List<RankingEntity> rankingEntities = ranking.getRankingEntities();

			// Same three-entry minimum as the share-count board, for the same indexing reason.
			if (rankingEntities.size() < 3) {
				viewHolder.ranking_layout.setVisibility(View.GONE);

			} else {
				viewHolder.ranking_layout.setVisibility(View.VISIBLE);
				viewHolder.noone_name.setText(rankingEntities.get(0).getUname());
				viewHolder.noone_count.setText(rankingEntities.get(0)
						.getCount());
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(0)
								.getUid()), viewHolder.noone_img);

				viewHolder.notwo_name.setText(rankingEntities.get(1).getUname());
				viewHolder.notwo_count.setText(rankingEntities.get(1)
						.getCount());
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(1)
								.getUid()), viewHolder.notwo_img);

				viewHolder.nothree_name.setText(rankingEntities.get(2)
						.getUname());
				viewHolder.nothree_count.setText(rankingEntities.get(2)
						.getCount());
				imageLoader.displayImage(
						ImageUrlUtils.getNewUrl(context, rankingEntities.get(2)
								.getUid()), viewHolder.nothree_img);

			}
			// The support-count icon is what distinguishes this board's rows from the share-count
			// board's.
			viewHolder.rankTypeImage1.setImageResource(R.drawable.ranking_support_count);
			viewHolder.rankTypeImage2.setImageResource(R.drawable.ranking_support_count);
			viewHolder.rankTypeImage3.setImageResource(R.drawable.ranking_support_count);

		} 

		return view;
	}

	/**
	 * The noone, notwo and nothree fields are the first, second and third places, filled from
	 * entries 0, 1 and 2.
	 */
	static class ViewHolder {
		TextView ranking_title;
		ImageView noone_img;
		TextView noone_name;
		TextView noone_count;
		ImageView notwo_img;
		TextView notwo_name;
		TextView notwo_count;
		ImageView nothree_img;
		TextView nothree_name;
		TextView nothree_count;
		LinearLayout ranking_layout;
		ImageView rankTypeImage1;
		ImageView rankTypeImage2;
		ImageView rankTypeImage3;
	}
}
