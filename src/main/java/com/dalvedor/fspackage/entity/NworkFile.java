/*
 * Pairs one submitted file's address with its integer type code. It is fixed at construction and
 * Serializable, so it can be put in a Bundle.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 学生提交练习中的一个文件（视频、音频或图片）
 */
public class NworkFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;// 文件地址
	private int type;// 文件类型，服务器给出的 type

	public NworkFile(String url, int type) {
		this.url = url;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}
}
