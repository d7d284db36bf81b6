/*
 * Orders scores by their number strings in plain lexical order, so "10" sorts before "9" unless
 * the numbers are zero-padded to equal width.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Score;

import java.util.Comparator;

/**
 * 按编号对成绩进行排序的类
 * 
 *
 */
public class ScorePinyinComparator implements Comparator<Score> {
	@Override
	public int compare(Score score1, Score score2) {
		String no1 = score1.getNo();
		String no2 = score2.getNo();
		return no1.compareTo(no2);
	}
}
