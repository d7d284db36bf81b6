/*
 * Sorts class space posts newest first by comparing date strings as text with the arguments
 * swapped. This only works when all dates share one zero-padded format.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.ClassSpace;

import java.util.Comparator;

/**
 * 班级空间按发布时间从新到旧排序
 */
public class ClassSpaceTimeComparator implements Comparator<ClassSpace> {

	@Override
	public int compare(ClassSpace classSpace1, ClassSpace classSpace2) {
		String date1 = classSpace1.getDate();
		String date2 = classSpace2.getDate();
		return date2.compareTo(date1);
	}

}
