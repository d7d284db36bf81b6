/*
 * Caches class-space posts in the classspace table, one row per user id and post id.
 * insertClassSpace adds a new post or, when the pair already exists, only refreshes its reply and
 * support counts, and updateOnlyClassSpaceSupport changes support alone. selectAllClassSpace first
 * finds a cutoff day, then reads the user's posts from that day on and splits the comma-joined
 * image column back into a list.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.ClassSpace;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级空间
 * */
public class ClassSpacePersistence {

	// ---------------------------------班级空间
	private static final String INSERT_CLASSSPACE = "insert into classspace(userid,id,uid,uname,content,date,reply,support,imgUrl) values(?,?,?,?,?,?,?,?,?)";
	private static final String SELECT_ONLY_CLASSSPACE = "select * from classspace where userid = ? and id=?";
	private static final String SELECT_ALL_CLASSSPACE = "select * from classspace where userid=? and datetime(date) >= ?";
	/**
	 * Returns distinct days, newest first, at most ten. It has no userid filter, so the days come
	 * from all rows of the table.
	 */
	private static final String SELECT_ALL_CLASSSPACE_LASTTIME = "select date(date) as time from classspace group by date(date) order by date desc limit 10";

	/**
	 * Where clause for the update calls, not a full statement; its placeholders take userId, then
	 * post id.
	 */
	private static final String UPDATA_ONLY_CLASSSPACE = "userid=? and id=?";

	/** 插入班级空间 */
	public static void insertClassSpace(Context mcontext, String userId,
			ClassSpace classSpace) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ONLY_CLASSSPACE,
				new String[] { userId, classSpace.getId() });
		// Only a missing pair is inserted. An existing post keeps its text, date and images and
		// has just its two counters overwritten.
		if (cursor.getCount() == 0) {
			// The image list must not be null, since its size is read directly.
			List<String> imgList = classSpace.getImgUrl();
			String imgStr = "";
			for (int i = 0; i < imgList.size(); i++) {
				imgStr += imgList.get(i) + ",";
			}
			// Each element left a trailing comma, so the last character is cut: images a and b
			// build "a,b," which becomes "a,b". An empty list gives an empty string with no comma,
			// which is stored as is.
			if (imgStr.contains(",")) {
				imgStr = imgStr.substring(0, imgStr.length() - 1);
			}

			dataBaseHelper.insert(INSERT_CLASSSPACE, new String[] { userId,
					classSpace.getId(), classSpace.getUid(),
					classSpace.getUname(), classSpace.getContent(),
					classSpace.getDate(), classSpace.getReply() + "",
					classSpace.getSupport() + "", imgStr });
		} else {
			ContentValues values = new ContentValues();
			values.put("reply", classSpace.getReply());
			values.put("support", classSpace.getSupport());
			dataBaseHelper.update("classspace", values, UPDATA_ONLY_CLASSSPACE,
					new String[] { userId, classSpace.getId() });
		}
		cursor.close();
	}

	/**
	 * 查询所有班级空间
	 * */
	public static List<ClassSpace> selectAllClassSpace(Context mcontext,
			String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		String lastTime = "1900-01-01";
		Cursor c = dataBaseHelper.rawQueryquery(
				SELECT_ALL_CLASSSPACE_LASTTIME, null);
		c.moveToFirst();
		// Each row overwrites lastTime, so it ends on the oldest of the returned days. With
		// fifteen distinct days that is the tenth newest; with none it stays 1900-01-01.
		while (!c.isAfterLast()) {
			lastTime = c.getString(c.getColumnIndex("time"));
			c.moveToNext();
		}
		c.close();

		List<ClassSpace> classSpaces = new ArrayList<ClassSpace>();
		// datetime(date) gives text such as YYYY-MM-DD HH:MM:SS, which is compared as a string
		// with the bare day, so posts on the cutoff day itself still match.
		Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ALL_CLASSSPACE,
				new String[] { userId, lastTime });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String uname = cursor.getString(cursor.getColumnIndex("uname"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				int reply = cursor.getInt(cursor.getColumnIndex("reply"));
				int support = cursor.getInt(cursor.getColumnIndex("support"));
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("imgUrl"));
				List<String> imgList = new ArrayList<String>();
				// An empty image column splits into one empty piece, which the length check drops,
				// so the post gets an empty list.
				String[] imgURl = imgUrl.split(",");
				for (int j = 0; j < imgURl.length; j++) {
					if (imgURl[j].length() > 0) {
						imgList.add(imgURl[j]);
					}
				}
				ClassSpace classSpace = new ClassSpace(id, uid, uname, date,
						content, reply, support, imgList);
				classSpaces.add(classSpace);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return classSpaces;
	}

	/** 更新班级空间点赞 */
	public static void updateOnlyClassSpaceSupport(Context mcontext,
			String userId, String id, int support) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		ContentValues values = new ContentValues();
		values.put("support", support);
		dataBaseHelper.update("classspace", values, UPDATA_ONLY_CLASSSPACE,
				new String[] { userId, id });
	}

}
