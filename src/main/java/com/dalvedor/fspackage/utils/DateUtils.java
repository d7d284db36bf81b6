/*
 * Converts between Date objects and the app's string formats: calendar dates, minute and second
 * timestamps, millisecond strings and XMPP UTC stamps. Every method builds its own
 * SimpleDateFormat, which is not thread-safe, so no formatter is shared between calls. Parsing
 * helpers return null or the input unchanged instead of throwing. The day arithmetic, weekday and
 * list-display helpers are built on stringToDate and detailStringToDate.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期与字符串之间的转换。日期用 "yyyy-MM-dd"，精确到秒的时间用 "yyyy-MM-dd HH:mm:ss"，
 * 聊天消息的时间是毫秒数的字符串。
 */
public class DateUtils {
	private static final String TAG = "DateUtils";

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 日期转为 "yyyy-MM-dd"
	 */
	public static String dateToString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * "yyyy-MM-dd" 开头的字符串转为日期，后面多余的时间部分不读；无法解析时返回 null
	 */
	public static Date stringToDate(String str) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			ZBLog.e(TAG, "stringToDate: " + str);
			return null;
		}
	}

	/**
	 * 时间转为毫秒数的字符串
	 */
	public static String detaildateToLong(Date date) {
		return String.valueOf(date.getTime());
	}

	/**
	 * 时间转为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String detaildateToSecond(Date date) {
		return new SimpleDateFormat(SECOND_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * 时间转为 "yyyy-MM-dd HH:mm"
	 */
	public static String detaildateToString(Date date) {
		return new SimpleDateFormat(MINUTE_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为时间；无法解析时返回 null
	 */
	public static Date detailStringToDate(String str) {
		try {
			return new SimpleDateFormat(SECOND_FORMAT, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			ZBLog.e(TAG, "detailStringToDate: " + str);
			return null;
		}
	}

	/**
	 * 当前时间，用作拍照、录音等文件名，例如 "20160405142530"
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	/**
	 * "yyyy-MM-dd" 的前一天
	 */
	public static String getPreDate(String date) {
		return addDays(date, -1);
	}

	/**
	 * "yyyy-MM-dd" 的后一天
	 */
	public static String getNextDate(String date) {
		return addDays(date, 1);
	}

	/**
	 * Goes through stringToDate, so any time part is dropped and unparsable input comes back as
	 * given. Calendar rolls over month and year ends, so one day before the first of a month gives
	 * the last day of the previous month.
	 */
	private static String addDays(String date, int days) {
		Date d = stringToDate(date);
		if (d == null) {
			return date;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.DATE, days);
		return dateToString(calendar.getTime());
	}

	/**
	 * Calendar.DAY_OF_WEEK（1 为星期日）对应的星期名称
	 */
	public static String getWeek(Context context, int dayOfWeek) {
		// Guards the array index. Calendar.SUNDAY is 1 and SATURDAY is 7, so 7 maps to index 6,
		// and anything outside 1..7 gives an empty string.
		if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
			return "";
		}
		return WEEKS[dayOfWeek - 1];
	}

	/**
	 * "yyyy-MM-dd" 是星期几
	 */
	public static String getWeekByDate(Context context, String date) {
		Date d = stringToDate(date);
		if (d == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return getWeek(context, calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * 群聊历史的起始时间，XMPP 的 UTC 格式，例如 "2016-04-05T06:25:30Z"
	 */
	public static String ofDateToString(Date date) {
		// The Z is a literal, so the formatter is forced to UTC to make it true. Locale.US keeps
		// the digits ASCII whatever the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * 毫秒数的字符串转为 "yyyy-MM-dd HH:mm:ss"；不是数字时原样返回
	 */
	public static String longTimeToString(String time) {
		try {
			// trim lets a value with surrounding whitespace still parse. The result uses the
			// device time zone.
			return detaildateToSecond(new Date(Long.parseLong(time.trim())));
		} catch (NumberFormatException e) {
			ZBLog.e(TAG, "longTimeToString: " + time);
			return time;
		}
	}

	/**
	 * 发布时间（"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"）统一为
	 * "yyyy-MM-dd HH:mm:ss"；无法解析时原样返回
	 */
	public static String stringTimeToDayTimeval(String time) {
		if (time == null) {
			return "";
		}
		// Tries the longest pattern first, because yyyy-MM-dd would also accept a full timestamp
		// and drop its time. A string with minutes only fails the seconds pattern, then parses
		// with the minutes pattern and comes out with :00 seconds.
		String[] formats = { SECOND_FORMAT, MINUTE_FORMAT, DATE_FORMAT };
		for (String f : formats) {
			try {
				Date d = new SimpleDateFormat(f, Locale.getDefault()).parse(time.trim());
				return detaildateToSecond(d);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return time;
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 转为列表中显示的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，
	 * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。无法解析时原样返回。
	 */
	public static String formatDate(String time) {
		Date date = detailStringToDate(time);
		if (date == null) {
			return time;
		}
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a day through Calendar handles month and year boundaries. Because the
		// yesterday check runs before the same-year check, yesterday is still shown as yesterday
		// across a new year.
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(target, today)) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		} else if (isSameDay(target, yesterday)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		} else if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			// Other times in the current year, including future ones, also land here.
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return dateToString(date);
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
