package com.dalvedor.fspackage.entity;

import java.util.List;

/**
 * 礼物类型，with its gifts
 */
public class GiftType {

	private String id;// 类型id
	private String name;// 类型名称
	private List<Gift> gifts;// 该类型的礼物

	public GiftType(String id, String name, List<Gift> gifts) {
		this.id = id;
		this.name = name;
		this.gifts = gifts;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Gift> getGifts() {
		return gifts;
	}

	/**
	 * Two types are equal when their ids match; GiftActivity replaces a known type in place by
	 * this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GiftType)) {
			return false;
		}
		GiftType other = (GiftType) o;
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
