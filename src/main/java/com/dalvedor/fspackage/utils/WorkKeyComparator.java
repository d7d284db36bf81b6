/*
 * Sorts map entries whose keys are yyyy-MM-dd day strings so that the latest day comes first,
 * leaving each entry's Work list untouched. Both keys are parsed with a new formatter on every
 * call, and only the leading date part of each key counts.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Work;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * 排序
 */
public class WorkKeyComparator implements Comparator<Map.Entry<String, ArrayList<Work>>> {
    @Override
    public int compare(Map.Entry<String, ArrayList<Work>> lhs, Map.Entry<String, ArrayList<Work>> rhs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = lhs.getKey();
        String date2 = rhs.getKey();

        Date sDate;
        Date rDate;
        try {
            sDate = sdf.parse(date1);
            rDate = sdf.parse(date2);
            // A positive diff means lhs is the later day, and returning -1 places it first.
            long diff = sDate.getTime() - rDate.getTime();
            if(diff > 0)
                return -1;
            if(diff < 0)
                return 1;
            return 0;
        } catch (ParseException e) {
            // A key that cannot be parsed compares as equal to the other entry.
            e.printStackTrace();
            return 0;
        }

    }

}
