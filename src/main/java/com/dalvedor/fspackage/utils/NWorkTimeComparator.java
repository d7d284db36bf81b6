/*
 * Orders NWork items newest first by comparing their date strings in reverse lexical order, which
 * matches time order only for fixed-width formats.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.NWork;

import java.util.Comparator;

public class NWorkTimeComparator implements Comparator<NWork> {

	@Override
	public int compare(NWork work1, NWork work2) {
		String date1 = work1.getDate();
		String date2 = work2.getDate();
		return date2.compareTo(date1);
	}

}
