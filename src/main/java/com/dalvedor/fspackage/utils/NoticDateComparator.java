/*
 * Orders notices newest first by comparing their publish-date strings in reverse lexical order,
 * which follows time only for fixed-width formats.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Notices;

import java.util.Comparator;

public class NoticDateComparator implements Comparator<Notices> {

	@Override
	public int compare(Notices notices1, Notices notices2) {
		String date1 = notices1.getPubDate();
		String date2 = notices2.getPubDate();
		return date2.compareTo(date1);
	}

}
