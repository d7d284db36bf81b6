package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.entity.Party;

import java.io.Serializable;
import java.util.List;

/**
 * 在 Intent 中传递选中的学生列表
 */
public class HelpBind implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Party> data;

	public HelpBind(List<Party> data) {
		this.data = data;
	}

	public List<Party> getData() {
		return data;
	}
}
