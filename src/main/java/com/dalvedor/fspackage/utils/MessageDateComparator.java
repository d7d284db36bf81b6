/*
 * Orders messages newest first by parsing each time string with the yyyy-MM-dd pattern, so only
 * the day part affects the order.
 */
package com.dalvedor.fspackage.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 日期的排序的类
 * 
 *
 */
public class MessageDateComparator implements Comparator<Message> {

	@Override
	public int compare(Message message1, Message message2) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date1 = message1.getTime();
		String date2 = message2.getTime();
		try {
			Date sDate = sdf.parse(date1);
			Date rDate = sdf.parse(date2);

			// 倒序
			long tag = (sDate.getTime() - rDate.getTime());
			if (tag > 0) {
				return -1;
			} else if (tag < 0) {
				return 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached for equal days and also when either string fails to parse, so an unparseable
		// time compares equal to anything.
		return 0;
	}

}
