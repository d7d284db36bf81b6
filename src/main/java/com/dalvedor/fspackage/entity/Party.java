package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 被选中的对象（学生、群体）: id and name, with a check flag. Serializable, as it goes back to
 * the caller in a result Intent.
 */
public class Party implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 对象id
	private String name;// 对象名称
	private boolean ischeck;// 是否选中

	public Party(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public Party(String id, String name, boolean ischeck) {
		this.id = id;
		this.name = name;
		this.ischeck = ischeck;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	/**
	 * Two parties are equal when their ids match; AddPartyActivity removes a selection by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Party)) {
			return false;
		}
		Party other = (Party) o;
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
