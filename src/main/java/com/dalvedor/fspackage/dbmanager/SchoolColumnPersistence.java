/*
 * Stores a user's school columns (id, name, type) in the schoolcolumn table through
 * DataBaseHelper, with an upsert keyed on userid and id, a read-all and a delete-all. Reads return
 * rows in whatever order the query yields, because the select has no order by.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.SchoolColumn;

import java.util.ArrayList;
import java.util.List;

public class SchoolColumnPersistence {

    private static final String INSERT_SCHOOLCOLUMN = "insert into schoolcolumn(userid,id,name,type) values(?,?,?,?)";

    private static final String UPDATE_ONLY_SCHOOLCOLUMN = "userid=? and id=?";

    private static final String SELECT_ONLY_SCHOOLCOLUMN = "select * from schoolcolumn where userid = ? and id=?";

    private static final String SELECT_ALL_SCHOOLCOLUMN = "select * from schoolcolumn where userid=?";

    private static final String DELETE_ALL_SCHOOLCOLUMN = "delete from schoolcolumn where userid=?";


    public static void insertSchoolColumn(Context context, String userid, SchoolColumn schoolcolumn) {
        DataBaseHelper mdbhelper = DataBaseHelper.getInstance(context);
        // The count of matches for userid and id picks the branch: zero inserts a new row, and
        // anything else updates name and type in place.
        Cursor cursor = mdbhelper.rawQueryquery(SELECT_ONLY_SCHOOLCOLUMN,new String[]{userid,schoolcolumn.getId()});
        if(cursor.getCount()==0) {
            // insert binds strings, so the int type is converted by concatenation, 3 becoming "3";
            // the update branch puts it as an int.
            mdbhelper.insert(INSERT_SCHOOLCOLUMN,new String[]{userid,schoolcolumn.getId(),schoolcolumn.getName(),schoolcolumn.getType()+""});
        }else {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("name",schoolcolumn.getName());
            contentvalues.put("type",schoolcolumn.getType());
            mdbhelper.update("schoolcolumn",contentvalues,UPDATE_ONLY_SCHOOLCOLUMN,new String[]{userid,schoolcolumn.getId()});
        }
        cursor.close();
    }

    public static List<SchoolColumn> selectAllSchoolColumn(Context context, String userid) {
        List <SchoolColumn>schoolcolumns= new ArrayList<SchoolColumn>();
        DataBaseHelper mdbhelper = DataBaseHelper.getInstance(context);
        Cursor cursor = mdbhelper.rawQueryquery(SELECT_ALL_SCHOOLCOLUMN,new String[]{userid});
        // Each row gives id, name and the int type, read by column name; userid is not copied into
        // SchoolColumn. An empty result returns an empty list.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                SchoolColumn schoolcolumn = new SchoolColumn(id,name,type);
                schoolcolumns.add(schoolcolumn);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return schoolcolumns;
    }

    /**
     * Deletes all of the user's rows in one statement.
     */
    public static void deleteSchoolColumn(Context context, String userid) {
        DataBaseHelper mdbhelper = DataBaseHelper.getInstance(context);
        mdbhelper.executeSQL(DELETE_ALL_SCHOOLCOLUMN, new String[]{userid});
    }
}
