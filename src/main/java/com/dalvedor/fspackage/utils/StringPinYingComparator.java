/*
 * Orders strings by the first two letters of their Hanyu pinyin. Numbers and empty strings keep an
 * empty key, so they sort before any string that has a pinyin key.
 */
package com.dalvedor.fspackage.utils;

import java.util.Comparator;

/**
 * 对字符串按拼音进行排序的类
 * 
 *
 */
public class StringPinYingComparator implements Comparator<String> {
	@Override
	public int compare(String str1, String str2) {
		String index1 = "";
		String index2 = "";
		if (!PatternUtils.isNumber(str1) && !JudgeConstancUtils.isEmpty(str1)) {
			// substring(0, 2) needs a pinyin of at least two characters, or
			// StringIndexOutOfBoundsException is thrown.
			index1 = String
					.valueOf(Pinyin4j.getHanyuPinyin(str1).substring(0, 2));// 取拼音前两位
		}
		if (!PatternUtils.isNumber(str2) && !JudgeConstancUtils.isEmpty(str2)) {
			index2 = String
					.valueOf(Pinyin4j.getHanyuPinyin(str2).substring(0, 2));
		}

		if (index1.equals("@") || index2.equals("#")) {
			return -1;
		} else if (index1.equals("#") || index2.equals("@")) {
			return 1;
		} else {
			return index1.compareTo(index2);
		}
	}
}
