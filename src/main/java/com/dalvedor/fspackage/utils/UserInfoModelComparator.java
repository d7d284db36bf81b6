/*
 * Orders FunctionModel items by their code strings in descending lexicographic order, so "B2"
 * comes before "B10" because '2' is greater than '1'.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.FunctionModel;

import java.util.Comparator;

/**
 * 排序
 */
public class UserInfoModelComparator implements Comparator<FunctionModel> {
    @Override
    public int compare(FunctionModel functionModel1, FunctionModel functionModel2) {
        String date1 = functionModel1.getCode();
        String date2 = functionModel2.getCode();
        return date2.compareTo(date1);
    }
}
