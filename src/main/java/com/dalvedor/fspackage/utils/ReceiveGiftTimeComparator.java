package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.ReceiveGift;

import java.util.Comparator;

/**
 * Orders received gifts newest first by comparing their date strings in reverse lexical order,
 * which follows time only for fixed-width formats.
 */
public class ReceiveGiftTimeComparator implements Comparator<ReceiveGift> {

	@Override
	public int compare(ReceiveGift gift1, ReceiveGift gift2) {
		String date1 = gift1.getDate();
		String date2 = gift2.getDate();
		return date2.compareTo(date1);
	}

}
