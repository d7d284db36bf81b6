/*
 * Orders school news newest first by comparing publish-date strings in reverse lexical order, so
 * the strings must share one fixed-width format.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.SchoolNews;

import java.util.Comparator;

/**
 * 日期字符串排序，需要排成从新到旧
 * 
 *
 */
public class StringDateComparator implements Comparator<SchoolNews> {

	@Override
	public int compare(SchoolNews news1, SchoolNews news2) {
		String date1 = news1.getPubDate();
		String date2 = news2.getPubDate();
		return date2.compareTo(date1);
	}

}
