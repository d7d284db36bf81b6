package com.dalvedor.fspackage.entity;

/**
 * 举报类型（ReportActivity 的一项）
 */
public class Report {

	private String name;// 举报类型名称
	private boolean check;// 是否选中

	public Report(String name, boolean check) {
		this.name = name;
		this.check = check;
	}

	/**
	 * Read by ReportAdapter to label the row.
	 */
	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
