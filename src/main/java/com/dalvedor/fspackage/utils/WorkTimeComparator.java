/*
 * Orders Work items newest first by comparing date strings in reverse, which matches time order
 * only when all dates share one zero-padded format.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Work;

import java.util.Comparator;

/**
 * 排序
 */
public class WorkTimeComparator implements Comparator<Work> {
    @Override
    public int compare(Work work1, Work work2) {
        String date1 = work1.getDate();
        String date2 = work2.getDate();
        return date2.compareTo(date1);
    }
}
