package com.dalvedor.fspackage.entity;

/**
 * 点赞信息（点赞数与名字），kept in the elect table.
 */
public class Support {

	private String count;// 点赞数
	private String name;// 点赞人

	public Support(String count, String name) {
		this.count = count;
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public String getName() {
		return name;
	}
}
