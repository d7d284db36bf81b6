package com.dalvedor.fspackage.adapter;

/**
 * Text source for a wheel; items are looked up by index.
 */
public interface WheelAdapter {
	
	/**
	 * Gets count of items
	 * 
	 * @return 项目的数量
	 */
	public int getItemsCount();
	
	/**
	 * 返回项目
	 * 
	 * @param index
	 *          项目索引
	 * @return 项目
	 */
	public String getItem(int index);
	
	/**
	 * 项目最大值
	 * 
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
