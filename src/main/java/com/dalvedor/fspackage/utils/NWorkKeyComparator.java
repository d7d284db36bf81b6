/*
 * Orders map entries whose keys are yyyy-MM-dd day strings and whose values are NWork lists,
 * latest day first. This lets a grouped map's entry list be sorted by its keys.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.NWork;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class NWorkKeyComparator implements
		Comparator<Map.Entry<String, ArrayList<NWork>>> {

	@Override
	public int compare(Map.Entry<String, ArrayList<NWork>> object1,
			Map.Entry<String, ArrayList<NWork>> object2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date1 = object1.getKey();
		String date2 = object2.getKey();
		try {
			Date sDate = sdf.parse(date1);
			Date rDate = sdf.parse(date2);

			// A positive difference means the first key is the later day, so it is placed first.
			long tag = (sDate.getTime() - rDate.getTime());
			if (tag > 0) {
				return -1;
			} else if (tag < 0) {
				return 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Equal days and keys that fail to parse both fall through to 0.
		return 0;
	}

}
