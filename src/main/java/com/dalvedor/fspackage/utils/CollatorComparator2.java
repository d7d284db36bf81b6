/*
 * Sorts parties by name using a Collator for Locale.CHINA, so Chinese names follow that locale's
 * collation rather than raw char values.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Party;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按姓名的中文排序规则排序
 */
public class CollatorComparator2 implements Comparator<Party> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Party party1, Party party2) {
		return collator.compare(party1.getName(), party2.getName());
	}

}
