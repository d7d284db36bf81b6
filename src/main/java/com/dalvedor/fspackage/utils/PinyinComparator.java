/*
 * Orders contacts by their index string: an '@' index comes before every other index, a '#' index
 * comes after every other index, and the rest follow ordinary string order.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Contacts;

import java.util.Comparator;

/**
 * 对通讯录进行拼音的排序类
 * 
 *
 */
public class PinyinComparator implements Comparator<Contacts> {
	@Override
	public int compare(Contacts con1, Contacts con2) {
		// Checked first so that two '@' or two '#' contacts compare equal instead of both claiming
		// to go first.
		if (con1.getIndex().equals(con2.getIndex())) {
			return 0;
		} else if (con1.getIndex().equals("@") || con2.getIndex().equals("#")) {
			return -1;
		} else if (con1.getIndex().equals("#") || con2.getIndex().equals("@")) {
			return 1;
		} else {
			return con1.getIndex().compareTo(con2.getIndex());
		}
	}
}
