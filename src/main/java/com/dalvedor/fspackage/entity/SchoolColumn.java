package com.dalvedor.fspackage.entity;

/**
 * 学校主页的栏目
 */
public class SchoolColumn {

	private String id;// 栏目id
	private String name;// 栏目名称
	private int type;// 栏目类型

	public SchoolColumn(String id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Two columns are equal when their ids match; the column list replaces a known column in
	 * place by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SchoolColumn)) {
			return false;
		}
		SchoolColumn other = (SchoolColumn) o;
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
