/*
 * Holds one bound account: login name, bindId, school code and name, user type, stored password
 * and status counters. The no-argument constructor starts islogin at 1. The full constructor takes
 * islogin and bindStatus from the caller and always starts flagcount at 0. Equality compares
 * bindId only, so two objects with the same bindId count as equal even when their other fields
 * differ.
 */
package com.dalvedor.fspackage.entity;

public class BindUser {

	private String loginName;
	
	private String bindId;
	
	private String schoolCode;
	
	private String username;
	
	private int userType;
	
	private String schoolname;
	
	private int islogin;
	
	private int flagcount;
	
	private int bindStatus;
	
	private String pwd;

	 
	
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public BindUser() {
		// Only islogin is set here; the other fields keep Java defaults, which are null for
		// strings and 0 for ints.
		islogin = 1;
	}

	public BindUser(String loginName, String bindId
			, String schoolCode, String username,
			int userType, String schoolname,int islogin,int bindStatus,String  pwd) {
		super();
		this.loginName = loginName;
		this.bindId = bindId;
		this.schoolCode = schoolCode;
		this.username = username;
		this.userType = userType;
		this.schoolname = schoolname;
		this.islogin = islogin;
		// flagcount is not a constructor parameter; it starts at 0 and changes only through
		// setFlagcount.
		this.flagcount = 0;
		this.bindStatus = bindStatus;
		this.pwd = pwd;
	}


	public int getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}

	public int getIslogin() {
		return islogin;
	}

	public void setIslogin(int islogin) {
		this.islogin = islogin;
	}

	public int getFlagcount() {
		return flagcount;
	}

	public void setFlagcount(int flagcount) {
		this.flagcount = flagcount;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getBindId() {
		return bindId;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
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

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	
	/**
	 * 重写equlas方法
	 */
	@Override
	public boolean equals(Object o) {
		BindUser bindUser = (BindUser)o;
		// Only bindId is compared; loginName, schoolCode and the other fields play no part.
		return bindUser.getBindId().equals(this.getBindId());
	}

}
