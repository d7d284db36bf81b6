/*
 * Sorts legacy chat messages by comparing their date strings as text. This is chronological only
 * when all dates share one zero-padded format.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.ChatMsgEntity;

import java.util.Comparator;

/**
 * 旧版聊天消息按发送时间从早到晚排序
 */
public class ChatDateComparator implements Comparator<ChatMsgEntity> {

	@Override
	public int compare(ChatMsgEntity entity1, ChatMsgEntity entity2) {
		String date1 = entity1.getDate();
		String date2 = entity2.getDate();
		return date1.compareTo(date2);
	}

}
