/*
 * Shows a three-row settings list whose title and icon come from parallel resource-id arrays,
 * chosen by the teacher-login flag given to the constructor. Row 1 swaps its arrow for a
 * SlideSwitch. For a teacher login, that switch is loaded from the "show_image_not_wifi" key in
 * "configure.bat" through ConfigFileUtils and saved back there, with this adapter acting as its
 * listener. Row backgrounds use top, middle and bottom selectors, so the rows read as one grouped
 * block.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.SlideSwitch;
import com.dalvedor.fspackage.utils.ConfigFileUtils;

public class AppSettingAdapter extends BaseAdapter implements
		SlideSwitch.OnSwitchChangedListener {

	/**
	 * Title string ids for a teacher login; index i pairs with imagerTeahItems[i], so the two
	 * arrays must keep the same length and order.
	 */
	private int[] settingTeahItems = new int[] {  R.string.notice_setting,R.string.is_download_image ,
			R.string.change_password };
	private int[] settingStudItems = new int[] {  R.string.notice_setting,R.string.is_download_image ,
			R.string.change_password };
	private int[] imagerTeahItems = new int[] {  R.drawable.pers_email, R.drawable.pers_wifi,
			R.drawable.pers_setpassword };
	private int[] imagerStudItems = new int[] {  R.drawable.pers_email, R.drawable.pers_wifi,
			R.drawable.pers_setpassword };
	private Context context;
	/**
	 * Picks the title and icon arrays for the adapter's whole life, since it is set only in the
	 * constructor.
	 */
	private boolean isTeacherLogin=false;

	public AppSettingAdapter(Context context, boolean type) {
		this.context = context;
		this.isTeacherLogin = type;
	}

	@Override
	public int getCount() {
		
		return isTeacherLogin? settingTeahItems.length:settingStudItems.length;
	}

	@Override
	public Object getItem(int i) {
		// Returns the boxed string resource id, not the resolved text.
		return isTeacherLogin? settingTeahItems[i]:settingStudItems[i];
		
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.app_setting_list_item, viewGroup, false);
			viewHolder.besicimg = (ImageView) view
					.findViewById(R.id.besic_set_img);
			viewHolder.titleText = (TextView) view
					.findViewById(R.id.tv_list_item);
			viewHolder.arrowImage = (ImageView) view
					.findViewById(R.id.iv_list_item);
			viewHolder.aSwitch = (SlideSwitch) view.findViewById(R.id.aSwitch);
			viewHolder.bgLayout = (RelativeLayout) view
					.findViewById(R.id.bgLayout);
			view.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) view.getTag();

		}
		// The bottom check uses the teacher array's length in both modes; both arrays hold three
		// entries, so rows 0, 1 and 2 get top, middle and bottom.
		if(i==0){
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_top_selector);
		}else if(i==settingTeahItems.length-1){
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_bottom_selector);
		}else{
			viewHolder.bgLayout
			.setBackgroundResource(R.drawable.list_item_middle_selector);
		}
		if(isTeacherLogin){
			if (i == 1) {
				viewHolder.arrowImage.setVisibility(View.GONE);
				viewHolder.aSwitch.setVisibility(View.VISIBLE);
				// The setting is stored as text; Boolean.valueOf gives true only for "true"
				// (ignoring case), so null or any other value shows the switch as off.
				boolean isshow = Boolean.valueOf(ConfigFileUtils.getConfigInfo(
						context, "configure.bat", "show_image_not_wifi"));
				viewHolder.aSwitch.setStatus(isshow);
				// The same adapter instance listens to the switch, so onSwitchChanged receives
				// every toggle of row 1.
				viewHolder.aSwitch.setOnSwitchChangedListener(this);
			}else{
				viewHolder.aSwitch.setVisibility(View.GONE);
				viewHolder.arrowImage.setVisibility(View.VISIBLE);
			}
			viewHolder.titleText.setText(settingTeahItems[i]);
			viewHolder.besicimg.setImageResource(imagerTeahItems[i]);
		}else{
			// For a student login the switch is shown, but no saved status is loaded and this
			// adapter is not attached as its listener.
			if (i == 1) {
				viewHolder.arrowImage.setVisibility(View.GONE);
				viewHolder.aSwitch.setVisibility(View.VISIBLE);
			}else{
				viewHolder.aSwitch.setVisibility(View.GONE);
				viewHolder.arrowImage.setVisibility(View.VISIBLE);
			}
			viewHolder.titleText.setText(settingStudItems[i]);
			viewHolder.besicimg.setImageResource(imagerStudItems[i]);
		}
		return view;
	}

	static class ViewHolder {
		TextView titleText;
		ImageView besicimg, arrowImage;
		SlideSwitch aSwitch;
		RelativeLayout bgLayout;
	}

	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		if (status == 1) {
			ConfigFileUtils.save(context, "configure.bat",
					"show_image_not_wifi", String.valueOf(true));
		} else {
			ConfigFileUtils.save(context, "configure.bat",
					"show_image_not_wifi", String.valueOf(false));
		}
	}
}
