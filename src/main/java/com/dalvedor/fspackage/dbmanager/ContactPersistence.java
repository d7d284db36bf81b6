/*
 * Caches two contact lists per user: class teachers in mytheacher_contact and school staff in
 * school_contacts, each row keyed by userid plus contact id. The insert methods work as upserts:
 * they probe for the pair, then insert the row or overwrite its editable columns. The delete
 * methods clear a user's whole list. The select methods rebuild Contacts_Teacher objects and work
 * out each one's index letter from the name through Pinyin4j, instead of reading a stored value.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.Pinyin4j;

import java.util.ArrayList;
import java.util.List;

public class ContactPersistence {

	// ------------------------------------------------- 联系人
	private static final String INSERT_TEACHER_CONTACT = "insert into school_contacts(userid,id,name,phone,email,department,searcher_index,schoolcode) values(?,?,?,?,?,?,?,?)";
	private static final String SELECT_ALL_TEACHER_CONTACT = "select * from school_contacts where userid=?";
	private static final String DELETE_ALL_TEACHER_CONTACT = "delete from school_contacts where userid=?";
	private static final String SELECT_ONLY_TEACHER_CONTACT = "select * from school_contacts where userid=? and id=?";
	/**
	 * Where clause shared in form by both tables' update calls: userid, then contact id.
	 */
	private static final String UPDATE_ONLY_TEACHER_CONTACT = "userid=? and id=?";

	/**
	 * The class-teacher table keeps a role column but no department, search index or school code.
	 */
	private static final String INSERT_STUDENT_CONTACT = "insert into mytheacher_contact(userid,id,name,role,phone,email) values(?,?,?,?,?,?)";
	private static final String SELECT_ALL_STUDENT_CONTACT = "select * from mytheacher_contact where userid=?";
	private static final String DELETE_ALL_STUDENT_CONTACT = "delete from mytheacher_contact where userid=?";
	private static final String SELECT_ONLY_STUDENT_CONTACT = "select * from mytheacher_contact where userid=? and id=?";
	private static final String UPDATE_ONLY_STUDENT_CONTACT = "userid=? and id=?";


	/** 插入班级老师 */
	public static void insertStudentConstact(Context mcontext, String userId,
			Contacts_Teacher contacts_Teacher) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(
				SELECT_ONLY_STUDENT_CONTACT, new String[] { userId,
						contacts_Teacher.getId() });
		// Only a missing pair is inserted; otherwise name, role, phone and email are overwritten
		// in place. Running this again with the same contact therefore updates its row instead of
		// adding a second one.
		if (cursor.getCount() == 0) {
			dataBaseHelper.insert(INSERT_STUDENT_CONTACT, new String[] {
					userId, contacts_Teacher.getId(),
					contacts_Teacher.getName(), contacts_Teacher.getRole(),
					contacts_Teacher.getPhone(), contacts_Teacher.getEmail() });
		} else {
			ContentValues values = new ContentValues();
			values.put("name", contacts_Teacher.getName());
			values.put("role", contacts_Teacher.getRole());
			values.put("phone", contacts_Teacher.getPhone());
			values.put("email", contacts_Teacher.getEmail());
			dataBaseHelper.update("mytheacher_contact", values,
					UPDATE_ONLY_STUDENT_CONTACT, new String[] { userId,
							contacts_Teacher.getId() });
		}

		cursor.close();
	}

	/** 查询所有班级老师 */
	public static List<Contacts_Teacher> selectAllStudentConstact(
			Context mcontext, String userId) {
		List<Contacts_Teacher> contacts_Teachers = new ArrayList<Contacts_Teacher>();
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(
				SELECT_ALL_STUDENT_CONTACT, new String[] { userId });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Columns are looked up by name, so their order in the table does not matter. The
				// first constructor argument is always null here.
				Contacts_Teacher contacts_Teacher = new Contacts_Teacher(null, cursor.getString(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("role")), cursor.getString(cursor
						.getColumnIndex("phone")), cursor.getString(cursor
						.getColumnIndex("email")));
				// The index is set only when the name passes JudgeConstancUtils.isEmpty; otherwise
				// it keeps whatever the constructor gave it.
				if (!JudgeConstancUtils.isEmpty(contacts_Teacher.getName())) {
					String date = Pinyin4j.getHanyuPinyin(contacts_Teacher.getName());
					// The fallbacks run in order: "1", then the name's first character, then the
					// first character of the pinyin if Pinyin4j returns any. The last non-empty
					// choice wins, so a name whose pinyin is "wang" gets "w".
					String dateName = "1";
					if (contacts_Teacher.getName().length() > 0) {
						dateName = contacts_Teacher.getName().substring(0, 1);
					}
					if (date.length() > 0) {
						dateName = String.valueOf(date.charAt(0));
					}
					contacts_Teacher.setIndex(dateName);
				}
				contacts_Teachers.add(contacts_Teacher);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return contacts_Teachers;
	}

	/** 删除所有班级老师 */
	public static void deleteStudentConstact(Context mcontext, String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		// Removes every class-teacher row of this user; rows of other users stay.
		dataBaseHelper.executeSQL(DELETE_ALL_STUDENT_CONTACT, new String[] { userId });
	}

	/** 插入教职员工 */
	public static void insertTeacherConstact(Context mcontext, String userId,
			String schoolCode, Contacts_Teacher contacts_Teacher) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		Cursor cursor = dataBaseHelper.rawQueryquery(
				SELECT_ONLY_TEACHER_CONTACT, new String[] { userId,
						contacts_Teacher.getId() });
		// The insert stores schoolCode, and the caller's index goes into searcher_index. The
		// update branch overwrites name, department, phone, email and searcher_index but leaves
		// schoolcode as first written.
		if (cursor.getCount() == 0) {
			dataBaseHelper.insert(INSERT_TEACHER_CONTACT, new String[] {
					userId, contacts_Teacher.getId(),
					contacts_Teacher.getName(), contacts_Teacher.getPhone(),
					contacts_Teacher.getEmail(), contacts_Teacher.getDepartment(),
					contacts_Teacher.getIndex(),schoolCode});
		} else {
			ContentValues values = new ContentValues();
			values.put("name", contacts_Teacher.getName());
			values.put("department", contacts_Teacher.getDepartment());
			values.put("phone", contacts_Teacher.getPhone());
			values.put("email", contacts_Teacher.getEmail());
			values.put("searcher_index", contacts_Teacher.getIndex());
			dataBaseHelper.update("school_contacts", values,
					UPDATE_ONLY_TEACHER_CONTACT, new String[] { userId,
							contacts_Teacher.getId() });
		}

		cursor.close();
	}

	/** 查询所有教职员工 */
	public static List<Contacts_Teacher> selectAllTeacherConstact(
			Context mcontext, String userId) {
		List<Contacts_Teacher> contacts_Teachers = new ArrayList<Contacts_Teacher>();
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);

		Cursor cursor = dataBaseHelper.rawQueryquery(
				SELECT_ALL_TEACHER_CONTACT, new String[] { userId });
		if (cursor.getCount() > 0) {
			// A fresh cursor sits before the first row, so moveToNext both advances and lands on
			// the first row. The loop ends when moveToNext returns false.
			while (cursor.moveToNext()) {
				Contacts_Teacher contacts_Teacher = new Contacts_Teacher();
				contacts_Teacher.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				contacts_Teacher.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contacts_Teacher.setDepartment(cursor.getString(cursor
						.getColumnIndex("department")));
				contacts_Teacher.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contacts_Teacher.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));

				// Every row needs a non-null name, because the name is passed to Pinyin4j and its
				// length is read without a check. The index is worked out as in the class-teacher
				// reader, and the stored searcher_index and schoolcode are not read.
				String date = Pinyin4j.getHanyuPinyin(contacts_Teacher.getName());
				String dateName = "1";
				if (contacts_Teacher.getName().length() > 0) {
					dateName = contacts_Teacher.getName().substring(0, 1);
				}
				if (date.length() > 0) {
					dateName = String.valueOf(date.charAt(0));
				}
				contacts_Teacher.setIndex(dateName);

				contacts_Teachers.add(contacts_Teacher);
			}
		}
		cursor.close();
		return contacts_Teachers;
	}

	/** 删除所有教职员工 */
	public static void deleteTeacherConstact(Context mcontext, String userId) {
		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(mcontext);
		// Deletes all staff rows of this user, whatever their school code.
		dataBaseHelper.executeSQL(DELETE_ALL_TEACHER_CONTACT, new String[] { userId });

	}
}
