package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 班级（老师任教的班级或学生所在的班级）. Serializable, as the class list goes to
 * ClassHomePageActivity in the "classes" extra.
 */
public class TeachClassEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classid;// 班级id
	private String className;// 班级名称
	private boolean isLeader;// 是否为班主任

	public TeachClassEntity(String classid, String className) {
		this.classid = classid;
		this.className = className;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassName() {
		return className;
	}

	public boolean isLeader() {
		return isLeader;
	}

	public void setIsLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}

	/**
	 * Two classes are equal when their ids match; ClassContactsFragment skips classes already
	 * listed by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TeachClassEntity)) {
			return false;
		}
		TeachClassEntity other = (TeachClassEntity) o;
		return other.getClassid() != null
				&& other.getClassid().equals(this.classid);
	}

	@Override
	public int hashCode() {
		return classid == null ? 0 : classid.hashCode();
	}
}
