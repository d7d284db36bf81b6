/*
 * Orders features newest first by comparing their date strings in reverse lexical order, so
 * equal-width date strings are needed.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Feature;

import java.util.Comparator;

public class NewFeatureComparator implements Comparator<Feature> {

	@Override
	public int compare(Feature feature1, Feature feature2) {
		String date1 = feature1.getDate();
		String date2 = feature2.getDate();

		return date2.compareTo(date1);
	}

}
