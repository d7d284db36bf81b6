/*
 * Orders student comments newest first by parsing each date with the yyyy-MM-dd pattern, so only
 * the day part affects the order.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Comment_Student;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class StudentCommentDateComparator implements
		Comparator<Comment_Student> {

	@Override
	public int compare(Comment_Student coment1, Comment_Student coment2) {
		// A fresh formatter is created per comparison, so no SimpleDateFormat instance is shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date1 = coment1.getDate();
		String date2 = coment2.getDate();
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
		// Equal days and dates that fail to parse both return 0, leaving such comments in place
		// relative to each other.
		return 0;
	}
}
