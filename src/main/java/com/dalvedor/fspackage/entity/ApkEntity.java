/*
 * Holds one update check result: the constructor takes all four values at once and the class has
 * only getters, so a built instance never changes.
 */
package com.dalvedor.fspackage.entity;

/**
 * 应用更新信息（account/update 的 data）
 */
public class ApkEntity {

	private String url;// 新版本安装包地址
	private String content;// 更新内容
	private String contentlength;// 安装包大小，服务器的 filelenght
	private int updateType;// 是否强制更新：1 强制，0 可选（isenforce）

	public ApkEntity(String url, String content, String contentlength,
			int updateType) {
		this.url = url;
		this.content = content;
		this.contentlength = contentlength;
		this.updateType = updateType;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getContentlength() {
		return contentlength;
	}

	public int getUpdateType() {
		return updateType;
	}
}
