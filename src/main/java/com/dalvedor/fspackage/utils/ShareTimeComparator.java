/*
 * Orders shared entries newest first by comparing their date strings in reverse lexical order,
 * which matches time order only when the strings are fixed-width.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.ShareEntity;

import java.util.Comparator;

/**
 * 日期排序
 * 
 *
 */
public class ShareTimeComparator implements Comparator<ShareEntity> {

	@Override
	public int compare(ShareEntity shareEntity1, ShareEntity shareEntity2) {
		String date1 = shareEntity1.getDate();
		String date2 = shareEntity2.getDate();
		return date2.compareTo(date1);
	}

}
