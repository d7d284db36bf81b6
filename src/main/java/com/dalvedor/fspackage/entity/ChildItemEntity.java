/*
 * Describes one selectable item (id, name, phone and sort number) held in a SectionEntity's
 * childItemList, with a selectFlag that records whether it is chosen. It is Serializable so that a
 * SectionEntity holding it can be serialized.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java uses the default one computed from the class shape.
 */
public class ChildItemEntity implements Serializable{
	private String itemId;
	
	private String itemName;
	
	private String phone;

	private int sortNo;
	
	private boolean selectFlag;

	/**
	 * Parameter order is id, name, phone, sortNo, flag, so phone comes before sortNo.
	 */
	public ChildItemEntity(String itemId, String itemName, String phone, int sortNo,
			boolean selectFlag) {
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.sortNo = sortNo;
		this.phone = phone;
		this.selectFlag = selectFlag;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
