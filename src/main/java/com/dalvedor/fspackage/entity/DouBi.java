package com.dalvedor.fspackage.entity;

/**
 * 豆币套餐（DouBiListAdapter 的一项）. The last item of a list shows only its introduction.
 */
public class DouBi {

	private int price;// 价格（元）
	private String introduce;// 说明

	public DouBi(int price, String introduce) {
		this.price = price;
		this.introduce = introduce;
	}

	public int getPrice() {
		return price;
	}

	public String getIntroduce() {
		return introduce;
	}
}
