package com.dalvedor.fspackage.utils;

public class Percentage {

	/**
	 * 
	 * @param fenzi
	 *            分子
	 * @param fenmu
	 *            分母
	 * @return 百分值，精确到两位小数
	 */
	public static float getPercentage(int fenzi, int fenmu) {
		float b = (float) fenzi / fenmu;

		b = (float) (Math.round(b * 100 * 100) / 100.0);
		return b;
	}
}
