/*
 * Models a contacts response: a date, a message and a list of departments. Each department holds
 * its number, name, id and a list of teachers, and each teacher has a name, number, id and phone.
 * Callers read and write these public fields directly, because there are no accessors.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;
import java.util.List;

public class ContactsBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * date
	 */
	public String date;

	/**
	 * msg
	 */
	public String msg;

	/**
	 * data
	 */
	public List<Data> data;
	
	/**
	 * 一级数据
	 * 
	 */
	public static class Data {

		/**
		 * deptno
		 */
		public String deptno;

		/**
		 * deptname
		 */
		public String deptname;
		
		/**
		 * deptid
		 */
		public String deptid;

		/**
		 * tlist
		 */
		public List<TeacherInfo> tlist;

	}
	
	/**
	 * 二级数据
	 */
	public static class TeacherInfo {

		/**
		 * teachername
		 */
		public String teachername;

		/**
		 * teacherno
		 */
		public String teacherno;

		/**
		 * teacherid
		 */
		public String teacherid;
		

		/**
		 * phone
		 */
		public String phone;

	}

}
