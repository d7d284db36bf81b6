/*
 * Loads the current user's classes from the local userinfo table through one shared query, filling
 * either two parallel lists or a list of entities. Both loaders clear their output first, so an
 * empty result leaves empty lists.
 */
package com.dalvedor.fspackage.utils;

import android.database.Cursor;

import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.TeachClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户的班级，读自 userinfo 表（每个班级一行，由 teacher/ 个人信息接口写入）
 */
public class ClassDataUtils {

	/**
	 * 把班级id与班级名称按相同顺序装入两个列表（先清空）
	 */
	public static void getClassData(ZBApplication app, List<String> cids, List<String> cnames) {
		cids.clear();
		cnames.clear();
		Cursor cursor = queryClasses(app);
		try {
			while (cursor.moveToNext()) {
				cids.add(cursor.getString(cursor.getColumnIndex("classid")));
				cnames.add(cursor.getString(cursor.getColumnIndex("classname")));
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			cursor.close();
		}
	}

	/**
	 * 把班级装入列表（先清空）
	 */
	public static void getClassData(ZBApplication app, ArrayList<TeachClassEntity> classes) {
		classes.clear();
		Cursor cursor = queryClasses(app);
		try {
			while (cursor.moveToNext()) {
				classes.add(new TeachClassEntity(cursor.getString(cursor.getColumnIndex("classid")),
						cursor.getString(cursor.getColumnIndex("classname"))));
			}
		} finally {
			cursor.close();
		}
	}

	private static Cursor queryClasses(ZBApplication app) {
		// Filters by the logged-in user from getUser_2, so a user must be set before either loader
		// is called.
		return app.helper.rawQueryquery("select classid, classname from userinfo where userid=?",
				new String[] { app.getUser_2().getUserid() });
	}
}
