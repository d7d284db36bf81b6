/*
 * Caches a user's homework items, their attachments and the submissions made to them in four
 * tables: nwork, workannex, submitnwork and nworkfile. insertNwork and insertSubmitNwork write a
 * parent row and its child rows in one pass. selectAllNWork and selectAllSubmitNwork read the
 * parent rows and run one child query per parent to rebuild the NWork and SubmitNwork objects.
 * Child rows are linked by userid plus the parent id: workannex.workid holds the work id, and
 * nworkfile.workid holds the submission id. updateOnlyNWork changes only the annexStatus column of
 * one stored work.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Annex;
import com.dalvedor.fspackage.entity.NWork;
import com.dalvedor.fspackage.entity.NworkFile;
import com.dalvedor.fspackage.entity.SubmitNwork;

import java.util.ArrayList;
import java.util.List;

public class NWorkPersistence {

    /**
     * Compares datetime(date), text of the form YYYY-MM-DD HH:MM:SS, with a bound day string of
     * the form YYYY-MM-DD. As text, a full timestamp on that day sorts after the shorter day
     * string, so the whole bound day is included.
     */
    private static final String SELECT_ALL_NWORK = "select * from nwork where userid=? and datetime(date) >= ?";
    private static final String SELECT_ALL_NWORK_ANNEX = "select * from workannex where userid = ? and workid=?";
    private static final String SELECT_ALL_NWORKFILE = "select * from nworkfile where userid = ? and workid=?";
    private static final String UPDATA_ONLY_NWORK = "userid=? and id=?";
    private static final String SELECT_ALL_SUBMITNWORK = "select * from submitnwork where userid = ? and wid=?";
    private static final String SELECT_ONLY_SUBMITNWORK = "select * from submitnwork where userid = ? and wid=? and id=?";
    /**
     * Gives up to ten distinct days, newest first, for one user's works.
     */
    private static final String SELECT_ALL_NWORK_LASTTIME = "select date(date) as time from nwork where userid=? group by date(date) order by date desc limit 10";
    private static final String SELECT_ONLY_NWORK = "select * from nwork where userid = ? and id=?";
    private static final String SELECT_ONLY_NWORK_ANNEX = "select * from workannex where userid = ? and workid=? and url=?";

    private static final String INSERT_NWORK = "insert into nwork(userid,id,content,subject,tid,tname,date,replyCount,supportCount,imgUrl,audioUrl,videoUrl,annexStatus) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String INSERT_NWORK_ANNEX = "insert into workannex(userid,workid,url,size,name) values(?,?,?,?,?)";
    private static final String INSERT_NWORKFILE = "insert into nworkfile(userid,workid,url,type) values(?,?,?,?)";
    private static final String INSERT_SUBMITNWORK = "insert into submitnwork(userid,wid,id,content,date,uid,uname) values(?,?,?,?,?,?,?)";

    public static void insertNwork(Context context, String userid, NWork nWork) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        // A work is written with its images and attachments only the first time its id is seen for
        // the user. Later calls refresh only replyCount and supportCount, so changed content,
        // images or attachments are not stored again.
        Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ONLY_NWORK, new String[]{userid, nWork.getId()});
        if (cursor.getCount() == 0) {
            List<String> imgUrlList = nWork.getImgUrl();
            String imgStr = "";
            // Joins the image URLs with commas and then strips the trailing one: [a, b] gives
            // "a,b," and then "a,b". An empty list leaves "", because there is no comma to strip.
            for (int j = 0; j < imgUrlList.size(); j++) {
                imgStr += imgUrlList.get(j) + ",";
            }
            if (imgStr.contains(",")) {
                imgStr = imgStr.substring(0, imgStr.length() - 1);
            }
            // replyCount, supportCount and annexStatus are bound as text here, while the update
            // branch below puts the two counts through ContentValues as numbers.
            dataBaseHelper.insert(INSERT_NWORK, new String[]{userid, nWork.getId(), nWork.getContent(), nWork.getSubject(), nWork.getTid(), nWork.getTname(), nWork.getDate(), nWork.getReplyCount() + "", nWork.getSupportCount() + "", imgStr,
                    nWork.getAudioUrl(), nWork.getVideoUrl(), String.valueOf(nWork.getAnnexStatus())});
            List<Annex> annexs = nWork.getAnnexs();
            // Each attachment is skipped if the same url is already stored for this user and work,
            // so a list with a repeated url stores that url once.
            for (int j = 0; j < annexs.size(); j++) {
                Annex n = annexs.get(j);
                Cursor cursor1 = dataBaseHelper.rawQueryquery(SELECT_ONLY_NWORK_ANNEX, new String[]{userid, nWork.getId(), n.getUrl()});
                if (cursor1.getCount() == 0) {
                    dataBaseHelper.insert(INSERT_NWORK_ANNEX, new String[]{userid, nWork.getId(), n.getUrl(), n.getSize(), n.getName()});
                }
                cursor1.close();
            }
        } else {
            ContentValues content = new ContentValues();
            content.put("replyCount", nWork.getReplyCount());
            content.put("supportCount", nWork.getSupportCount());
            dataBaseHelper.update("nwork", content, UPDATA_ONLY_NWORK, new String[]{userid, nWork.getId()});
        }
        cursor.close();
    }

    /**
     * 查询作业内容
     */
    public static List<NWork> selectAllNWork(Context context, String userid) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        // Rows come newest day first, so after the loop lasttime holds the last row, which is the
        // oldest of up to ten distinct days. The work query then returns every work from that day
        // onward.
        Cursor c = dataBaseHelper.rawQueryquery(SELECT_ALL_NWORK_LASTTIME, new String[]{userid});
        // This lower bound is used only when nwork has no rows for this user.
        String lasttime = "1900-01-01";
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            lasttime = c.getString(c.getColumnIndex("time"));
        }
        c.close();
        List<NWork> nWorks = new ArrayList<NWork>();
        Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ALL_NWORK, new String[]{userid, lasttime});
        if (cursor.getCount() > 0) {
            // Works come back in the cursor's order, because SELECT_ALL_NWORK has no order clause.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String subject = cursor.getString(cursor.getColumnIndex("subject"));
                String tid = cursor.getString(cursor.getColumnIndex("tid"));
                String tname = cursor.getString(cursor.getColumnIndex("tname"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int replyCount = cursor.getInt(cursor.getColumnIndex("replyCount"));
                int supportCount = cursor.getInt(cursor.getColumnIndex("supportCount"));
                String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                String audioUrl = cursor.getString(cursor.getColumnIndex("audioUrl"));
                String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                String voicesStatus = cursor.getString(cursor.getColumnIndex("annexStatus"));
                List<String> imgList = new ArrayList<>();
                // Reverses the join in insertNwork: "a,b" gives [a, b], and an empty column splits
                // to a single "", which the length check drops, giving an empty list.
                String[] imgURl = imgUrl.split(",");
                for (int j = 0; j < imgURl.length; j++) {
                    if (imgURl[j].length() > 0) {
                        imgList.add(imgURl[j]);
                    }
                }
                Cursor cursor1 = dataBaseHelper.rawQueryquery(SELECT_ALL_NWORK_ANNEX, new String[]{userid, id});
                List<Annex> annexs = new ArrayList<Annex>();
                if (cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        String url = cursor1.getString(cursor1.getColumnIndex("url"));
                        String size = cursor1.getString(cursor1.getColumnIndex("size"));
                        String name = cursor1.getString(cursor1.getColumnIndex("name"));
                        Annex annex = new Annex(url, size, name);
                        annexs.add(annex);
                        cursor1.moveToNext();
                    }
                }
                cursor1.close();
                // annexStatus is read as a string and passed as the last constructor argument,
                // matching the text that updateOnlyNWork puts into that column.
                NWork nWork = new NWork(id, content, subject, tid, tname, date, replyCount, supportCount, annexs, imgList, audioUrl, videoUrl, voicesStatus);
                nWorks.add(nWork);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return nWorks;
    }

    /**
     * 更新作业状态
     */
    public static void updateOnlyNWork(Context context, String userid, String id, String voiceStatus) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        ContentValues content = new ContentValues();
        // Only annexStatus changes. The where clause is the same userid-and-id pair that
        // insertNwork uses for its count update.
        content.put("annexStatus", voiceStatus);
        dataBaseHelper.update("nwork", content, UPDATA_ONLY_NWORK, new String[]{userid, id});
    }

    public static void insertSubmitNwork(Context context, String userid, String wid, SubmitNwork submitNwork) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        // Insert-only: an existing submission with this userid, wid and id is left untouched. Its
        // files are written only together with a new submission, with no per-file duplicate check.
        Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ONLY_SUBMITNWORK, new String[]{userid, wid, submitNwork.getId()});
        if (cursor.getCount() == 0) {
            dataBaseHelper.insert(INSERT_SUBMITNWORK, new String[]{userid, wid, submitNwork.getId(), submitNwork.getContent(), submitNwork.getDate(), submitNwork.getUid(), submitNwork.getUname()});
            List<NworkFile> files = submitNwork.getFiles();
            for (int j = 0; j < files.size(); j++) {
                NworkFile n = files.get(j);
                // nworkfile.workid gets the submission id, not wid, which is how
                // selectAllSubmitNwork finds the files again. type is bound as text and read back
                // with getInt.
                dataBaseHelper.insert(INSERT_NWORKFILE, new String[]{userid, submitNwork.getId(), n.getUrl(), n.getType() + ""});
            }
        }
        cursor.close();
    }

    /**
     * 查询作业提交情况
     *
     * @param wid     作业Id
     */
    public static List<SubmitNwork> selectAllSubmitNwork(Context context, String userid, String wid) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        List<SubmitNwork> submitNworks = new ArrayList<>();
        // Returns an empty list when the work has no stored submissions for this user.
        Cursor cursor = dataBaseHelper.rawQueryquery(SELECT_ALL_SUBMITNWORK, new String[]{userid, wid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                String uname = cursor.getString(cursor.getColumnIndex("uname"));
                // score is read here although INSERT_SUBMITNWORK does not set it.
                String score = cursor.getString(cursor.getColumnIndex("score"));
                Cursor cursor1 = dataBaseHelper.rawQueryquery(SELECT_ALL_NWORKFILE, new String[]{userid, id});
                List<NworkFile> files = new ArrayList<NworkFile>();
                if (cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        String url = cursor1.getString(cursor1.getColumnIndex("url"));
                        int type = cursor1.getInt(cursor1.getColumnIndex("type"));
                        NworkFile nworkFile = new NworkFile(url, type);
                        files.add(nworkFile);
                        cursor1.moveToNext();
                    }
                }
                cursor1.close();
                SubmitNwork submitNwork = new SubmitNwork(id, content, date, uid, uname, score, files);
                submitNworks.add(submitNwork);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return submitNworks;
    }
}
