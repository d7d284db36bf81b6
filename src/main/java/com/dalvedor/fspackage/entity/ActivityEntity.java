package com.dalvedor.fspackage.entity;

/**
 * 活动（首页横幅）. Gson fills it from the "rows" of common/getdynamic, so the field names are the
 * JSON keys.
 */
public class ActivityEntity {

	private String title;// 活动标题
	private String imgurl;// 横幅图片地址
	private String httpurl;// 点击后打开的网页

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getHttpurl() {
		return httpurl;
	}
}
