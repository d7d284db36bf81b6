/*
 * Renders news Feature rows with a title, a date, an optional comment count and an icon fetched
 * from the CMS host. Rows are recycled through a ViewHolder tag. The icon load depends on the
 * network type and on the show_image_not_wifi setting read from configure.bat. The host comes from
 * the fspackage.host system property, with a built-in default when the property is unset.
 */
package com.dalvedor.fspackage.adapter;

import android.net.ConnectivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.network.utils.NetworkUtils;
import com.dalvedor.fspackage.utils.AnimateFirstDisplayListener;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SchoolNewAdapter extends BaseAdapter {
	public static final String TAG = "SchoolNewAdapter";

	private Context context;
	private List<Feature> schoolNewses;
	private ImageLoader imageloader;
	/**
	 * Passed with every icon load, together with the options below.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Uses the same placeholder for an empty URI, a failed load and loading, and caches in both
	 * memory and disk. The RoundedBitmapDisplayer radius of 0 gives square corners.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.small_picture_default)
			.showImageOnFail(R.drawable.small_picture_default)
			.showImageOnLoading(R.drawable.small_picture_default)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0)).build();

	public SchoolNewAdapter(Context contex, List<Feature> lists,
			ImageLoader imageloader) {

		context = contex;
		schoolNewses = lists;
		this.imageloader = imageloader;
	}

	@Override
	public int getCount() {

		return schoolNewses.size();
	}

	@Override
	public Object getItem(int i) {

		return schoolNewses.get(i);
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
			view = inflater.inflate(R.layout.school_new_list_item, viewGroup,
					false);

			viewHolder = new ViewHolder();

			viewHolder.titleText = (TextView) view.findViewById(R.id.newTitle);
			viewHolder.remarkText = (TextView) view
					.findViewById(R.id.newRemark);
			viewHolder.commentCountText = (TextView) view
					.findViewById(R.id.commentCountText);
			viewHolder.newItemImage = (ImageView) view
					.findViewById(R.id.newItemImage);

			view.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) view.getTag();

		}

		Feature schoolNew = schoolNewses.get(i);
		viewHolder.titleText.setText(schoolNew.getTitle());
		// Keeps the first ten characters, for example the yyyy-MM-dd part of a date-time string. A
		// date shorter than ten characters throws StringIndexOutOfBoundsException.
		viewHolder.remarkText.setText(schoolNew.getDate().substring(0, 10));

		// Only isreview 1 shows the count. Visibility is set in both branches because a recycled
		// row may carry the other state.
		if (schoolNew.getIsreview() == 1) {
			viewHolder.commentCountText.setVisibility(View.VISIBLE);
			viewHolder.commentCountText
					.setText("评论(" + schoolNew.getRcount() + ")");
		} else {
			viewHolder.commentCountText.setVisibility(View.GONE);

		}

		// Boolean.valueOf is true only for "true", ignoring case; a missing or null value gives
		// false, which suppresses icons on mobile data.
		boolean isshow = Boolean.valueOf(ConfigFileUtils.getConfigInfo(
				context, "configure.bat", "show_image_not_wifi"));
		// 获取当前网络的状态
		int networkType = NetworkUtils.getNetworkType(context);
		// On mobile data the icon loads only when the setting is true. On any other
		// network type it always loads.
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			// 判断设置中 不是wifi 状态下是否显示图片
			if (isshow) {
				// The icon path is appended directly after /cms, so it should start with a slash.
				imageloader.displayImage("http://" + System.getProperty("fspackage.host", "203.0.113.1") + "/cms" + schoolNew.getIcon(),
						viewHolder.newItemImage, options, animateFirstListener);
			} else {
				// Cancelling first stops a load started earlier for a recycled view from later
				// overwriting the placeholder.
				imageloader.cancelDisplayTask(viewHolder.newItemImage);
				viewHolder.newItemImage
						.setImageResource(R.drawable.small_picture_default);
			}
		} else {
			imageloader.displayImage("http://" + System.getProperty("fspackage.host", "203.0.113.1") + "/cms" + schoolNew.getIcon(),
					viewHolder.newItemImage, options, animateFirstListener);
		}

		return view;
	}

	static class ViewHolder {
		TextView titleText;
		TextView remarkText;
		ImageView newItemImage;
		TextView commentCountText;

	}
}
