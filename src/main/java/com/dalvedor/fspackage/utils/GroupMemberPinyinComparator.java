/*
 * Sorts group members with role 2 ahead of everyone else, then by the pinyin of the member name.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.chat.entity.GroupMember;

import java.util.Comparator;

/**
 * 群成员排序：群主（role 为 2）在前，其余按姓名拼音
 */
public class GroupMemberPinyinComparator implements Comparator<GroupMember> {
	private static final int ROLE_ADMIN = 2;

	@Override
	public int compare(GroupMember member1, GroupMember member2) {
		boolean admin1 = member1.getRole() == ROLE_ADMIN;
		boolean admin2 = member2.getRole() == ROLE_ADMIN;
		// Role decides only when exactly one member has role 2. For example, roles 2 and 1 give
		// -1.
		if (admin1 != admin2) {
			return admin1 ? -1 : 1;
		}
		return Pinyin4j.getHanyuPinyin(member1.getMemberName()).compareTo(
				Pinyin4j.getHanyuPinyin(member2.getMemberName()));
	}

}
