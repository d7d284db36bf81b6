/*
 * Binds a list of Feature items to list rows, one row per feature, showing title, date, summary,
 * reply and support counts, an optional remote icon and a support state read from
 * SupportPersistence for the given user. getView inflates each row once and keeps its child views
 * in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The adapter is also
 * the click listener for each row's reply, support and share areas. getView tags those areas with
 * the bound Feature, and onClick reads it back to call the SocialFeatureListener or open a share
 * through ShareSDKUtils.
 */
package com.dalvedor.fspackage.adapter;

import com.dalvedor.fspackage.app.URLS;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.dbmanager.SupportPersistence;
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

import java.util.List;

public class NewFeatureListAdatper extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List<Feature> features;
    private String userid;
    ViewHolders holder;
    public static final String TAG = "FeatureListAdatper";
    private ImageLoader imageloader;
    private SocialFeatureListener listenter;
    
    /**
     * The list is kept by reference, not copied, so later changes to it show up in the next
     * getCount and getView calls.
     */
    public NewFeatureListAdatper(Context cxt, String userid, List<Feature> features,
			ImageLoader imageloader, SocialFeatureListener listenter) {
		context = cxt;
		this.userid = userid;
		this.features = features;
		this.imageloader = imageloader;
		this.listenter = listenter;
	}

	@Override
	public int getCount() {
		return features.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
 		// A null convertView means no recycled row exists, so the row is inflated with
 		// attachToRoot false because the ListView attaches it. The view lookups run once and are
 		// cached in the tag.
 		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_feature_list_item, parent, false);

			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.date_text = (TextView) convertView
					.findViewById(R.id.date_text);
			holder.summary_text = (TextView) convertView
					.findViewById(R.id.summary_text);
			holder.icon_img = (ImageView) convertView
					.findViewById(R.id.icon_img);
			holder.rcount_text = (TextView) convertView
					.findViewById(R.id.rcount_text);
			holder.scount_text = (TextView) convertView
					.findViewById(R.id.scount_text);
			holder.reply_layout = (LinearLayout) convertView
					.findViewById(R.id.reply_layout);
			holder.support_layout = (LinearLayout) convertView
					.findViewById(R.id.support_layout);
			holder.share_layout = (LinearLayout) convertView
					.findViewById(R.id.share_layout);
			holder.support_icon = (ImageView) convertView
					.findViewById(R.id.support_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
 		
		Feature feature = features.get(position);
		holder.title_text.setText(feature.getTitle());
		// Only characters 0 to 9 are shown. A date string shorter than 10 characters makes
		// substring throw.
		holder.date_text.setText(feature.getDate().substring(0, 10));
		holder.summary_text.setText(feature.getSummary());
		// Appending an empty string turns the count into text, because passing a bare int to
		// setText would select the string-resource-id overload.
		holder.rcount_text.setText(feature.getRcount()+"");
		holder.scount_text.setText(feature.getPcount()+"");
		
		Resources res = context.getResources();
		// 判断是否已顶
		if (SupportPersistence.judgeExist(context,
				userid, feature.getId()) != null) {
			holder.support_icon
					.setImageResource(R.drawable.icon_support_normal);
			holder.scount_text.setTextColor(res
					.getColor(R.color.cyan_text_color));
		} else {
			holder.support_icon
					.setImageResource(R.drawable.icon_support_selected);
			holder.scount_text.setTextColor(res
					.getColor(R.color.light_dark_text_color));
		}

		ZBLog.e(TAG, feature.getIcon());
		// A null or empty icon name hides the image. Otherwise the name is appended to
		// URLS.WEB_ICON_URL. Visibility is set in both branches because an earlier item, or the
		// failure listener, may have hidden this recycled view.
		if (feature.getIcon() != null && feature.getIcon().length() > 0) {
			holder.icon_img.setVisibility(View.VISIBLE);
			imageloader.displayImage(URLS.WEB_ICON_URL + feature.getIcon(),
					holder.icon_img, options, animateFirstListener);
		} else {
			holder.icon_img.setVisibility(View.GONE);
		}
		
		// Keyed tags need resource ids as keys, hence the R.string ids. onClick reads only
		// first_params.
		holder.reply_layout.setTag(R.string.first_params,feature);
		holder.reply_layout.setTag(R.string.second_params, position+"");
		holder.reply_layout.setOnClickListener(this);
		holder.support_layout.setTag(R.string.first_params,feature);
		holder.support_layout.setTag(R.string.second_params, position+"");
		holder.support_layout.setOnClickListener(this);
		holder.share_layout.setTag(R.string.first_params,feature);
		holder.share_layout.setTag(R.string.second_params, position+"");
		holder.share_layout.setOnClickListener(this);
		
		return convertView;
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

	static class ViewHolders {
		ImageView title_img;
		TextView bg_text;
		ImageView item_img;
		TextView item_text;
	}
	
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
	/**
	 * After the base handling, a failed load hides the ImageView, so a broken icon collapses just
	 * like a missing one.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener() {
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {
		// Reply and support are forwarded only when a listener was supplied. Share needs no
		// listener and sends the summary with URLS.BASE_URL_WEB plus the feature url.
		switch (v.getId()) {
		case R.id.reply_layout: {
			Feature feature = (Feature)v.getTag(R.string.first_params);
			if(listenter !=null){
				listenter.replyFeature(feature);
			}
			break;
		}
		case R.id.support_layout: {
			Feature feature = (Feature)v.getTag(R.string.first_params);
			if(listenter !=null){
				listenter.suportFeature(feature);
			}
			break;
		}
		case R.id.share_layout: {
			Feature feature = (Feature)v.getTag(R.string.first_params);
			
			String title = feature.getSummary();
			String titleurl = URLS.BASE_URL_WEB+feature.getUrl();
			ShareSDKUtils.showShare(context,title,titleurl);
			break;
		}
		default:
			break;
		}
	}

	
}
