/*
 * Orders notice replies oldest first by comparing their date strings in plain lexical order, which
 * follows time only for fixed-width formats.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.NoticReply;

import java.util.Comparator;

public class NoticReplyComparator implements Comparator<NoticReply> {

	@Override
	public int compare(NoticReply reply1, NoticReply reply2) {
		String date1 = reply1.getDate();
		String date2 = reply2.getDate();
		return date1.compareTo(date2);
	}

}
