/*
 * Caches notices per user in two local tables, notice and sendnotice, through the shared
 * DataBaseHelper instance. Each insert method is an upsert: it first queries by userid and notice
 * id, inserts a full row when nothing matches, and otherwise updates the mutable fields in place.
 * Rows flagged istotal=1 live in the notice table beside plain rows and are written and read
 * through their own statements. The select methods turn cursor rows back into Notices objects,
 * newest pubDate first and at most ten, and close each cursor before returning.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Notices;

import java.util.ArrayList;
import java.util.List;

public class NoticePersistence {
    private static final String INSERT_NOTICE = "insert into notice(userid,id,editorid,title,editor,pubDate,remark,read_status,schoolcode) " +
            "values(?,?,?,?,?,?,?,?,?)";

    /**
     * A where clause, not a full statement, passed to update with the userid and notice id as its
     * two arguments; it has no istotal test, so it also matches rows flagged as total.
     */
    private static final String UPDATE_ONLY_NOTICE = "userid=? and id=?";

    private static final String SELECT_ONLY_NOTICE = "select * from notice where userid=? and id=?";

    /**
     * Has no istotal test, so rows written by insertTotalNotice are returned here too and share
     * the same limit of ten.
     */
    private static final String SELECT_ALL_NOTICE = "select  * from notice  where userid=? and schoolcode=? order by pubDate desc limit 10";

    private static final String DELETE_ALL_NOTICE = "delete from notice where userid=?";


    private static final String INSERT_SENDNOTICE = "insert into sendnotice(userid,id,title,editor,pubDate,remark,read_status,schoolcode) " +
            "values(?,?,?,?,?,?,?,?)";

    private static final String UPDATE_ONLY_SENDNOTICE = "userid=? and id=?";

    private static final String SELECT_ONLY_SENDNOTICE = "select * from sendnotice where userid=? and id=?";

    private static final String SELECT_ALL_SENDNOTICE = "select  * from sendnotice  where userid=? and schoolcode=? order by pubDate desc limit 10";

    private static final String DELETE_ALL_SENDNOTICE = "delete from sendnotice where userid=?";

    /**
     * Together with UPDATE_TOTAL_NOTICE and QUERY_TOTAL_NOTICE, this limits matching to rows with
     * istotal=1, so only the total row is looked up, even when a plain row has the same userid and
     * id.
     */
    private static final String SELECT_TOTAL_NOTICE = "select * from notice where userid=? and id=? and istotal=1";

    private static final String UPDATE_TOTAL_NOTICE = "userid=? and id=? and istotal=1";

    private static final String QUERY_TOTAL_NOTICE = "select  * from notice  where userid=? and schoolcode=? and istotal=1 order by pubDate desc limit 10";


    /**
     * Same columns as INSERT_NOTICE with istotal fixed to 1 in the SQL itself, so callers still
     * bind nine values.
     */
    private static final String INSERT_TOTAL_NOTICE = "insert into notice(userid,id,editorid,title,editor,pubDate,remark,read_status,schoolcode,istotal) " +
            "values(?,?,?,?,?,?,?,?,?,1)";

    public static void insertNotice(Context context, String userid, Notices notice) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        // The existence check decides between insert and update; its cursor is only counted, and
        // it is closed after either branch.
        Cursor cursor = mDbHelper.rawQueryquery(SELECT_ONLY_NOTICE, new String[]{userid, notice.getNoticeid()});
        if (cursor.getCount() == 0) {
            // The helper's insert binds a String array, so the int read_status is turned into text
            // by concatenation, 0 becoming "0".
            mDbHelper.insert(INSERT_NOTICE, new String[]{userid, notice.getNoticeid(), notice.getEditorid(),
                    notice.getNoticeTitle(), notice.getEditor(), notice.getPubDate(), notice.getRemark(), notice.getRead_status() + "", notice.getSchoolCode()});
        } else {
            // The update path rewrites every field except id, userid and schoolcode, so a notice
            // keeps the school it was first stored under. Because SELECT_ONLY_NOTICE ignores
            // istotal, an existing total row with this id also counts as a match, and that row is
            // updated in place; no plain row is inserted in that case.
            ContentValues values = new ContentValues();
            values.put("title", notice.getNoticeTitle());
            values.put("editor", notice.getEditor());
            values.put("pubDate", notice.getPubDate());
            values.put("editorid", notice.getEditorid());
            values.put("remark", notice.getRemark());
            values.put("read_status", notice.getRead_status());
            mDbHelper.update("notice", values, UPDATE_ONLY_NOTICE,
                    new String[]{userid, notice.getNoticeid()});
        }
        cursor.close();
    }

    public static void insertTotalNotice(Context context, String userid, Notices notice) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        // Only rows with istotal=1 count as a match, so a plain row with the same id does not
        // prevent a total row from being inserted beside it.
        Cursor cursor = mDbHelper.rawQueryquery(SELECT_TOTAL_NOTICE, new String[]{userid, notice.getNoticeid()});
        if (cursor.getCount() == 0) {
            mDbHelper.insert(INSERT_TOTAL_NOTICE, new String[]{userid, notice.getNoticeid(), notice.getEditorid(), notice.getNoticeTitle(),
                    notice.getEditor(), notice.getPubDate(), notice.getRemark(), notice.getRead_status() + "", notice.getSchoolCode()});
        } else {
            // Same field set as the plain update, limited by UPDATE_TOTAL_NOTICE to the total row.
            ContentValues values = new ContentValues();
            values.put("title", notice.getNoticeTitle());
            values.put("editor", notice.getEditor());
            values.put("pubDate", notice.getPubDate());
            values.put("editorid", notice.getEditorid());
            values.put("remark", notice.getRemark());
            values.put("read_status", notice.getRead_status());
            mDbHelper.update("notice", values, UPDATE_TOTAL_NOTICE,
                    new String[]{userid, notice.getNoticeid()});
        }
        cursor.close();
    }

    public static List<Notices> selectAllNotice(Context context, String userid, String school) {
        List<Notices> noticeList = new ArrayList<Notices>();
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        Cursor cursor = mDbHelper.rawQueryquery(SELECT_ALL_NOTICE, new String[]{userid, school});
        // The loop runs getCount times and steps with moveToNext after each row; an empty result
        // skips it and returns an empty list.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Arguments are passed in the order userid, editorid, schoolcode, title, id,
                // remark, pubDate, editor, read_status; getColumnIndex finds each column by name,
                // so the column order of select * does not matter.
                Notices notice = new Notices(cursor.getString(cursor.getColumnIndex("userid")),
                        cursor.getString(cursor.getColumnIndex("editorid")), cursor.getString(cursor.getColumnIndex("schoolcode")),
                        cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("remark")), cursor.getString(cursor.getColumnIndex("pubDate")),
                        cursor.getString(cursor.getColumnIndex("editor")), cursor.getInt(cursor.getColumnIndex("read_status")));
                noticeList.add(notice);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return noticeList;
    }

    public static List<Notices> queryTotalNotice(Context context, String userid, String school) {
        List<Notices> noticeList = new ArrayList<Notices>();
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        // Same row mapping as selectAllNotice, limited to istotal=1 rows for this user and school.
        Cursor cursor = mDbHelper.rawQueryquery(QUERY_TOTAL_NOTICE, new String[]{userid, school});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Notices notice = new Notices(cursor.getString(cursor.getColumnIndex("userid")), cursor.getString(cursor.getColumnIndex("editorid")),
                        cursor.getString(cursor.getColumnIndex("schoolcode")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("remark")), cursor.getString(cursor.getColumnIndex("pubDate")), cursor.getString(cursor.getColumnIndex("editor")),
                        cursor.getInt(cursor.getColumnIndex("read_status")));
                noticeList.add(notice);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return noticeList;
    }

    /**
     * Removes every notice row for the user, total rows included, because the statement has no
     * istotal test.
     */
    public static void deleteNotice(Context context, String userid) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        mDbHelper.executeSQL(DELETE_ALL_NOTICE, new String[]{userid});
    }

    /**
     * The caller chooses which columns values changes; the where clause matches any row with this
     * userid and id, total rows included.
     */
    public static void updateOnlyNotice(Context context, String userid, String id, ContentValues values) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        mDbHelper.update("notice", values, UPDATE_ONLY_NOTICE, new String[]{userid, id});
    }

    /**
     * Same upsert as insertNotice, but against sendnotice, which has no editorid column, so
     * editorid is neither written nor updated.
     */
    public static void insertSendNotice(Context context, String userid, Notices notice) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        Cursor cursor = mDbHelper.rawQueryquery(SELECT_ONLY_SENDNOTICE, new String[]{userid, notice.getNoticeid()});
        if (cursor.getCount() == 0) {
            mDbHelper.insert(INSERT_SENDNOTICE, new String[]{userid, notice.getNoticeid(), notice.getNoticeTitle(),
                    notice.getEditor(), notice.getPubDate(), notice.getRemark(), notice.getRead_status() + "",notice.getSchoolCode()});
        } else {
            ContentValues values = new ContentValues();
            values.put("title", notice.getNoticeTitle());
            values.put("editor", notice.getEditor());
            values.put("pubDate", notice.getPubDate());
            values.put("remark", notice.getRemark());
            values.put("read_status", notice.getRead_status());
            mDbHelper.update("sendnotice", values, UPDATE_ONLY_SENDNOTICE,
                    new String[]{userid, notice.getNoticeid()});
        }
        cursor.close();
    }

    public static List<Notices> selectAllSendNotice(Context context, String userid, String school) {
        List<Notices> noticeList = new ArrayList<Notices>();
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        Cursor cursor = mDbHelper.rawQueryquery(SELECT_ALL_SENDNOTICE, new String[]{userid, school});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // sendnotice rows carry no editorid column, so the userid argument fills the
                // second constructor slot, where selectAllNotice passes editorid.
                Notices notice = new Notices(cursor.getString(cursor.getColumnIndex("userid")), userid, cursor.getString(cursor.getColumnIndex("schoolcode")),
                        cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("remark")), cursor.getString(cursor.getColumnIndex("pubDate")),
                        cursor.getString(cursor.getColumnIndex("editor")), cursor.getInt(cursor.getColumnIndex("read_status")));
                noticeList.add(notice);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return noticeList;
    }

    /**
     * Removes every sendnotice row for the user; the notice table is left untouched.
     */
    public static void deleteSendNotice(Context context, String userid) {
        DataBaseHelper mDbHelper = DataBaseHelper.getInstance(context);
        mDbHelper.executeSQL(DELETE_ALL_SENDNOTICE, new String[]{userid});
    }
}
