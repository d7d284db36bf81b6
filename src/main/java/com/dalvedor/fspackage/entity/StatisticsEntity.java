package com.dalvedor.fspackage.entity;

/**
 * 模块的新消息数（mt? 的 data 项：v 模块，t 数目）
 */
public class StatisticsEntity {

	private int type;// 模块号（v）
	private int value;// 新消息数（t）

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The key of the module's badge count in SunshineFragment's statisticsMap, which is keyed by
	 * the tile's module code: the server's module number v, as text.
	 */
	public String getMenuID() {
		return String.valueOf(type);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
