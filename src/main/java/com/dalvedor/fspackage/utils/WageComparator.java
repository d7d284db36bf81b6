package com.dalvedor.fspackage.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * 工资月份按 id（如 "201605"）从新到旧排序
 */
public class WageComparator implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> month1, Map<String, String> month2) {
		String id1 = month1.get("id");
		String id2 = month2.get("id");
		return id2.compareTo(id1);
	}

}
