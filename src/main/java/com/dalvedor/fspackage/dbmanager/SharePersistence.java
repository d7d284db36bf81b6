/*
 * Caches shared posts per user in the share table and their attachments in workannex, where workid
 * holds the share's id. insertShare stores a post once, packing its image list into one
 * comma-joined column and writing its attachments as separate rows; later calls for the same id
 * only refresh the reply and support counts. The two select methods rebuild ShareEntity objects by
 * splitting the image column back into a list and running one attachment query per post. The
 * remaining methods update single columns or delete a post by userid and id.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.ShareEntity;

import java.util.ArrayList;
import java.util.List;

public class SharePersistence {
    private static final String INSERT_SHARE = "insert into share(userid,id,uid,name,sname,content,type," +
            "date,reply,support,imgUrl,audioUrl,videoUrl,annexStatus) " +
            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Where clause for update, bound to the userid and the share id.
     */
    private static final String UPDATA_ONLY_SHARE = "userid=? and id=?";

    private static final String SELECT_ONLY_SHARE = "select * from share where userid = ? and id=?";

    /**
     * datetime(date) is compared against the day string from SELECT_ALL_SHARE_LASTTIME, so every
     * share from the start of that day onward is returned, with no row limit.
     */
    private static final String SELECT_ALL_ShARE = "select * from share where userid=? and datetime(date) >= ?";

    /**
     * Returns distinct days, newest first and at most 10. The days are taken from the given
     * user's shares only.
     */
    private static final String SELECT_ALL_SHARE_LASTTIME = "select date(date) as time from share where userid=? group by date(date) order by date desc limit 10";

    /**
     * Shares by one author (uid) within the user's cache, the newest ten by date.
     */
    private static final String SELECT_ALL_USER_SHARE = "select * from share where userid=? and uid=? order by date desc limit 10";

    private static final String DELETE_ONLY_SHARE = "delete from share where userid=? and id=?";


    private static final String INSERT_SHARE_ANNEX = "insert into workannex(userid,workid,url,size,name) " +
            "values(?,?,?,?,?)";

    private static final String SELECT_ALL_SHARE_ANNEX = "select * from workannex where userid = ? and workid=?";

    /**
     * Used to skip an attachment whose url is already stored for this share.
     */
    private static final String SELECT_ONLY_SHARE_ANNEX = "select * from workannex where userid = ? and workid=? and url=?";

    public static void insertShare(Context context, String userid, ShareEntity employee) {
        DataBaseHelper mdbhelper = DataBaseHelper.getInstance(context);
        // A match means the post is already cached: its content, images and attachments stay as
        // they are, and only the counters are refreshed.
        Cursor cursor = mdbhelper.rawQueryquery(SELECT_ONLY_SHARE, new String[]{userid, employee.getId()});
        if (cursor.getCount() == 0) {
            List<String> strPic = employee.getImgUrl();
            String pic = "";
            // Joins the image URLs with commas and then drops the trailing comma, so ["a", "b"]
            // gives "a,b," and then "a,b"; an empty list leaves pic empty, and the contains check
            // is false.
            for (int i = 0; i < strPic.size(); i++) {
                pic = pic + strPic.get(i) + ",";
            }
            if (pic.contains(",")) {
                pic = pic.substring(0, pic.length() - 1);
            }
            // Numeric fields (type, the reply and support counts, annexStatus) are turned into
            // text by concatenation, because insert binds a String array.
            mdbhelper.insert(INSERT_SHARE, new String[]{userid, employee.getId(), employee.getUid(), employee.getName(),
                    employee.getSname(), employee.getContent(), employee.getType() + "", employee.getDate(), employee.getReplyCount() + "",
                    employee.getSupportCount() + "", pic, employee.getAudioUrl(), employee.getVideoUrl(), employee.getAnnexStatus()+""});

            // 获取到附件列表并存入数据库
            List<Annex> annexes = employee.getAnnexs();
            // Attachments are written only when the post is first inserted. Each one is checked by
            // userid, share id and url, so a url repeated in the list is stored once. cursor2 is
            // closed inside the loop before the next query.
            for (int i = 0; i < annexes.size(); i++) {
                Annex annex = annexes.get(i);
                Cursor cursor2 = mdbhelper.rawQueryquery(SELECT_ONLY_SHARE_ANNEX, new String[]{userid, employee.getId(), annex.getUrl()});
                if(cursor2.getCount()==0) {
                    mdbhelper.insert(INSERT_SHARE_ANNEX, new String[]{userid, employee.getId(), annex.getUrl(), annex.getSize(), annex.getName()});
                }
                cursor2.close();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("reply", employee.getReplyCount());
            values.put("support", employee.getSupportCount());
            mdbhelper.update("share", values, UPDATA_ONLY_SHARE, new String[]{userid, employee.getId()});
        }
        cursor.close();
    }

    public static List<ShareEntity> selectAllShare(Context context, String userid) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        // Two passes: the first finds a start day among the user's ten newest distinct days, and
        // the second loads every share from that day on.
        Cursor cursor = dbHelper.rawQueryquery(SELECT_ALL_SHARE_LASTTIME, new String[]{userid});
        // Fallback start day used when the day query returns no rows; the second query then loads
        // the user's shares from that day onward.
        String lasttime = "1900-01-01";
        cursor.moveToFirst();
        // Each row overwrites lasttime, so it ends on the last row read, the oldest of up to ten
        // newest days. With shares on 12 distinct days, the 10th newest day is kept, and shares
        // from the two older days are not loaded.
        while (!cursor.isAfterLast()) {
            lasttime = cursor.getString(cursor.getColumnIndex("time"));
            cursor.moveToNext();
        }
        cursor.close();

        List<ShareEntity> shareEntitys = new ArrayList<ShareEntity>();
        Cursor cursor1 = dbHelper.rawQueryquery(SELECT_ALL_ShARE, new String[]{userid, lasttime});
        if (cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {

                String id = cursor1.getString(cursor1.getColumnIndex("id"));
                String uid = cursor1.getString(cursor1.getColumnIndex("uid"));
                String name = cursor1.getString(cursor1.getColumnIndex("name"));
                String sname = cursor1.getString(cursor1.getColumnIndex("sname"));
                String content = cursor1.getString(cursor1.getColumnIndex("content"));
                int type = cursor1.getInt(cursor1.getColumnIndex("type"));
                String date = cursor1.getString(cursor1.getColumnIndex("date"));
                int reply = cursor1.getInt(cursor1.getColumnIndex("reply"));
                int support = cursor1.getInt(cursor1.getColumnIndex("support"));
                String imgUrl = cursor1.getString(cursor1.getColumnIndex("imgUrl"));
                String audioUrl = cursor1.getString(cursor1.getColumnIndex("audioUrl"));
                String videoUrl = cursor1.getString(cursor1.getColumnIndex("videoUrl"));
                String annexStatus = cursor1.getString(cursor1.getColumnIndex("annexStatus"));
                List<String> imgUrlList = new ArrayList<String>();
                // Reverses the comma join from insertShare; an empty column splits into one empty
                // piece, which the length check skips, giving an empty list.
                String[] sImgUrl = imgUrl.split(",");
                for (int j = 0; j < sImgUrl.length; ++j) {
                    if (sImgUrl[j].length() > 0)
                        imgUrlList.add(sImgUrl[j]);
                }
                // One attachment query per post, keyed by the share id as workid; its cursor is
                // closed before the next post is read.
                Cursor cursor2 = dbHelper.rawQueryquery(SELECT_ALL_SHARE_ANNEX, new String[]{userid, id});
                List<Annex> annexList = new ArrayList<Annex>();
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    for (int k = 0; k < cursor2.getCount(); k++) {
                        String url = cursor2.getString(cursor2.getColumnIndex("url"));
                        String size = cursor2.getString(cursor2.getColumnIndex("size"));
                        String Annexname = cursor2.getString(cursor2.getColumnIndex("name"));
                        Annex annex = new Annex(url, size, Annexname);
                        annexList.add(annex);
                        cursor2.moveToNext();
                    }
                }
                cursor2.close();
                ShareEntity mShareEntity = new ShareEntity(id, uid, name, sname, content, type, date,
                        reply, support, annexList, imgUrlList, audioUrl, videoUrl, annexStatus);
                shareEntitys.add(mShareEntity);
                cursor1.moveToNext();
            }
        }
        cursor1.close();
        return shareEntitys;
    }

    public static List<ShareEntity> selectAllUserShare(Context context, String userid, String selectId) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        List<ShareEntity> shareEntitys = new ArrayList<ShareEntity>();
        // Same row mapping as selectAllShare, but rows are chosen by author uid and capped at ten,
        // not by a day window.
        Cursor cursor1 = dbHelper.rawQueryquery(SELECT_ALL_USER_SHARE, new String[]{userid, selectId});
        if (cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {

                String id = cursor1.getString(cursor1.getColumnIndex("id"));
                String uid = cursor1.getString(cursor1.getColumnIndex("uid"));
                String name = cursor1.getString(cursor1.getColumnIndex("name"));
                String sname = cursor1.getString(cursor1.getColumnIndex("sname"));
                String content = cursor1.getString(cursor1.getColumnIndex("content"));
                int type = cursor1.getInt(cursor1.getColumnIndex("type"));
                String date = cursor1.getString(cursor1.getColumnIndex("date"));
                int reply = cursor1.getInt(cursor1.getColumnIndex("reply"));
                int support = cursor1.getInt(cursor1.getColumnIndex("support"));
                String imgUrl = cursor1.getString(cursor1.getColumnIndex("imgUrl"));
                String audioUrl = cursor1.getString(cursor1.getColumnIndex("audioUrl"));
                String videoUrl = cursor1.getString(cursor1.getColumnIndex("videoUrl"));
                String annexStatus = cursor1.getString(cursor1.getColumnIndex("annexStatus"));
                List<String> imgUrlList = new ArrayList<String>();
                String[] sImgUrl = imgUrl.split(",");
                for (int j = 0; j < sImgUrl.length; ++j) {
                    if (sImgUrl[j].length() > 0)
                        imgUrlList.add(sImgUrl[j]);
                }
                Cursor cursor2 = dbHelper.rawQueryquery(SELECT_ALL_SHARE_ANNEX, new String[]{userid, id});
                List<Annex> annexList = new ArrayList<Annex>();
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    for (int k = 0; k < cursor2.getCount(); k++) {
                        String url = cursor2.getString(cursor2.getColumnIndex("url"));
                        String size = cursor2.getString(cursor2.getColumnIndex("size"));
                        String Annexname = cursor2.getString(cursor2.getColumnIndex("name"));
                        Annex annex = new Annex(url, size, Annexname);
                        annexList.add(annex);
                        cursor2.moveToNext();
                    }
                }
                cursor2.close();
                ShareEntity mShareEntity = new ShareEntity(id, uid, name, sname, content, type, date,
                        reply, support, annexList, imgUrlList, audioUrl, videoUrl, annexStatus);
                shareEntitys.add(mShareEntity);
                cursor1.moveToNext();
            }
        }
        cursor1.close();
        return shareEntitys;
    }

    /**
     * Sets only annexStatus for one post, storing the state string as given.
     */
    public static void updateOnlyShare(Context context, String userid, String id, String state) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("annexStatus", state);
        dbHelper.update("share", values, UPDATA_ONLY_SHARE, new String[]{userid, id});
    }

    /**
     * Overwrites the stored support count with the caller's value; nothing is added to the old
     * count.
     */
    public static void updateOnlyShareSupport(Context context, String userid, String id, int supportcount) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("support", supportcount);
        dbHelper.update("share", values, UPDATA_ONLY_SHARE, new String[]{userid, id});
    }

    /**
     * Removes the post's share row by userid and id with a raw statement.
     */
    public static void deletShare(Context context, String userid, String id) {
        DataBaseHelper mdbhelper = DataBaseHelper.getInstance(context);
        mdbhelper.executeSQL(DELETE_ONLY_SHARE, new String[]{userid, id});
    }
}
