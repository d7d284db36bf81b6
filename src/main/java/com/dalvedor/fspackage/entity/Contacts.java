package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 通讯录联系人的共同父类: holds the pinyin index letter by which PinyinComparator sorts lists of
 * Contacts_Teacher and Student ("@" sorts first, "#" last).
 */
public abstract class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;

	private String index;// 拼音首字母

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
