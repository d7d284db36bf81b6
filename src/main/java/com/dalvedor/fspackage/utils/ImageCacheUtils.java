package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.app.ZBApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * 图片缓存的定期清理：每天第一次加载图片时清空内存与磁盘缓存，让头像等图片重新下载
 */
public class ImageCacheUtils {

	private static final String CONFIG_FILE = "image_cache_config";
	private static final String CLEAR_DATE_KEY = "clear_date";

	/**
	 * 今天还没有清理过时清理缓存；返回是否清理了
	 */
	public static boolean isNeedClearCacher(ZBApplication app) {
		String today = DateUtils.dateToString(new Date());
		String lastDate = ConfigFileUtils.getConfigInfo(app, CONFIG_FILE, CLEAR_DATE_KEY);
		if (today.equals(lastDate)) {
			return false;
		}
		ConfigFileUtils.save(app, CONFIG_FILE, CLEAR_DATE_KEY, today);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		return true;
	}
}
