package com.dalvedor.fspackage.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图片列表的包装，passes the picked photos to and from the photo picker in a Bundle.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;// 图片列表

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
