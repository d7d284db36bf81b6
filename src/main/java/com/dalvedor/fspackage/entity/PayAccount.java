/*
 * Holds a payment account's state: an id, a count number, an operation date, the last payment
 * count and date, and a status code. Every field is set by the one constructor and can be replaced
 * through setters. Dates are kept as strings, and no parsing or checking happens here.
 */
package com.dalvedor.fspackage.entity;

/**
 * 缴费账户实体
 *
 */
public class PayAccount {

	private String id;
	
	private int countNum;
	
	private String operDate;
	
	private int lastPayCount;
	
	private String lastPayDate;
	
	private int status;
	
	/**
	 * Arguments are stored as given; none is checked for null or range.
	 */
	public PayAccount(String id, int countNum, String operDate,
			int lastPayCount, String lastPayDate, int status) {
		super();
		this.id = id;
		this.countNum = countNum;
		this.operDate = operDate;
		this.lastPayCount = lastPayCount;
		this.lastPayDate = lastPayDate;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCountNum() {
		return countNum;
	}

	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public String getOperDate() {
		return operDate;
	}

	public void setOperDate(String operDate) {
		this.operDate = operDate;
	}

	public int getLastPayCount() {
		return lastPayCount;
	}

	public void setLastPayCount(int lastPayCount) {
		this.lastPayCount = lastPayCount;
	}

	public String getLastPayDate() {
		return lastPayDate;
	}

	public void setLastPayDate(String lastPayDate) {
		this.lastPayDate = lastPayDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
