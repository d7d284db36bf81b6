/*
 * Orders message entities newest first by reading each date string as a long and comparing the two
 * in reverse.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.chat.entity.MsgEntity;

import java.util.Comparator;

public class MsgEntityComparator implements Comparator<MsgEntity> {

	@Override
	public int compare(MsgEntity work1, MsgEntity work2) {

		// A date that isn't a plain number makes Long.valueOf throw NumberFormatException.
		long date1 = Long.valueOf(work1.getDate());
		long date2 = Long.valueOf(work2.getDate());
		return Long.compare(date2, date1);
	}

}
