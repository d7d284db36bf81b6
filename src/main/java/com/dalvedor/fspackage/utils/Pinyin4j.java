package com.dalvedor.fspackage.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class Pinyin4j {

	/**
	 * 每个汉字换成它第一个读音的大写拼音（不带声调），其他字符转为大写后保留，
	 * 例如 "李明a" 得到 "LIMINGA"；null 得到 ""
	 */
	public static String getHanyuPinyin(String str) {
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder result = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				ZBLog.e("Pinyin4j", e.toString());
			}
			if (pinyins != null && pinyins.length > 0) {
				result.append(pinyins[0]);
			} else {
				result.append(Character.toUpperCase(c));
			}
		}
		return result.toString();
	}
}
