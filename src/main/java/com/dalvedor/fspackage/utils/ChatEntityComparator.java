/*
 * Sorts chat entities by parsing their date strings as milliseconds. A non-numeric date throws
 * NumberFormatException, and Long.compare avoids the overflow that subtracting could cause.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.chat.entity.ChatEntity;

import java.util.Comparator;

/**
 * 聊天消息按时间（毫秒数）从早到晚排序
 */
public class ChatEntityComparator implements Comparator<ChatEntity> {

	@Override
	public int compare(ChatEntity entity1, ChatEntity entity2) {
		long date1 = Long.valueOf(entity1.getDate());
		long date2 = Long.valueOf(entity2.getDate());
		return Long.compare(date1, date2);
	}

}
