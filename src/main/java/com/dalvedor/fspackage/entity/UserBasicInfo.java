package com.dalvedor.fspackage.entity;

import java.util.List;

/**
 * 用户基本信息 with every class of the user (BasicDataParse.basicUserinfoDataParse2).
 */
public class UserBasicInfo {

	private String realname;// 姓名
	private String sex;// 性别
	private String logincode;// 登录账号
	private String mobile;// 手机号
	private int usertype;// 用户类型
	private List<ClassInfo> classs;// 班级列表

	public UserBasicInfo(String realname, String sex, String logincode,
			String mobile, int usertype, List<ClassInfo> classs) {
		this.realname = realname;
		this.sex = sex;
		this.logincode = logincode;
		this.mobile = mobile;
		this.usertype = usertype;
		this.classs = classs;
	}

	/**
	 * 班级信息
	 */
	public static class ClassInfo {

		private String classid;// 班级id
		private String classname;// 班级名称

		public ClassInfo(String classid, String classname) {
			this.classid = classid;
			this.classname = classname;
		}
	}
}
