/*
 * Binds received-gift records to rows showing the sender name, a prefixed date, the message, the
 * sender avatar and the gift image. Rows are recycled through a ViewHolder tag. The avatar loads
 * with the display options and listener supplied by the caller. The gift image picks a thumbnail
 * suffix from the current screen width. The context must be an Activity, because getView casts it
 * to read the display metrics.
 */
package com.dalvedor.fspackage.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.entity.ReceiveGift;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class ReceiveGiftListAdapter extends BaseAdapter {

	private Context context;
	private List<ReceiveGift> receiveGifts;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Both options and this listener apply only to the avatar load; the gift image loads with the
	 * loader's defaults.
	 */
	private ImageLoadingListener animateFirstListener;

	public ReceiveGiftListAdapter(Context contex,
			List<ReceiveGift> receiveGifts, ImageLoader imageLoader,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {

		context = contex;
		this.receiveGifts = receiveGifts;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {

		return receiveGifts.size();
	}

	@Override
	public Object getItem(int i) {

		return receiveGifts.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.receive_gift_list_item, viewGroup,
					false);

			viewHolder = new ViewHolder();

			viewHolder.name_text = (TextView) view.findViewById(R.id.name_text);
			viewHolder.date_text = (TextView) view.findViewById(R.id.date_text);
			viewHolder.content_text = (TextView) view
					.findViewById(R.id.content_text);
			viewHolder.gift_img = (ImageView) view.findViewById(R.id.gift_img);
			viewHolder.head_img = (CircleImageView) view
					.findViewById(R.id.head_img);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		ReceiveGift receiveGift = receiveGifts.get(i);

		viewHolder.name_text.setText(receiveGift.getPname());
		// The prefix means "given on" and is placed before the raw date string.
		viewHolder.date_text.setText("赠送于 " + receiveGift.getDate());
		viewHolder.content_text.setText(receiveGift.getContent());

		// The avatar URL is built from the sender id returned by getPid, not from a recipient id.
		imageLoader.displayImage(
				ImageUrlUtils.getNewUrl(context, receiveGift.getPid()),
				viewHolder.head_img, options, animateFirstListener);

		// Metrics are re-read on every bind. The cast throws ClassCastException if the adapter was
		// built with a non-Activity Context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int sceenWight = dm.widthPixels; // 屏幕宽（像素，如：480px）

		// The width thresholds choose the suffix. For example, 480 px gets !thumb120, 600 px gets
		// !thumb180, and 720 px or more gets !thumb200. The suffix is appended directly to the
		// gift URL.
		if (sceenWight < 500) {
			imageLoader.displayImage(receiveGift.getUrl() + "!thumb120",
					viewHolder.gift_img);
		} else if (sceenWight < 700) {
			imageLoader.displayImage(receiveGift.getUrl() + "!thumb180",
					viewHolder.gift_img);
		} else {
			imageLoader.displayImage(receiveGift.getUrl() + "!thumb200",
					viewHolder.gift_img);
		}

		return view;
	}

	static class ViewHolder {
		TextView name_text;
		TextView date_text;
		TextView content_text;
		ImageView gift_img;
		CircleImageView head_img;
	}

}
