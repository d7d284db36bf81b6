/*
 * Parses contact responses for students and teachers. Two methods map the whole response into a
 * ContactsBean with Gson. The other two run an incremental sync: they compare the response's
 * timestamp and deldate with stored per-user settings, wipe the cached contacts when deldate has
 * advanced, then insert each received contact into ContactPersistence and merge it into a list
 * owned by the caller. Every method reports to a DataParserComplete listener, using -2 for a parse
 * failure. The sync methods pass the Integer 1 on success, because their results live in the list
 * and the database.
 */
package com.dalvedor.fspackage.dataparse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.ContactPersistence;
import com.dalvedor.fspackage.entity.ContactsBean;
import com.dalvedor.fspackage.entity.Contacts_Teacher;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.JudgeConstancUtils;
import com.dalvedor.fspackage.utils.Pinyin4j;
import com.dalvedor.fspackage.utils.ZBLog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDataParser {

    /**
     * Log tag for the error paths, built from ModuleDataParse's class name.
     */
    private static final String TAG = ModuleDataParse.class.getName();

    /**
     * Gson maps the whole response, status field included, onto ContactsBean. Because the catch
     * covers Exception, Gson mapping errors are reported as -2 as well as JSONException.
     */
    public static void studentContactsDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("json:    ", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                ContactsBean contactsBean = new ContactsBean();
                Gson gson = new Gson();
                Type type = new TypeToken<ContactsBean>(){}.getType();
                //将json字符串转换成bean
                contactsBean = gson.fromJson(jsonObject.toString(),type);
                listener.parserCompleteSuccess(contactsBean);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (Exception e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * Same body as studentContactsDataParse; both map the response onto ContactsBean.
     */
    public static void teacherContactsDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("json:    ", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                ContactsBean contactsBean = new ContactsBean();
                Gson gson = new Gson();
                Type type = new TypeToken<ContactsBean>(){}.getType();
                //将json字符串转换成bean
                contactsBean = gson.fromJson(jsonObject.toString(),type);
                listener.parserCompleteSuccess(contactsBean);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (Exception e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * teacherLists belongs to the caller and is changed in place. It is cleared on a reset and
     * gets every parsed contact replaced or appended, so it must be a mutable list.
     */
    public static void studentContactDataParse(ZBApplication app,
                                               List<Contacts_Teacher> teacherLists,
                                               JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("studentContactDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject resJObject = jsonObject.getJSONObject("result");
                String newTimestamp = resJObject.getString("timestamp");
                String newDelDate = resJObject.getString("deldate");
                String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "sContactsNewestDate");

                String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "sContactsDelDate");
                // A server deldate that sorts after the stored one as a string means the contact
                // set must be rebuilt. The list and the cached table are wiped here and refilled
                // from this response. For example, a stored "A" with a server "B" triggers the
                // wipe; equal values do not.
                if (newDelDate.compareTo(delData) > 0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "sContactsDelDate", newDelDate);
                    teacherLists.clear();
                    ContactPersistence.deleteStudentConstact(app.getApplicationContext(), app.getUser_2().getUserid());
                }
                // The newest timestamp is saved before the data array is parsed, so a
                // JSONException later still leaves it advanced.
                if (newTimestamp.compareTo(newestData)>0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "sContactsNewestDate", newTimestamp);
                }

                JSONArray jsonArray = resJObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id");
                    String name = jsonObject1.getString("name");
                    String role = jsonObject1.getString("role");
                    String phone = jsonObject1.getString("phone");
                    String email = jsonObject1.getString("email");
                    final Contacts_Teacher teacher = new Contacts_Teacher(null, id, name, role, phone,email);
                    // The index letter is the first character of the name's pinyin. If Pinyin4j
                    // returns an empty string, the name's own first character is used instead; for
                    // the name "Bo" with empty pinyin, the index would be "B".
                    if(!JudgeConstancUtils.isEmpty(teacher.getName())) {
                        String pinyin = Pinyin4j.getHanyuPinyin(teacher.getName());
                        String s = teacher.getName().length() > 0 ? teacher.getName().substring(0, 1) : "1";
                        if (pinyin.length() > 0) {
                            s = String.valueOf(pinyin.charAt(0));
                        }
                        teacher.setIndex(s);
                    }
                    // Each contact is written to the cache before the list merge. contains and
                    // indexOf use Contacts_Teacher's equality, so a matching entry is replaced at
                    // its position and an unmatched one is appended at the end.
                    ContactPersistence.insertStudentConstact(app.getApplicationContext(), app.getUser_2().getUserid(), teacher);
                    if (teacherLists.contains(teacher)) {
                        int index = teacherLists.indexOf(teacher);
                        teacherLists.set(index, teacher);
                    } else {
                        teacherLists.add(teacher);
                    }
                }
                listener.parserCompleteSuccess(1);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }
    }

    /**
     * Runs the same sync as studentContactDataParse, with the tContacts keys and the teacher
     * table. The difference is that each Contacts_Teacher is filled through setters, and entries
     * whose first character fails the filter below are dropped.
     */
    public static void teacherContactDataParse(ZBApplication app,
                                               List<Contacts_Teacher> filterLists,
                                               JSONObject jsonObject,
                                               DataParserComplete listener) {
        try {
            ZBLog.e("teacherContactDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject resJObject = jsonObject.getJSONObject("result");
                String newTimestamp = resJObject.getString("timestamp");
                String newDelDate = resJObject.getString("deldate");
                String newestData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "tContactsNewestDate");

                String delData = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "tContactsDelDate");

                if (newDelDate.compareTo(delData) > 0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "tContactsDelDate", newDelDate);
                    filterLists.clear();
                    ContactPersistence.deleteTeacherConstact(app.getApplicationContext(), app.getUser_2().getUserid());

                }

                if (newTimestamp.compareTo(newestData) >0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "tContactsNewestDate", newTimestamp);
                }
                JSONArray jsonArray = resJObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    final Contacts_Teacher teacher = new Contacts_Teacher();
                    String id = jsonObject1.getString("id");
                    String name = jsonObject1.getString("name");
                    String dept = jsonObject1.getString("dept");
                    // An empty department is replaced by the fixed label 其它 before the teacher is
                    // stored.
                    if(dept.equals("")){
                        dept = "其它";
                    }
                    String phone = jsonObject1.getString("phone");
                    String email = jsonObject1.getString("email");
                    // headpinyin is only the first character of the name, or empty for an empty
                    // name, and is used only by the filter below.
                    String headpinyin = name.length() > 0 ? name.substring(0, 1) : "";

                    // skip entries whose name is empty or starts with a number
                    if(!headpinyin.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                        String pinyin = Pinyin4j.getHanyuPinyin(name);
                        String index = name.length() > 0 ? name.substring(0, 1) : "1";
                        if (pinyin.length() > 0) {
                            index = String.valueOf(pinyin.charAt(0));
                        }
                        teacher.setId(id);
                        teacher.setName(name);
                        teacher.setDepartment(dept);
                        teacher.setPhone(phone);
                        teacher.setEmail(email);
                        teacher.setIndex(index);

                        // Teacher contacts are cached with the user's school code as well as the
                        // user id.
                        ContactPersistence.insertTeacherConstact(app.getApplicationContext(),
                                app.getUser_2().getUserid(), app.getUser_2().getSchoolCode(), teacher);

                        if (filterLists.contains(teacher)) {
                            int indexof = filterLists.indexOf(teacher);

                            filterLists.set(indexof, teacher);
                        } else {
                            filterLists.add(teacher);
                        }
                    }
                }
                listener.parserCompleteSuccess(1);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
            ZBLog.e(TAG, e.toString());
        }

    }
}
