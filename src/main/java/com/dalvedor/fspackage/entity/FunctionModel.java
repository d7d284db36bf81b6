/*
 * Describes one function module entry by its sort number, display name and code string such as
 * "3001", all fixed at construction.
 */
package com.dalvedor.fspackage.entity;

/**
 * 功能模块（功能页、个人中心的入口）
 */
public class FunctionModel {

	private int no;// 排序号
	private String name;// 模块名称
	private String code;// 模块编码，如 "3001"

	public FunctionModel(int no, String name, String code) {
		this.no = no;
		this.name = name;
		this.code = code;
	}

	public int getNo() {
		return no;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
