/*
 * Describes one section that groups ChildItemEntity items, with an id, a name, a sort number and a
 * selection flag. Because it is Serializable, serializing a section also writes every child in
 * childItemList. Equality and hashing use sectionId only, and two sections whose ids are both null
 * count as equal.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionEntity implements Serializable {
	/**
	 * Explicit version id; deserialization fails with InvalidClassException when the id in the
	 * stream is different.
	 */
	private static final long serialVersionUID = 5842162381353096761L;

	private String sectionId;
	
	private String sectionName;
	
	private int sortNo;
	
	private boolean selectFlag;
	
	/**
	 * Kept by reference as passed in, so it is null if the constructor was given null.
	 */
	private ArrayList<ChildItemEntity> childItemList;

	public SectionEntity(String sectionId, String sectionName, int sortNo,
			boolean selectFlag, ArrayList<ChildItemEntity> childItemList) {
		super();
		this.sectionId = sectionId;
		this.sectionName = sectionName;
		this.sortNo = sortNo;
		this.selectFlag = selectFlag;
		this.childItemList = childItemList;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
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

	public ArrayList<ChildItemEntity> getChildItemList() {
		return childItemList;
	}

	public void setChildItemList(ArrayList<ChildItemEntity> childItemList) {
		this.childItemList = childItemList;
	}

	/**
	 * 重写equals方法
	 */
	@Override
	public boolean equals(Object o) {
		
		// Sections are equal when their sectionId values match. Anything that is not a
		// SectionEntity is never equal.
		if (!(o instanceof SectionEntity)) {
			return false;
		}
		SectionEntity sectionEntity = (SectionEntity)o;
		// Two null ids count as equal, which agrees with hashCode mapping a null id to 0.
		return sectionEntity.getSectionId() == null ? this.sectionId == null
				: sectionEntity.getSectionId().equals(this.sectionId);
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes, as the equals contract requires.
		return sectionId == null ? 0 : sectionId.hashCode();
	}
}
