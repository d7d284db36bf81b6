package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 选择的一张图片，travels inside PhotoSerializable.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int image_id;// 图片id
	private String path_absolute;// 图片的绝对路径
	private String path_file;// 图片的 file:// 地址
	private boolean choose;// 是否选中

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	/**
	 * Read by the photo picker (CustomPhotoActivity) to show the earlier picks as chosen.
	 */
	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
