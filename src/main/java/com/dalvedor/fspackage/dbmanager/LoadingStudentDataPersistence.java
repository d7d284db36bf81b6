/*
 * Stores and reads the students of one class for one user in the teacher_student table, each time
 * through the DataBaseHelper instance obtained from the context. insertStudent writes a student or
 * refreshes an existing one, keyed by userid, student id and classid. selectAllStudent rebuilds
 * Student objects for a class, each with a derived index letter, and deleteClassStudent removes
 * every student row of that class for the user.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Student;
import com.dalvedor.fspackage.utils.Pinyin4j;

import java.util.ArrayList;
import java.util.List;

public class LoadingStudentDataPersistence {

    /**
     * Uses the same three keys as UPDATE_ONLY_STUDENT, so the existence check and the update
     * always aim at the same rows.
     */
    private static final String SELECT_ONLY_STUDENT="select * from teacher_student where userid=? and id=? and classid=?";
    private static final String UPDATE_ONLY_STUDENT="userid=? and id=? and classid=?";
    private static final String DELETE_ALL_STUDENT="delete from teacher_student where userid=? and classid=?";

    private static final String SELECT_ALL_STUDENT="select * from teacher_student where userid=? and classid=?";

    private static final String INSERT_STUDENT="insert into teacher_student(userid,id,code,name,classid,classname) values(?,?,?,?,?,?)";
    /**
     * 更新学生信息
     */
    public static void insertStudent(Context context, String userid, String classid, String classname, Student student) {
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        Cursor cursor=dataBaseHelper.rawQueryquery(SELECT_ONLY_STUDENT,new String[]{userid,student.getId(),classid});
        // A student counts as present when any row matches userid, student id and classid; in that
        // case only code, name and classname are overwritten, and the three key columns stay as
        // they were.
        if(cursor.getCount()==0){
            dataBaseHelper.insert(INSERT_STUDENT,new String[]{userid,student.getId(),student.getCode(),student.getName(),classid,classname});
        }else{
            ContentValues contentValues=new ContentValues();
            contentValues.put("code",student.getCode());
            contentValues.put("name",student.getName());
            contentValues.put("classname",classname);
            dataBaseHelper.update("teacher_student",contentValues,UPDATE_ONLY_STUDENT,new String[]{userid,student.getId(),classid});
        }
        cursor.close();
    }
    /**
    *查询学生信息
    **/
    public static List<Student> selectAllStudent(Context context, String userid, String classid) {
        List<Student> students=new ArrayList<>();
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        Cursor cursor=dataBaseHelper.rawQueryquery(SELECT_ALL_STUDENT,new String[]{userid,classid});
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            for(int i=0;i<cursor.getCount();i++){
                Student s=new Student();
                String id=cursor.getString(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                // The index falls back in two steps: the first character of the pinyin form when
                // that is non-empty, else the first character of the name, else "1". For example,
                // a pinyin form "abc" gives "a", and an empty name with an empty pinyin form gives
                // "1".
                String pinyinName=Pinyin4j.getHanyuPinyin(name);
                String index=name.length()>0?name.substring(0,1):"1";
                index=pinyinName.length()>0?pinyinName.charAt(0)+"":index;
                String code=cursor.getString(cursor.getColumnIndex("code"));
                // Only id, name, index and code are filled; the stored classname is not copied
                // onto the Student.
                s.setId(id);
                s.setName(name);
                s.setIndex(index);
                s.setCode(code);
                students.add(s);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return students;
    }

    public static void deleteClassStudent(Context context, String userid, String classid) {
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        dataBaseHelper.executeSQL(DELETE_ALL_STUDENT,new String[]{userid,classid});
    }
}
