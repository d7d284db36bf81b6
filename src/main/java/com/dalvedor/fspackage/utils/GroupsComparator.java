package com.dalvedor.fspackage.utils;

import com.dalvedor.chat.entity.ChatGroup;

import java.util.Comparator;

/**
 * 群组按群名拼音排序
 */
public class GroupsComparator implements Comparator<ChatGroup> {

	@Override
	public int compare(ChatGroup group1, ChatGroup group2) {
		return Pinyin4j.getHanyuPinyin(group1.getGroupName()).compareTo(
				Pinyin4j.getHanyuPinyin(group2.getGroupName()));
	}

}
