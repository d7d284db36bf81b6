/*
 * Orders friends by comparing the strings Pinyin4j.getHanyuPinyin returns for their names, in
 * plain String order.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.chat.entity.Friends;

import java.util.Comparator;

/**
 * 好友按姓名拼音排序
 */
public class FriendsPinyinComparator implements Comparator<Friends> {

	@Override
	public int compare(Friends friends1, Friends friends2) {
		return Pinyin4j.getHanyuPinyin(friends1.getName()).compareTo(
				Pinyin4j.getHanyuPinyin(friends2.getName()));
	}

}
