/*
 * Turns server JSON replies for notices, homework, attendance and class rosters into entity
 * objects, stores them for the current user, and reports each outcome to a DataParserComplete
 * listener. Every method follows the same path. It reads the integer "msg" and parses the payload
 * only when that equals the success constant. Otherwise it passes that code to parserCompleteFail,
 * and it passes -2 for any JSONException. Five of the six methods also compare the server's
 * "timestamp" and "deldate" strings with values kept per user through ConfigFileUtils. A newer
 * deletion stamp wipes that user's stored rows before the new rows are parsed, and a newer
 * timestamp is saved for the next request. Homework and its map, and attendance and its map, are
 * owned by the caller, filled in place and handed back through the listener.
 */
package com.dalvedor.fspackage.dataparse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.AttenPersistence;
import com.dalvedor.fspackage.dbmanager.LoadingStudentDataPersistence;
import com.dalvedor.fspackage.dbmanager.NoticePersistence;
import com.dalvedor.fspackage.entity.Attance;
import com.dalvedor.fspackage.entity.Notices;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.entity.Work;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DataCacheManager;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.Pinyin4j;
import com.dalvedor.fspackage.utils.WorkTimeComparator;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse routines; each reads the user id and school code from the
 * application's current user, so a user must be logged in before any of them runs.
 */
public class ModuleDataParse {
	private static final String TAG = ModuleDataParse.class.getName();

	/**
	 * Parses received notices. It returns every parsed notice to the listener but writes them to
	 * local storage only when page is "1".
	 */
	public static void noticDataParse(ZBApplication app, String page, JSONObject jsonObject, DataParserComplete listener) {
		ZBLog.e("noticDataParse", jsonObject.toString());
		try {
			// A missing "msg" key throws JSONException and ends up as failure code -2, like any
			// other malformed field.
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject resJObject = jsonObject.getJSONObject("result");
				String newTimestamp = resJObject.getString("timestamp");// 最新时间戳
				String newDelDate = resJObject.getString("deldate");// 删除的时间戳
				String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "noticNewestDate");
				String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "noticDelDate");
				// Stamps are compared as strings, so the order holds only while both sides share
				// one fixed-width format; for example "1500".compareTo("1499") is positive and
				// counts as newer, while "999" would wrongly beat "1000".
				if (newDelDate.compareTo(delData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "noticDelDate", newDelDate);
					// The wipe happens before the loop below, so the rows of this reply become the
					// only stored notices for the user.
					NoticePersistence.deleteNotice(app.getApplicationContext(), app.getUser_2().getUserid());
				}
				if (newTimestamp.compareTo(newestData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "noticNewestDate", newTimestamp);
				}

				String id;
				String editorid;
				String title;
				String remark;
				String date;
				String user;
				ArrayList<Notices> resultArray = new ArrayList<Notices>();
				JSONArray jsonArray = resJObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					id = jsonObject1.getString("id");
					editorid = jsonObject1.getString("userid");
					title = jsonObject1.getString("title");
					remark = jsonObject1.getString("remark");
					date = jsonObject1.getString("date");
					user = jsonObject1.getString("user");
					int isread = jsonObject1.getInt("isread");

					Notices notices = new Notices(app.getUser_2().getUserid(), editorid, app.getUser_2().getSchoolCode(), title, id, remark, date, user, isread);
					// Later pages are only appended to the listener's result, which keeps the
					// stored copy limited to the first page of the latest fetch.
					if (page.equals("1")) {
						NoticePersistence.insertNotice(app.getApplicationContext(), app.getUser_2().getUserid(), notices);
					}
					resultArray.add(notices);
				}
				listener.parserCompleteSuccess(resultArray);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			// -2 is the shared code for a reply whose structure did not match what this parser
			// expects.
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Parses the whole-school notice list, which lives at the top level of the reply rather than
	 * under "result". It has no deletion stamp, so stored rows are never wiped here; page "1" rows
	 * are added through insertTotalNotice.
	 */
	public static void noticTotalDataParse(ZBApplication app, String page, JSONObject jsonObject, DataParserComplete listener) {
		ZBLog.e("noticDataParse", jsonObject.toString());
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				// The newest stamp comes from "date" here, and is saved under its own key so it
				// does not collide with the received-notice stamp.
				String newTimestamp = jsonObject.getString("date");// 最新时间戳
				String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "tnoticNewestDate");
				if (newTimestamp.compareTo(newestData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "tnoticNewestDate", newTimestamp);
				}

				String id;
				String editorid;
				String title;
				String remark = "";
				String date;
				String user;
				// This reply carries no body text or read flag, so every notice gets an empty
				// remark and counts as read (1).
				int isread = 1;
				ArrayList<Notices> resultArray = new ArrayList<Notices>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					id = jsonObject1.getString("id");
					editorid = jsonObject1.getString("userid");
					title = jsonObject1.getString("title");
					date = jsonObject1.getString("date");
					// The author name is read from "username", unlike the received-notice reply,
					// which uses "user".
					user = jsonObject1.getString("username");

					Notices notices = new Notices(app.getUser_2().getUserid(), editorid, app.getUser_2().getSchoolCode(), title, id, remark, date, user, isread);
					if (page.equals("1")) {
						NoticePersistence.insertTotalNotice(app.getApplicationContext(), app.getUser_2().getUserid(), notices);
					}
					resultArray.add(notices);
				}
				listener.parserCompleteSuccess(resultArray);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Parses notices the current user has sent, with the same stamp handling as received notices
	 * but separate config keys and storage.
	 */
	public static void sendNoticDataParse(ZBApplication app, String page, JSONObject jsonObject, DataParserComplete listener) {
		ZBLog.e("sendNoticDataParse", jsonObject.toString());
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject resJObject = jsonObject.getJSONObject("result");
				String newTimestamp = resJObject.getString("timestamp");// 最新时间戳
				String newDelDate = resJObject.getString("deldate");// 删除的时间戳
				String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "sendNoticNewestDate");
				String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "sendNoticDelDate");
				if (newDelDate.compareTo(delData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "sendNoticDelDate", newDelDate);
					NoticePersistence.deleteSendNotice(app.getApplicationContext(), app.getUser_2().getUserid());
				}
				if (newTimestamp.compareTo(newestData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "sendNoticNewestDate", newTimestamp);
				}

				String id;
				String title;
				String remark;
				String date;
				ArrayList<Notices> resultArray = new ArrayList<Notices>();
				JSONArray jsonArray = resJObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					id = jsonObject1.getString("id");
					title = jsonObject1.getString("title");
					remark = jsonObject1.getString("remark");
					date = jsonObject1.getString("date");
					// Owner and editor are both the current user, the author name comes from the
					// logged-in user, and the read flag is fixed at 1 because the reply holds none
					// of these.
					Notices notices = new Notices(app.getUser_2().getUserid(), app.getUser_2().getUserid(), app.getUser_2().getSchoolCode(), title, id, remark, date,
							app.getUser_2().getUsername(), 1);
					if (page.equals("1")) {
						NoticePersistence.insertSendNotice(app.getApplicationContext(), app.getUser_2().getUserid(), notices);
					}
					resultArray.add(notices);
				}
				listener.parserCompleteSuccess(resultArray);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Merges homework into the caller's map, keyed by day and holding a list of Work per day. The
	 * same map object is mutated and passed to the listener, so entries from earlier pages stay in
	 * it.
	 */
	public static void workListDataParse(ZBApplication app, Context context, String page, HashMap<String, ArrayList<Work>> worklist, JSONObject jsonObject, DataParserComplete listener) {
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject resJObject = jsonObject.getJSONObject("result");
				String newTimestamp = resJObject.getString("timestamp");// 最新时间戳
				String newDelDate = resJObject.getString("deldate");// 删除的时间戳
				String workid;
				String date;
				String content;
				String subject;
				String classname;
				String teachername;
				String teacherid;
				// Stamp checks and wipes run only for the first page, so paging further back never
				// clears what was just loaded.
				if (page.equals("1")) {
					String newestData = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(), "workNewestDate");
					String delData = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(), "workDelDate");
					if (newDelDate.compareTo(delData) > 0) {
						ConfigFileUtils.save(context, app.getUser_2().getUserid(), "workDelDate", newDelDate);
						// Counting first avoids a delete, and avoids clearing the map, when the
						// user has no stored rows; when rows are deleted, the map is cleared too,
						// so stale items vanish from the screen as well.
						Cursor cursor = app.helper.rawQueryquery("select * from work where userid=?", new String[] { app.getUser_2().getUserid() });
						int count = cursor.getCount();
						cursor.close();
						if (count > 0) {
							app.helper.delete("delete from work where userid='" + app.getUser_2().getUserid() + "'");
							ZBLog.e(TAG, "删除数据库");
							worklist.clear();
						}
					}
					if (newTimestamp.compareTo(newestData) > 0) {
						ConfigFileUtils.save(context, app.getUser_2().getUserid(), "workNewestDate", newTimestamp);
					}
				}

				JSONArray jsonArray = resJObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					workid = jsonObject1.getString("id");
					date = jsonObject1.getString("date");
					// The raw date is parsed and reformatted by DateUtils, so every item whose
					// date maps to the same string lands in one list.
					String key = DateUtils.dateToString(DateUtils.stringToDate(date));
					// An item already in that day's list with the same workid is skipped entirely,
					// so fetching a page twice adds no duplicates to memory or storage.
					if (worklist.containsKey(key)) {
						ArrayList<Work> list = worklist.get(key);
						boolean isExist = false;
						for (int n = 0; n < list.size(); n++) {
							Work work1 = list.get(n);
							if (work1.getWorkid().equals(workid)) {
								isExist = true;
								break;
							}
						}
						if (isExist) {
							continue;
						}
					}

					content = jsonObject1.getString("content");
					subject = jsonObject1.getString("subject");
					classname = "";
					teachername = "";
					// Teachers get a class name and are themselves the poster. Other users get the
					// posting teacher's id and name from "postuserId" and "tname".
					if (app.isTeacher()) {
						classname = jsonObject1.getString("classname");
						teacherid = app.getUser_2().getUserid();
					} else {
						teacherid = jsonObject1.getString("postuserId");
						teachername = jsonObject1.getString("tname");
					}

					Work work = new Work(workid, date, subject, teachername, content, classname, teacherid);
					// 插入数据库
					Cursor cursor = app.helper.rawQueryquery("select workid from work where userid=? and workid=?", new String[] { app.getUser_2().getUserid(), workid });
					int count = cursor.getCount();
					cursor.close();
					if (count == 0) {
						ContentValues values = new ContentValues();
						values.put("userid", app.getUser_2().getUserid());
						values.put("workid", workid);
						values.put("classname", classname);
						values.put("content", content);
						values.put("subject", subject);
						values.put("date", date);
						values.put("teacherid", teacherid);
						values.put("teachername", teachername);
						if (page.equals("1")) {
							app.helper.insert("work", values);
							ZBLog.e(TAG, "插入数据库");
						}
					}
					// 插入链表
					if (worklist.containsKey(key)) {
						ArrayList<Work> arrayList = worklist.get(key);
						arrayList.add(work);
						Collections.sort(arrayList, new WorkTimeComparator());
					} else {
						ArrayList<Work> arrayList = new ArrayList<Work>();
						arrayList.add(work);
						worklist.put(key, arrayList);
					}
				}
				// The listener receives the same map that was passed in, now holding the merged
				// result.
				listener.parserCompleteSuccess(worklist);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Merges attendance into the caller's day-keyed map. Unlike homework, the stamps are checked
	 * on every page and each parsed record is stored whatever the page.
	 */
	public static void attenceListDataParse(ZBApplication app, String page, HashMap<String, ArrayList<Attance>> attenceData, JSONObject jsonObject, DataParserComplete listener) {
		ZBLog.e("attenceListDataParse", jsonObject.toString());
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject resJObject = jsonObject.getJSONObject("result");
				String newTimestamp = resJObject.getString("timestamp");// 最新时间戳
				String newDelDate = resJObject.getString("deldate");// 删除的时间戳
				String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "attenceNewestDate");
				String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "attenceDelDate");
				if (newDelDate.compareTo(delData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "attenceDelDate", newDelDate);
					// The in-memory map is cleared along with storage, so a deletion on the server
					// drops records already on screen.
					attenceData.clear();
					AttenPersistence.deleteAtten(app.getApplicationContext(), app.getUser_2().getUserid());
				}
				if (newTimestamp.compareTo(newestData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "attenceNewestDate", newTimestamp);
				}
				JSONArray jsonArray = resJObject.getJSONArray("data");
				String attid;
				String date;
				int status;
				String studentname;
				String teachname;
				String subjectname;
				int section;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					attid = jsonObject1.getString("attid");
					date = jsonObject1.getString("attdate");
					// Same day key derivation as homework, through DateUtils.
					String key = DateUtils.dateToString(DateUtils.stringToDate(date));
					status = jsonObject1.getInt("status");
					section = jsonObject1.getInt("section");
					teachname = jsonObject1.getString("teachname");// 班级名
					studentname = "";
					subjectname = "";
					// Teachers see the student's name, and other users see the subject. The unused
					// field stays an empty string rather than null.
					if (app.isTeacher()) {
						studentname = jsonObject1.getString("studentname");// 学生名
					} else {
						subjectname = jsonObject1.getString("subjectname");
					}
					Attance attance = new Attance(app.getApplicationContext());
					attance.setAttid(attid);
					attance.setDate(date);
					attance.setName(studentname);
					attance.setClassName(teachname);
					attance.setSection(section);
					attance.setStatus(status);
					attance.setSubject(subjectname);
					// Stored on every page; whether repeats overwrite or duplicate depends on
					// AttenPersistence.
					AttenPersistence.insertAtten(app.getApplicationContext(), app.getUser_2().getUserid(), attance);
					if (attenceData.containsKey(key)) {
						ArrayList<Attance> list = attenceData.get(key);
						// contains and indexOf use Attance equality, so a matching record is
						// replaced at its current position rather than appended; order within a
						// day follows arrival.
						if (list.contains(attance)) {
							int index = list.indexOf(attance);
							list.set(index, attance);
						} else {
							list.add(attance);
						}
					} else {
						ArrayList<Attance> arrayList = new ArrayList<Attance>();
						arrayList.add(attance);
						attenceData.put(key, arrayList);
					}
				}

				listener.parserCompleteSuccess(attenceData);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Parses one class's roster for a teacher, storing every student under the class id and name
	 * and returning them in reply order.
	 */
	public static void loadClassStudentDataParse(final ZBApplication app, final String classid, final String classname, JSONObject jsonObject, DataParserComplete listener) {
		ZBLog.e("teacherLoadStudentDataParse", jsonObject.toString());
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				JSONObject resJObject = jsonObject.getJSONObject("result");
				String newTimestamp = resJObject.getString("timestamp");// 最新时间戳
				String newDelDate = resJObject.getString("deldate");// 删除的时间戳
				// Stamp keys are prefixed with the class id, so each class keeps its own sync
				// state for the same user.
				String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), classid + "stulistNewestDate");
				String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), classid + "stulistDelDate");
				if (newDelDate.compareTo(delData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), classid + "stulistDelDate", newDelDate);
					LoadingStudentDataPersistence.deleteClassStudent(app.getApplicationContext(), app.getUser_2().getUserid(), classid);
				}
				if (newTimestamp.compareTo(newestData) > 0) {
					ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), classid + "stulistNewestDate", newTimestamp);
				}

				String index;
				String studentid;
				String studentname;
				String studentcode;
				String pinyin;

				ArrayList<Student> resultArrays = new ArrayList<Student>();
				JSONArray jsonArray = resJObject.getJSONArray("data");
				Student student;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					student = new Student();
					studentid = jsonObject1.getString("id");
					studentname = jsonObject1.getString("name");
					studentcode = jsonObject1.getString("code");

					// The index letter falls back in steps: "1" by default, then the first
					// character of the name, then the first letter of its pinyin. If
					// getHanyuPinyin returns "zhangsan", the index is "z"; an empty name with
					// empty pinyin keeps "1".
					pinyin = Pinyin4j.getHanyuPinyin(studentname);
					index = "1";
					if (studentname.length() > 0) {
						index = studentname.substring(0, 1);
					}

					if (pinyin.length() > 0) {
						index = String.valueOf(pinyin.charAt(0));
					}

					student.setIndex(index);
					student.setName(studentname);
					student.setCode(studentcode);
					student.setId(studentid);
					student.setCheak(false);

					// Each student is stored as parsed; there is no page check, because the roster
					// arrives in a single reply.
					LoadingStudentDataPersistence.insertStudent(app.getApplicationContext(), app.getUser_2().getUserid(), classid, classname, student);
					if (!resultArrays.contains(student)) {
						resultArrays.add(student);
					} else {
						resultArrays.add(student);
					}
				}
				listener.parserCompleteSuccess(resultArrays);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}

	/**
	 * Parses a student list with no timestamps and no database writes. The list is cached per
	 * class through DataCacheManager instead.
	 */
	public static void loadStudentListDataParse(final ZBApplication app, final String classid, final String classname, JSONObject jsonObject, DataParserComplete listener) {
		try {
			int response = jsonObject.getInt("msg");
			if (response == Constant.RESPONSE_STATUS_SUCESS) {
				ZBLog.e("开始解析数据", "***********************");

				String index;
				String studentid;
				String studentname;
				String pinyin;

				// The list sits at the top level under "data", not under "result".
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				ArrayList<Student> resultArrays = new ArrayList<Student>();
				Student student;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					student = new Student();
					studentid = jsonObject1.getString("id");
					studentname = jsonObject1.getString("name");
					pinyin = Pinyin4j.getHanyuPinyin(studentname);
					index = "1";
					if (studentname.length() > 0) {
						index = studentname.substring(0, 1);
					}

					if (pinyin.length() > 0) {
						index = String.valueOf(pinyin.charAt(0));
					}

					student.setIndex(index);
					student.setName(studentname);
					// This reply provides no student code, so it is set to an empty string.
					student.setCode("");
					student.setId(studentid);
					student.setCheak(false);
					if (!resultArrays.contains(student)) {
						resultArrays.add(student);
					} else {
						resultArrays.add(student);
					}
				}
				ZBLog.e("开始解析数据完成", "***********************");
				// The cache is written on a new thread, and the listener is called right away
				// without waiting for that save to finish.
				new Thread(
					new Runnable() {
						@Override
						public void run() {
							DataCacheManager.saveClassStudent(classid, resultArrays);
						}
					}
				).start();
				listener.parserCompleteSuccess(resultArrays);
			} else {
				listener.parserCompleteFail(response);
			}
		} catch (JSONException e) {
			listener.parserCompleteFail(-2);
			ZBLog.e(TAG, e.toString());
		}
	}
}
