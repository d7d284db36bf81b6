/*
 * Describes one payment option row: a drawable resource id for its icon, plus its title and
 * summary text, all fixed at construction.
 */
package com.dalvedor.fspackage.entity;

/**
 * 支付方式（PayWayFragment 的一项）
 */
public class PayWay {

	private int imgIcon;// 图标，drawable 资源 id
	private String title;// 标题
	private String summary;// 说明

	public PayWay(int imgIcon, String title, String summary) {
		this.imgIcon = imgIcon;
		this.title = title;
		this.summary = summary;
	}

	public int getImgIcon() {
		return imgIcon;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
}
