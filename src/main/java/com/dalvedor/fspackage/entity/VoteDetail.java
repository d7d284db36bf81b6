package com.dalvedor.fspackage.entity;

/**
 * 投票的一个选项（vote/detail 的 data 项）
 */
public class VoteDetail {

	private int count;// 投票总人数（每项相同）
	private int total;// 该选项的票数
	private int type;// 投票类型
	private String optionid;// 选项id
	private String optionids;// 用户投过的选项id，以","分隔
	private String option;// 选项内容
	private int no;// 序号

	public VoteDetail(int count, int total, int type, String optionid,
			String optionids, String option, int no) {
		this.count = count;
		this.total = total;
		this.type = type;
		this.optionid = optionid;
		this.optionids = optionids;
		this.option = option;
		this.no = no;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	public String getOptionid() {
		return optionid;
	}

	public String getOption() {
		return option;
	}

	public int getNo() {
		return no;
	}

	/**
	 * 是否是自己选择的选项: this option's id is one of the ids in optionids.
	 */
	public boolean isSelctedItem() {
		if (optionids == null || optionid == null) {
			return false;
		}
		String[] ids = optionids.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].trim().equals(optionid)) {
				return true;
			}
		}
		return false;
	}
}
