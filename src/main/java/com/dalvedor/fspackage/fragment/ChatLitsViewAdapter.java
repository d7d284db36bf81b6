/*
 * Adapter that renders each Chat entry as a list row. A row shows the name, the content, a
 * relative or short timestamp, and an unread-count badge over the avatar. The image loader,
 * listener and display options come from the caller. getDateStr measures from midnight of the
 * message's day to now, and judgeToday turns that span into a day word or an empty string.
 */
package com.dalvedor.fspackage.fragment;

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
		context = contxt;
		this.app = app;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
		this.options = options;
	}

	static class ViewHolder {
		ImageView imager;
		TextView name;
		TextView Content;
		TextView date;
		BadgeView badgeView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.chat_list_item, parent, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imager = (ImageView) view.findViewById(R.id.imager);
		viewHolder.name = (TextView) view.findViewById(R.id.chat_object_name);
		viewHolder.Content = (TextView) view.findViewById(R.id.chat_content);
		viewHolder.date = (TextView) view.findViewById(R.id.chat_date);

		// The badge is attached to the avatar view and placed at its top-right corner with a
		// 10-pixel margin.
		viewHolder.badgeView = new BadgeView(context, viewHolder.imager);
		viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		viewHolder.badgeView.setBadgeMargin(10);

		view.setTag(viewHolder);

		Chat chat = data.get(position);

		viewHolder.name.setText(chat.getName());
		viewHolder.Content.setText(chat.getContent());
		viewHolder.date.setText(getDateStr(chat.getDate()));

		// The count is compared as text, so any value other than 0, including a negative one,
		// shows the badge.
		String newCount = chat.getNewCount() + "";
		if (!newCount.equals("0")) {
			viewHolder.badgeView.setText(newCount);
			viewHolder.badgeView.show();
		} else {
			viewHolder.badgeView.hide();
		}

		// Rows of user type 3 get no avatar request. The other types need app.getUser_2() to be
		// non-null for the school code.
		if (chat.getUsertype() != 3) {
			String url = ImageUrlUtils.getUrl(context, app.getUser_2()
					.getSchoolCode(), chat.getId(), chat.getUsertype());
			imageLoader.displayImage(url, viewHolder.imager, options,
					animateFirstListener);
		}

		return view;

	}

	public String getDateStr(String str) {
		Date d2 = DateUtils.detailStringToDate(DateUtils
				.detaildateToSecond(new Date(System.currentTimeMillis())));
		// The first 10 characters are taken as the date. str must be at least 16 characters long,
		// with the time at positions 11 to 15, or the substrings below throw
		// StringIndexOutOfBoundsException.
		Date d3 = DateUtils.stringToDate(str.substring(0, 10));

		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal.setTime(d2);
		cal2.setTime(d3);
		// Milliseconds from midnight of the message day to now. For example, a message from the
		// previous day, read at 09:00, gives 33 hours, which is 118800 seconds.
		long intervalMilli = cal.getTimeInMillis() - cal2.getTimeInMillis();
		ZBLog.e("intervalMilli= ", "" + intervalMilli);

		String msgTime = "";
		// An empty label, for spans of three days or more, negative spans of two days or more, or
		// an exact boundary, falls back to characters 5 to 15 of str.
		if (judgeToday(intervalMilli / 1000).equals("")) {
			msgTime = str.substring(5, 16);
		} else {
			// Otherwise the day word is followed by characters 11 to 15, the time portion.
			msgTime = judgeToday(intervalMilli / 1000) + " "
					+ str.substring(11, 16);
		}

		return msgTime;
	}

	public String judgeToday(long xcts) {
		// xcts 表示秒
		String xcjg = "";
		// The non-short-circuit & acts like && here because the operands have no side effects.
		// Ranges are open, so exactly 0, 86400, 172800 or -86400 seconds matches nothing. For
		// example, 118800 seconds falls between 86400 and 172800 and gives "昨天".
		if (0 < xcts & 86400 > xcts) {
			xcjg = "今天";
		} else if (172800 > xcts & 86400 < xcts) {
			xcjg = "昨天";
		} else if (259200 > xcts & 172800 < xcts) {
			xcjg = "前天";
		} else if (0 > xcts & -86400 < xcts) {
			xcjg = "明天";
		} else if (-172800 < xcts & -86400 > xcts) {
			xcjg = "后天";
		}
		return xcjg;
	}

}
