/*
 * Caches student lists per class and contact sections per user as serialized files under
 * Constant.Cache_Path. Each file is named by a fixed prefix plus the id, so class id 42 is stored
 * as class_student_42. The public methods are synchronized on the class, so within one process a
 * read never overlaps a write. Failures are logged, and reads then return null.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.entity.Student;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 班级学生与学校通讯录的文件缓存（Constant.Cache_Path 下），先显示缓存再用服务器数据更新
 */
public class DataCacheManager {
	private static final String TAG = "DataCacheManager";

	private static final String CLASS_STUDENT_PREFIX = "class_student_";
	private static final String CONTACTS_PREFIX = "school_contacts_";

	public static synchronized void saveClassStudent(String classid, ArrayList<Student> students) {
		// Writes a copy so that later changes to the caller's list cannot affect what is
		// serialized.
		write(CLASS_STUDENT_PREFIX + classid, new ArrayList<Student>(students));
	}

	/**
	 * 没有缓存时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static synchronized ArrayList<Student> readClasStudent(String classid) {
		return (ArrayList<Student>) read(CLASS_STUDENT_PREFIX + classid);
	}

	public static synchronized void saveContacts(String userid, ArrayList<SectionEntity> sections) {
		write(CONTACTS_PREFIX + userid, new ArrayList<SectionEntity>(sections));
	}

	/**
	 * 没有缓存时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static synchronized ArrayList<SectionEntity> readContacts(String userid) {
		return (ArrayList<SectionEntity>) read(CONTACTS_PREFIX + userid);
	}

	private static void write(String name, Object object) {
		File dir = new File(Constant.Cache_Path);
		// Creates the cache directory on demand. Its result is not checked, so a missing directory
		// shows up as a logged write failure.
		dir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
			out.writeObject(object);
		} catch (Exception e) {
			ZBLog.e(TAG, "写缓存失败 " + name + ": " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			}
		}
	}

	private static Object read(String name) {
		File file = new File(Constant.Cache_Path, name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			// When the ObjectInputStream constructor throws, only fis is open, and the finally
			// block closes it directly.
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis);
			return in.readObject();
		} catch (Exception e) {
			ZBLog.e(TAG, "读缓存失败 " + name + ": " + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					ZBLog.e(TAG, e.toString());
				}
			}
		}
	}
}
