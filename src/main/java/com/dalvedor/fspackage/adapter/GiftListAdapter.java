/*
 * Renders the gift catalogue as a list of types, each row holding a MyGridView of that type's
 * gifts. The outer getView binds the type name. It then gives the grid a fresh inner
 * GiftGridAdapter over giftType.getGifts() and a click listener that looks up the tapped gift in
 * that same list. The inner adapter is a non-static class, so it uses the outer context to inflate
 * cells and the outer imageLoader to load gift pictures.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.GiftActivity;
import com.dalvedor.fspackage.customui.MyGridView;
import com.dalvedor.fspackage.entity.Gift;
import com.dalvedor.fspackage.entity.GiftType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per gift type: the type's name over a grid of its gifts (picture, name, price in
 * 豆币). Tapping a gift hands it to GiftActivity.responseItem, so the context must be the
 * GiftActivity.
 */
public class GiftListAdapter extends BaseAdapter {
	private Context context;
	private List<GiftType> giftTypes;
	private ImageLoader imageLoader;

	public GiftListAdapter(Context context, List<GiftType> giftTypes, ImageLoader imageLoader) {
		this.context = context;
		this.giftTypes = giftTypes;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return giftTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return giftTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gift_list_item, parent, false);
			holder = new ViewHolder();
			holder.typeNameText = (TextView) convertView.findViewById(R.id.typeNameText);
			holder.giftGridView = (MyGridView) convertView.findViewById(R.id.giftGridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GiftType giftType = giftTypes.get(position);
		holder.typeNameText.setText(giftType.getName());
		// A new grid adapter on every bind, because a recycled row may hold another type's gifts.
		final List<Gift> gifts = giftType.getGifts();
		holder.giftGridView.setAdapter(new GiftGridAdapter(gifts));
		// The listener captures gifts, the same list the grid adapter shows, so tapping position 2
		// of the grid hands gifts.get(2) to the activity. It is replaced on every bind together
		// with the adapter.
		holder.giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((GiftActivity) context).responseItem(gifts.get(position));
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView typeNameText;
		MyGridView giftGridView;
	}

	/**
	 * The gifts of one type.
	 */
	private class GiftGridAdapter extends BaseAdapter {
		private List<Gift> gifts;

		GiftGridAdapter(List<Gift> gifts) {
			this.gifts = gifts;
		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int position) {
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftHolder holder;
			// The inner grid recycles its cells the same way as the outer list, keeping the three
			// views in a GiftHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false);
				holder = new GiftHolder();
				holder.giftImage = (ImageView) convertView.findViewById(R.id.gift_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
				holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
				convertView.setTag(holder);
			} else {
				holder = (GiftHolder) convertView.getTag();
			}
			Gift gift = gifts.get(position);
			holder.nameText.setText(gift.getName());
			// The price text is the bean count followed by 豆币; for example, 20 gives 20豆币.
			holder.priceText.setText(gift.getBeannum() + "豆币");
			// Loaded on every bind, so a recycled cell is given the picture of its own gift.
			imageLoader.displayImage(gift.getUrl(), holder.giftImage);
			return convertView;
		}
	}

	/**
	 * Holds the three views of one gift cell and is set as that cell's tag.
	 */
	static class GiftHolder {
		ImageView giftImage;
		TextView nameText;
		TextView priceText;
	}
}
