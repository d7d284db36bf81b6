package com.dalvedor.fspackage.entity;

/**
 * 班级学生. Serializable through Contacts, so a class's student list can be cached.
 */
public class Student extends Contacts {

	private static final long serialVersionUID = 1L;

	private String id;// 学生id
	private String name;// 学生姓名
	private String code;// 学号
	private boolean cheak;// 是否被选中
	private int status;// 考勤状态

	public Student() {
	}

	public Student(String id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCheak() {
		return cheak;
	}

	public void setCheak(boolean cheak) {
		this.cheak = cheak;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Two students are equal when their ids match; the student lists merge and remove by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Student)) {
			return false;
		}
		Student other = (Student) o;
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
