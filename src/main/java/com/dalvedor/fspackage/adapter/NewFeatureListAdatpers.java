/*
 * Lays Feature items out three to a list row, each row holding up to three tiles (top, middle,
 * bottom) with a remote icon from URLS.WEB_ICON_URL and a title. getCount reports rows, not
 * features, and getView maps row p to features p*3, p*3+1 and p*3+2, hiding the tiles the final
 * row has no feature for. Tapping a tile starts FeatureDetailActivity with that feature as the
 * Parcelable extra "feature" and "reply" set to false, then plays a slide transition. That
 * transition casts the context to Activity, so the adapter must be built with an Activity. Child
 * views are cached in a ViewHolders kept as the row view's tag.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FeatureDetailActivity;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.listener.SocialFeatureListener;
import com.dalvedor.fspackage.utils.AnimateFirstDisplayListener;
import com.dalvedor.fspackage.utils.ShareSDKUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureListAdatpers extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Feature> features;
	private List<ArrayList<Feature>> ll = new ArrayList<ArrayList<Feature>>();
	/**
	 * Features per row: getCount, the last-row test and every feature index in getView derive from
	 * this value.
	 */
	private static final int spetRow = 3;
	private String userid;
	ViewHolders holder;
	public static final String TAG = "FeatureListAdatper";
	private ImageLoader imageloader;
	private SocialFeatureListener listenter;

	public NewFeatureListAdatpers(Context cxt, String userid,
			List<Feature> features, ImageLoader imageloader,
			SocialFeatureListener listenter) {
		context = cxt;
		this.userid = userid;
		this.features = features;
		this.imageloader = imageloader;
		this.listenter = listenter;	
	}

	@Override
	public int getCount() {
		// The division is done in double so ceil can round a partial last row up instead of
		// integer division truncating it. For example, 7 features give ceil(2.33) = 3 rows, 9 give
		// 3, and an empty list gives 0, so getView is never called then.
		return (int) Math.ceil(features.size() / (double) spetRow);
	}

	@Override
	public Object getItem(int position) {
		return features.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
				
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_feature_list_items, parent, false);
			holder = new ViewHolders();
			holder.title_img = (ImageView) convertView
					.findViewById(R.id.imageone);
			holder.bg_text = (TextView) convertView.findViewById(R.id.textone);
			holder.item_text = (TextView) convertView.findViewById(R.id.texttwo);
			holder.three_img = (ImageView) convertView.findViewById(R.id.imagethree);
			holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.topLayout);
			holder.middleLayout = (RelativeLayout) convertView.findViewById(R.id.middleLayout);
			holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottomLayout);
			holder.four_img = (ImageView) convertView.findViewById(R.id.imagefour);
			holder.four_text = (TextView) convertView.findViewById(R.id.textfour);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolders) convertView.getTag();
		}
  
		// row is the index of the last row, the same ceiling as getCount minus one, and only that
		// row can be partial. With 8 features row is 2, and 8 % 3 = 2 features remain for it.
		int row = (int) Math.ceil(features.size() / (double) spetRow) -1 ;
		ZBLog.e("当前行数：", "row"+ row+" i :"+position);
		if(row == position){
			// leaveCount 1 shows only the top tile with feature p*3, so with 7 features row 2
			// shows feature 6. A value of 2 shows the top and bottom tiles and fills the bottom
			// tile's views with p*3+1. A value of 0 means the last row is full, and it is filled
			// like any other row.
			int leaveCount = features.size() % spetRow;
			if(leaveCount ==1){
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.middleLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.GONE);
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow).getIcon(),
						holder.title_img, animateFirstListener);
				holder.bg_text.setText(features.get(position*spetRow).getTitle());
			}else if(leaveCount == 2){
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.middleLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow).getIcon(),
						holder.title_img, animateFirstListener);
				holder.bg_text.setText(features.get(position*spetRow).getTitle());
				holder.four_text.setText(features.get(position*spetRow+1).getTitle());
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow+1).getIcon(),
						holder.four_img, animateFirstListener);
			}else{
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.middleLayout.setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow).getIcon(),
						holder.title_img, animateFirstListener);
				holder.bg_text.setText(features.get(position*spetRow).getTitle());
				holder.item_text.setText(features.get(position*spetRow+1).getTitle());
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow+1).getIcon(),
						holder.three_img, animateFirstListener);
				holder.four_text.setText(features.get(position*spetRow+2).getTitle());
				imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow+2).getIcon(),
						holder.four_img, animateFirstListener);
			}
		}else{
			// Full rows set all three tiles visible again, because a recycled view may come from a
			// partial last row where some tiles were hidden.
			holder.topLayout.setVisibility(View.VISIBLE);
			holder.middleLayout.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
			
			imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow).getIcon(),
					holder.title_img, animateFirstListener);
			holder.bg_text.setText(features.get(position*spetRow).getTitle());
			holder.item_text.setText(features.get(position*spetRow+1).getTitle());
			imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow+1).getIcon(),
					holder.three_img, animateFirstListener);
			holder.four_text.setText(features.get(position*spetRow+2).getTitle());
			imageloader.displayImage(URLS.WEB_ICON_URL + features.get(position*spetRow+2).getIcon(),
					holder.four_img, animateFirstListener);
		}
		// 最后一行只剩两项时，底部显示的是该行第二项
		final int bottomIndex = (row == position && features.size() % spetRow == 2)
				? position*spetRow+1 : position*spetRow+2;
		// New listeners are attached on every bind and capture this call's final position, so a
		// recycled row view opens the features of the row it now shows. The top tile opens p*3, so
		// row 2 opens feature 6.
		holder.topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZBLog.e("", "position:   "+ position);
				Intent it = new Intent(context, FeatureDetailActivity.class);
				Bundle bundle = new Bundle();
				ZBLog.e("", " 实际position："+position*spetRow);
				bundle.putParcelable("feature", (Parcelable) features.get(position*spetRow));
				it.putExtras(bundle);
				it.putExtra("reply", false);
				context.startActivity(it);
				((Activity) context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		// The middle tile opens p*3+1. It is visible only on full rows, and a GONE view takes no
		// clicks, so the index exists whenever the tile can be tapped.
		holder.middleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZBLog.e("", "position:   "+ position);
				Intent it = new Intent(context, FeatureDetailActivity.class);
				Bundle bundle = new Bundle();
				ZBLog.e("", " 实际position："+(position*spetRow+1));
				bundle.putParcelable("feature", (Parcelable) features.get(position*spetRow+1 ));
				it.putExtras(bundle);
				it.putExtra("reply", false);
				context.startActivity(it);
				((Activity) context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		// The bottom tile opens bottomIndex rather than p*3+2, matching what the tile shows. With
		// 8 features, tapping the bottom of row 2 opens feature 7, and on a full row 1 it opens
		// feature 5.
		holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZBLog.e("", "position:   "+ position);
				Intent it = new Intent(context, FeatureDetailActivity.class);
				Bundle bundle = new Bundle();
				ZBLog.e("", " 实际position："+bottomIndex);
				bundle.putParcelable("feature", (Parcelable) features.get(bottomIndex));
				it.putExtras(bundle);
				it.putExtra("reply", false);
				context.startActivity(it);
				((Activity) context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
		return convertView;
	}
	

	/**
	 * Reads the Feature stored under first_params. Reply and support go to the
	 * SocialFeatureListener when one was supplied, and share passes the summary plus
	 * URLS.BASE_URL_WEB and the feature url to ShareSDKUtils.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_layout: {
			Feature feature = (Feature) v.getTag(R.string.first_params);
			if (listenter != null) {
				listenter.replyFeature(feature);
			}
			break;
		}
		case R.id.support_layout: {
			Feature feature = (Feature) v.getTag(R.string.first_params);
			if (listenter != null) {
				listenter.suportFeature(feature);
			}
			break;
		}
		case R.id.share_layout: {
			Feature feature = (Feature) v.getTag(R.string.first_params);

			String title = feature.getSummary();
			String titleurl = URLS.BASE_URL_WEB + feature.getUrl();
			ShareSDKUtils.showShare(context, title, titleurl);
			break;
		}
		default:
			break;
		}
	}

	static class ViewHolder {
		TextView title_text;
		TextView date_text;
		TextView summary_text;
		ImageView icon_img;
		LinearLayout share_layout;
		LinearLayout reply_layout;
		LinearLayout support_layout;
		TextView rcount_text;
		TextView scount_text;
		ImageView support_icon;
	}

	/**
	 * getView pairs title_img and bg_text with the top tile, three_img and item_text with the
	 * middle tile, and four_img and four_text with the bottom tile. The three RelativeLayouts show
	 * or hide whole tiles.
	 */
	static class ViewHolders {

		ImageView title_img;
		TextView bg_text;
		ImageView item_img;
		TextView item_text;
		ImageView three_img;
		TextView four_text;
		ImageView four_img;
		
		RelativeLayout topLayout;
		RelativeLayout middleLayout;
		RelativeLayout bottomLayout;
	}

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_bg_image)
			.showImageOnFail(R.drawable.default_bg_image)
			.showImageOnLoading(R.drawable.default_bg_image)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
	/**
	 * On failure this only defers to AnimateFirstDisplayListener, so unlike the single-column
	 * adapter a failed tile image is not hidden.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener() {
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
	};
}
