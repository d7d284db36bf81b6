package com.dalvedor.fspackage.entity;

/**
 * 缴费记录（/bank/orlist 的 data）
 */
public class PayRecord {

	private String id;// 缴费id
	private String date;// 缴费日期
	private int type;// 缴费方式
	private int serviceType;// 业务类型(消费，充值)；2 为捐赠短信
	private int status;// 缴费状态(成功或者失败)
	private String description;// 缴费描述
	private String payNumber;// 缴费金额

	public PayRecord(String id, String date, int type, int serviceType,
			int status, String description, String payNumber) {
		this.id = id;
		this.date = date;
		this.type = type;
		this.serviceType = serviceType;
		this.status = status;
		this.description = description;
		this.payNumber = payNumber;
	}

	public String getDate() {
		return date;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Two records are equal when their ids match; the record lists skip records already shown.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PayRecord)) {
			return false;
		}
		PayRecord other = (PayRecord) o;
		return other.id != null && other.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
