/*
 * Shows a list of Chat records as rows with a name, the message content, a relative date label and
 * an unread-count badge on the avatar. getView builds each row from scratch, attaches a new
 * BadgeView to the avatar image and loads the avatar through the shared ImageLoader unless the
 * chat's user type is 3. getDateStr turns the chat's date string into a label. It measures the gap
 * between the current time and the first ten characters of that string, then asks judgeToday to
 * map the gap in seconds to a Chinese day word.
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
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.customui.BadgeView;
import com.dalvedor.fspackage.entity.Chat;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatLitsViewAdapter extends BaseAdapter {

	private List<Chat> data;
	
	private Context context;

	private ZBApplication app;
	
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public ChatLitsViewAdapter(ZBApplication app, Context contxt,
			List<Chat> data, ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener,
			DisplayImageOptions options) {
		this.data = data;
		this.context = contxt;
		this.app = app;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
		this.options = options;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The recycled view passed in is always replaced by a fresh inflation, so every call rebuilds
	 * the row and its badge, and the tag set below is not read back in this adapter.
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(context).inflate(R.layout.chat_list_item,
				viewGroup, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imager = (ImageView) view.findViewById(R.id.imager);
		viewHolder.name = (TextView) view.findViewById(R.id.chat_object_name);
		viewHolder.Content = (TextView) view.findViewById(R.id.chat_content);
		viewHolder.date = (TextView) view.findViewById(R.id.chat_date);
		viewHolder.badgeView = new BadgeView(this.context,viewHolder.imager);
		viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		viewHolder.badgeView.setBadgeMargin(10);
		view.setTag(viewHolder);
		Chat chat = data.get(position);
		viewHolder.name.setText(chat.getName());
		viewHolder.Content.setText(chat.getContent());
		viewHolder.date.setText(getDateStr(chat.getDate()));
		// The count is compared as text, so 0 hides the badge while any other value is shown,
		// including a negative one such as -1.
		String count = "" + chat.getNewCount();
		if(!count.equals("0")){
			viewHolder.badgeView.setText(count);
			viewHolder.badgeView.show();
		}else{
			viewHolder.badgeView.hide();
		}
		// Rows with user type 3 get no image request, so their avatar keeps whatever the freshly
		// inflated layout provides.
		if (chat.getUsertype() != 3) {
			imageLoader.displayImage(
					ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), chat.getId(),
							chat.getUsertype()), viewHolder.imager, options,
					animateFirstListener);
		}
		return view;
	}

	static class ViewHolder {
		ImageView imager;
		TextView name;
		TextView Content;
		TextView date;
		BadgeView badgeView;
	}

	/**
	 * dataStr must be at least 16 characters long or the substring calls throw. With no day word
	 * the label is characters 5 to 15, otherwise it is the word, a space and characters 11 to 15.
	 */
	public String getDateStr(String dataStr) {
		Date newDate = DateUtils.detailStringToDate(DateUtils
				.detaildateToSecond(new Date(System.currentTimeMillis())));
		Date oldDate = DateUtils.stringToDate(dataStr.substring(0, 10));
		Calendar newCalendar = Calendar.getInstance();
		Calendar oldCalendar = Calendar.getInstance();
		newCalendar.setTime(newDate);
		oldCalendar.setTime(oldDate);
		long intervalMilli = newCalendar.getTimeInMillis()
				- oldCalendar.getTimeInMillis();
		ZBLog.e("intervalMilli= ", intervalMilli + "");
		String date;
		// The millisecond gap is cut to whole seconds by integer division, for example 90000500 ms
		// becomes 90000 s, which judgeToday maps to yesterday.
		if (judgeToday(intervalMilli / 1000).equals("")) {
			date = dataStr.substring(5, 16);
		} else {
			date = judgeToday(intervalMilli / 1000) + " "
					+ dataStr.substring(11, 16);
		}

		return date;
	}

	// 判断与今天的关系
	public String judgeToday(long xcts) {
		// All bounds are strict, so a gap of exactly 0, 86400, 172800 or -86400 seconds, or
		// anything at or beyond three days back or two days ahead, returns the empty string.
		// Positive gaps map to today (for example 3600), yesterday (100000) or the day before
		// yesterday, and negative ones to tomorrow or the day after tomorrow.
		long secondOfDay = 86400;
		String xc = "";
		if (xcts > 0 & secondOfDay > xcts) {
			xc = "今天";
		} else if (xcts < secondOfDay * 2 & secondOfDay < xcts) {
			xc = "昨天";
		} else if (xcts < secondOfDay * 3 & secondOfDay * 2 < xcts) {
			xc = "前天";
		} else if (xcts < 0 & -secondOfDay < xcts) {
			xc = "明天";
		} else if (xcts < -secondOfDay & -secondOfDay * 2 < xcts) {
			xc = "后天";
		}
		return xc;
	}

}
