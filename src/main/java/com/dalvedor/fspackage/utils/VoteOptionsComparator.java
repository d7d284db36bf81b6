/*
 * Orders VoteDetail options by number in ascending order; 1 against 3 gives -2, so option 1 comes
 * first.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.VoteDetail;

import java.util.Comparator;

/**
 * 排序
 */
public class VoteOptionsComparator implements Comparator<VoteDetail> {
    @Override
    public int compare(VoteDetail vo1, VoteDetail vo2) {
        return vo1.getNo() - vo2.getNo() ;
    }

}
