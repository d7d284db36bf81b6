/*
 * Sorts Votes newest first by start time parsed as yyyy-MM-dd; parsing reads only the leading
 * date, so trailing text such as a time is ignored.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Votes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 排序
 */
public class VoteDateComparator implements Comparator<Votes> {
    @Override
    public int compare(Votes votes1, Votes votes2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date2 = votes2.getStartTime();
        String date1 = votes1.getStartTime();

        Date sDate;
        Date rDate;
        try {
            sDate = sdf.parse(date1);
            rDate = sdf.parse(date2);
            // A positive diff means votes1 starts later, and returning -1 places it first.
            long diff = sDate.getTime() - rDate.getTime();
            if(diff > 0)
                return -1;
            if(diff < 0)
                return 1;
            return 0;
        } catch (ParseException e) {
            // An unparseable start time makes the pair compare as equal.
            e.printStackTrace();
            return 0;
        }
    }
}
