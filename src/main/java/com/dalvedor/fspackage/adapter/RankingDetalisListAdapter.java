/*
 * Backs a list with one row per RankingEntity, showing the rank number, user name, count and a
 * round avatar loaded through the shared ImageLoader. getView inflates ranking_list_item only when
 * no recycled row is passed in. It keeps the child views in a ViewHoler stored as the row's tag,
 * then fills them from the entity at that position. The type given to the constructor decides
 * which rank-type icon the rows show.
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
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.RankingEntity;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingDetalisListAdapter extends BaseAdapter {

	private Context context;
	private List<RankingEntity> rankingEntities;
	private ImageLoader imageLoader;
	/**
	 * Fixed for the adapter's lifetime, so every row gets the same icon treatment.
	 */
	private int type;

	public RankingDetalisListAdapter(Context context,
			List<RankingEntity> rankingEntities, ImageLoader imageLoader,
			int type) {
		this.context = context;
		this.rankingEntities = rankingEntities;
		this.imageLoader = imageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return rankingEntities.size();
	}

	@Override
	public Object getItem(int location) {
		return rankingEntities.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;

		// Child views are looked up only for a freshly inflated row; a recycled row brings back
		// the holder saved with setTag below.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.ranking_list_item, parent, false);

			holer = new ViewHoler();

			holer.no_text = (TextView) convertView.findViewById(R.id.no_text);
			holer.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			holer.count_text = (TextView) convertView
					.findViewById(R.id.count_text);
			holer.head_img = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			holer.rankTypeImageView = (ImageView) convertView.findViewById(R.id.rankTypeImageView);

			convertView.setTag(holer);
		} else {

			holer = (ViewHoler) convertView.getTag();

		}

		RankingEntity rankingEntity = (RankingEntity) rankingEntities
				.get(position);

		// Concatenating with a string turns the rank into text, so setText shows the rank itself
		// and does not treat it as a resource id.
		holer.no_text.setText(rankingEntity.getNo() + "");
		holer.name_text.setText(rankingEntity.getUname());
		holer.count_text.setText(rankingEntity.getCount());
		// Only type 1 replaces the icon; any other type keeps whatever image the layout defines.
		if (type == 1) {
			holer.rankTypeImageView.setImageResource(R.drawable.ranking_support_count);
		}
		// The avatar URL is derived from the user id. Loading into the holder's view on every bind
		// replaces the avatar a recycled row was showing.
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(context, rankingEntity.getUid()),
				holer.head_img);

		return convertView;
	}

	static class ViewHoler {
		TextView no_text;
		TextView name_text;
		TextView count_text;
		CircleImageView head_img;
		ImageView rankTypeImageView;
	}
}
