/*
 * Holds the logged-in user's profile: login name, ids, school, type, class map and roles. It can
 * be passed between Android components either as a Parcelable or through Java serialization.
 * writeToParcel and CREATOR.createFromParcel must handle fields in exactly the same order:
 * loginName, userid, schoolCode, username, schoolname, userType, classMap, roles.
 */
package com.dalvedor.fspackage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class User implements Parcelable, Serializable {
	/**
	 * 用户实体类
	 */
	private static final long serialVersionUID = -7440448376193403129L;
	private String loginName;// 登录用户名
	private String schoolCode; // 学校机构码
	private String userid; // 用户id编码
	private String username; // 用户姓名
	private String schoolname; // 学校名称
	private int userType; // 用户类型
	/**
	 * Raw HashMap written with Parcel.writeMap, so its keys and values must be types Parcel can
	 * write, or writeToParcel throws at runtime.
	 */
	private HashMap classMap;// 班级列表
	private String roles;// 角色列表

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	/**
	 * No-arg constructor used by createFromParcel, which fills every field through the setters.
	 */
	public User() {
	}

	public void setLoginName(String LoginName) {
		this.loginName = LoginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setUserid(String userId) {
		this.userid = userId;
	}

	public String getUserid() {
		return userid;
	}

	public void setSchoolCode(String schoolcode) {
		this.schoolCode = schoolcode;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}

	public HashMap getClassMap() {
		return classMap;
	}

	public void setClassMap(HashMap classMap) {
		this.classMap = classMap;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	@Override
	public int describeContents() {
		// 0 declares that the flattened content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This write order is the parcel layout; a new field must be appended at the same position
		// here and in createFromParcel, or every later read is shifted.
		parcel.writeString(loginName);
		parcel.writeString(userid);
		parcel.writeString(schoolCode);
		parcel.writeString(username);
		parcel.writeString(schoolname);
		parcel.writeInt(userType);
		parcel.writeMap(classMap);
		parcel.writeString(roles);
	}

	public final static Parcelable.Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel parcel) {
			User user = new User();
			user.setLoginName(parcel.readString());
			user.setUserid(parcel.readString());
			user.setSchoolCode(parcel.readString());
			user.setUsername(parcel.readString());
			user.setSchoolname(parcel.readString());
			user.setUserType(parcel.readInt());
			// The class loader is used to rebuild map entries; a null classMap written by writeMap
			// is read back as null.
			user.setClassMap(parcel.readHashMap(HashMap.class.getClassLoader()));
			user.setRoles(parcel.readString());
			return user;
		}

		@Override
		public User[] newArray(int i) {
			return new User[i];
		}
	};
}
