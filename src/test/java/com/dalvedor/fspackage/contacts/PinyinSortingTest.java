package com.dalvedor.fspackage.contacts;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.PinyinComparator;
import com.dalvedor.fspackage.utils.StringPinYingComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The sorting of contact lists (by index letter) and of department sections (by pinyin). */
public class PinyinSortingTest {

	@Test
	public void contactsSortByIndexLetterWithAtFirstAndHashLast() {
		List<Contacts_Teacher> list = new ArrayList<>();
		for (String index : new String[] { "Z", "#", "L", "@", "A" }) {
			Contacts_Teacher c = new Contacts_Teacher();
			c.setIndex(index);
			list.add(c);
		}
		Collections.sort(list, new PinyinComparator());
		List<String> order = new ArrayList<>();
		for (Contacts_Teacher c : list) order.add(c.getIndex());
		assertEquals(Arrays.asList("@", "A", "L", "Z", "#"), order);
	}

	@Test
	public void departmentsSortByTheirFirstTwoPinyinLettersNumbersFirst() {
		// YU(wen), YI(ngyu), SH(uxue), QI(ta); a number has no pinyin and goes first
		List<String> depts = new ArrayList<>(Arrays.asList("语文组", "英语组", "数学组", "其它", "2016"));
		Collections.sort(depts, new StringPinYingComparator());
		assertEquals(Arrays.asList("2016", "其它", "数学组", "英语组", "语文组"), depts);
		// only two letters count: ZHANG and ZHAO compare equal
		assertEquals(0, new StringPinYingComparator().compare("张老师组", "赵组"));
	}
}
