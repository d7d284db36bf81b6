/*
 * Holds one teacher contact: department, id, name, role, phone and email, plus the pinyin index
 * letter inherited from Contacts. It is Parcelable for passing between components and Serializable
 * through its parent. Equality and hashing use the id only.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录中的老师（教职员工，或学生端的班级老师）
 */
public class Contacts_Teacher extends Contacts implements Parcelable {

	private static final long serialVersionUID = 1L;

	private String department;// 部门（教职员工）
	private String id;// 老师id
	private String name;// 姓名
	private String role;// 角色（学生端的班级老师）
	private String phone;// 电话
	private String email;// 邮箱

	/**
	 * Rebuilds a contact from a Parcel. Java evaluates the six readString arguments left to right,
	 * so they fill department, id, name, role, phone and email in that order, matching the first
	 * six writes.
	 */
	public static final Parcelable.Creator<Contacts_Teacher> CREATOR = new Creator<Contacts_Teacher>() {
		@Override
		public Contacts_Teacher createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			Contacts_Teacher teacher = new Contacts_Teacher(
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString());
			// The index lives in the parent class and is not a constructor argument, so it is
			// restored separately; it is read last because it is written last.
			teacher.setIndex(source.readString());
			return teacher;
		}

		@Override
		public Contacts_Teacher[] newArray(int size) {
			return new Contacts_Teacher[size];
		}
	};

	/**
	 * Allows building a contact step by step through the setters.
	 */
	public Contacts_Teacher() {
	}

	public Contacts_Teacher(String department, String id, String name,
			String role, String phone, String email) {
		this.department = department;
		this.id = id;
		this.name = name;
		this.role = role;
		this.phone = phone;
		this.email = email;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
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

	public String getRole() {
		return role;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Two contacts are equal when their ids match; the contact lists merge by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Contacts_Teacher)) {
			return false;
		}
		Contacts_Teacher other = (Contacts_Teacher) o;
		// The result is false when the other contact has no id.
		return other.getId() != null && other.getId().equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with createFromParcel above.
		dest.writeString(department);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(role);
		dest.writeString(phone);
		dest.writeString(email);
		// Written after the six own fields, because createFromParcel reads the index last.
		dest.writeString(getIndex());
	}
}
