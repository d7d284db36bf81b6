/*
 * Parses school-column, column-content, mailbox, principal-mail and feature responses and hands
 * the results to a DataParserComplete listener, merging them into caller-owned lists and, on
 * first-page loads, into local storage. Each method checks the "msg" status first and reports any
 * other status through parserCompleteFail, while a JSONException becomes parserCompleteFail(-2).
 * The column and content parsers compare the server's "timestamp" and "deldate" strings with
 * per-user values kept through ConfigFileUtils, save the newer ones, and clear cached data when
 * the deletion date has advanced. News items are matched by url and mails by id, so feeding the
 * same list again updates or skips those entries instead of appending copies.
 */
package com.dalvedor.fspackage.dataparse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.dbmanager.SchoolColumnPersistence;
import com.dalvedor.fspackage.entity.Email;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.SchoolColumn;
import com.dalvedor.fspackage.entity.SchoolNews;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsDataParse {

    /**
     * Log tag built from the class's fully qualified name.
     */
    private static final String TAG = SchoolNewsDataParse.class.getName();


    /**
     * 加载学校各个栏目数据
     * @param app
     * @param json
     */
    public static void loadSchoolColumnDataParse(ZBApplication app, List<SchoolColumn> schoolColumnslist, JSONObject json,
                                                 DataParserComplete listener){
        try{
            ZBLog.e("loadSchoolColumnDataParse", json.toString());
            int resultCode = json.getInt("msg");
            if (resultCode == Constant.RESPONSE_STATUS_SUCESS){
                JSONObject jsonObject = json.getJSONObject("result");
                String newtimestamp = jsonObject.getString("timestamp");
                String newdeldate = jsonObject.getString("deldate");

                // Both stored values are read per user id and compared as strings below, so
                // "newer" means later in lexicographic order, which follows time order only when
                // both sides use the same fixed-width format.
                String date = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "columnNewestDate");
                String deldate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "columnDelDate");
                // When the server's deletion date has moved past the stored one, the in-memory
                // list and the user's stored columns are both dropped, so the loop below rebuilds
                // the list from this response alone; saving the new date means the wipe happens
                // once per advance.
                if (newdeldate.compareTo(deldate) > 0) {
                    schoolColumnslist.clear();
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "columnDelDate", newdeldate);
                    SchoolColumnPersistence.deleteSchoolColumn(app.getApplicationContext(), app.getUser_2().getUserid()); //删除数据
                }
                // The newest timestamp is only recorded here; this method does not use it to
                // filter columns.
                if (newtimestamp.compareTo(date) > 0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "columnNewestDate", newtimestamp);
                }

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id");
                    String name = jsonObject1.getString("name");
                    int type = jsonObject1.getInt("type");
                    // Entries with an empty id or name are skipped before any SchoolColumn is
                    // made.
                    if (name.length() == 0 || id.length() == 0) continue;

                    SchoolColumn schoolColumn = new SchoolColumn(id, name, type);
                    // Matching depends on SchoolColumn's equals; a match is replaced at its old
                    // index so list order is kept, and anything else is appended.
                    if (schoolColumnslist.contains(schoolColumn)){
                        int index = schoolColumnslist.indexOf(schoolColumn);
                        schoolColumnslist.set(index, schoolColumn);
                    } else {
                        schoolColumnslist.add(schoolColumn);
                    }
                }
                // The listener receives the caller's own list object after merging.
                listener.parserCompleteSuccess(schoolColumnslist);
            } else {
                listener.parserCompleteFail(resultCode);
            }
        } catch (JSONException e){
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 加载每个栏目的数据
     * @param app
     * @param json
     * @param columnlist
     */
    public static void loadSchoolColumnContentDataParse(ZBApplication app, Context context, String columid, String page, List<SchoolNews> columnlist,
                                                        JSONObject json, DataParserComplete listener){
        try{
            ZBLog.e("loadSchoolColumnContentDataParse", json.toString());
            int resultCode = json.getInt("msg");
            if (resultCode == Constant.RESPONSE_STATUS_SUCESS){
                JSONObject jsonObject = json.getJSONObject("result");
                String newtimestamp = jsonObject.getString("timestamp");
                String newdeldate  = jsonObject.getString("deldate");
                String localtimestamp;
                String localdeldate;

                // Only the first page checks the deletion and newest dates and inserts new rows
                // into schoolcolumnlist; on later pages new items are only appended to the list,
                // though items already in the list still get their database row updated below.
                if (page.equals("1")) {
                    ZBLog.e(TAG, "app.getUser().getUserid()" + app.getUser_2().getUserid());
                    ZBLog.e(TAG, "context" + context);
                    // Keys are prefixed with the column id, so each column keeps its own pair of
                    // dates for the user.
                    localtimestamp = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(), columid + "columnlistNewestDate");
                    localdeldate = ConfigFileUtils.getConfigInfo(context, app.getUser_2().getUserid(), columid + "columnlistDelDate");
                    if (newdeldate.compareTo(localdeldate) > 0) {
                        ConfigFileUtils.save(context, app.getUser_2().getUserid(), columid + "columnlistDelDate", newdeldate);
                        Cursor cursor = app.helper.rawQueryquery("select * from schoolcolumnlist where userid=? and columnid=?", new String[]{app.getUser_2().getUserid(), columid});
                        int rowCount = cursor.getCount();
                        cursor.close();
                        // If the table holds no rows for this user and column, neither the delete
                        // nor the list clear happens, even though the new deletion date has
                        // already been saved above.
                        if (rowCount > 0) {
                            // quotes are doubled so the values stay inside their SQL string literals
                            app.helper.delete("delete from schoolcolumnlist where userid='" + app.getUser_2().getUserid().replace("'", "''") + "'" + "and columnid=" + "'" + columid.replace("'", "''") + "'");
                            ZBLog.e(TAG, "删除数据库");
                            columnlist.clear();
                        }
                    }
                    if (newtimestamp.compareTo(localtimestamp) > 0) {
                        ConfigFileUtils.save(context, app.getUser_2().getUserid(), columid + "columnlistNewestDate", newtimestamp);
                    }
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String url = jsonObject1.getString("url");
                    // The response's "tile" value is what becomes the title in both the database
                    // row and the SchoolNews, whatever the variable is called.
                    String pubDate = jsonObject1.getString("tile");
                    String icon = jsonObject1.getString("icon");
                    String date= jsonObject1.getString("date");
                    String summary = jsonObject1.getString("summary");
                    int isreview = jsonObject1.getInt("isreview");
                    SchoolNews schoolNews = null;
                    boolean isExist = false;

                    // Existing items are found by url with a linear scan, so each response item
                    // costs one pass over columnlist.
                    for (SchoolNews temp : columnlist) {
                        if (temp.getNewUrl().equals(jsonObject1.getString("url"))) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        ContentValues values = new ContentValues();
                        values.put("date", date);
                        values.put("title", pubDate);
                        values.put("icon", icon);
                        values.put("summary", summary);
                        values.put("isreview", isreview);

                        // A url already in the list updates both the stored row and the matching
                        // list entry, whatever the page number.
                        app.helper.update("schoolcolumnlist", values, "userid=? and columnid=? and url=?", new String[]{app.getUser_2().getUserid(), columid, url});
                        for (int j = 0; j < columnlist.size(); j++) {
                            SchoolNews temp = columnlist.get(j);
                            if (temp.getNewUrl().equals(url)) {
                                temp.setPubDate(date);
                                temp.setNewTitle(pubDate);
                                temp.setNewIcon(icon);
                                temp.setSummary(summary);
                                temp.setIsreview(isreview);
                                break;
                            }
                        }
                    } else {
                        schoolNews = new SchoolNews(url, pubDate, date, summary, icon, isreview);
                        // On page one, a url that is absent from the list but already in the table
                        // is skipped entirely: it is neither inserted again nor added to the list.
                        if (page.equals("1")) {
                            Cursor cursor = app.helper.rawQueryquery("select * from schoolcolumnlist where userid=? and columnid=? and url=?", new String[]{app.getUser_2().getUserid(), columid, url});
                            int rowCount = cursor.getCount();
                            cursor.close();
                            if (rowCount != 0) {
                                //已有该条数据，跳过
                                continue;
                            }
                            ContentValues values = new ContentValues();
                            values.put("url", url);
                            values.put("userid", app.getUser_2().getUserid());
                            values.put("title", pubDate);
                            values.put("columnid", columid);
                            values.put("icon", icon);
                            values.put("summary", summary);
                            values.put("date", date);
                            values.put("isreview", isreview);
                            app.helper.insert("schoolcolumnlist", values);
                            ZBLog.e(TAG, "插入数据");
                        }
                        // Reached for every new item on later pages and for each newly inserted
                        // row on page one.
                        columnlist.add(schoolNews);
                    }
                }
                // The list goes back with response items after any entries it already held, in
                // server order.
                listener.parserCompleteSuccess(columnlist);
            } else {
                listener.parserCompleteFail(resultCode);
            }
        } catch(JSONException e){
            listener.parserCompleteFail(-2);
        }

    }




    /**
     * Appends mails from "data" to the caller's list and skips any whose id is already present,
     * including repeats within one response, since mails added earlier in the loop are checked
     * too.
     */
    public static void mailDataParse(List<Email> data, JSONObject json, DataParserComplete listener){

        try{
            ZBLog.e("mailDataParse", json.toString());
            int resultCode = json.getInt("msg");
            if (resultCode == Constant.RESPONSE_STATUS_SUCESS){
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    boolean isExit = false;
                    for (int j=0; j<data.size(); j++){
                        if (data.get(j).getId().equals(jsonObject1.getString("id"))){
                            isExit = true;
                            break;
                        }
                    }
                    if (isExit)continue;

                    // A missing key throws here after earlier mails were already added, so the
                    // listener gets -2 while data keeps those additions.
                    Email email = new Email(jsonObject1.getString("id"), jsonObject1.getString("name"), jsonObject1.getString("content"),
                            jsonObject1.getString("time"), jsonObject1.getString("title"), jsonObject1.getInt("isreply"), jsonObject1.getInt("isread"));
                    data.add(email);
                }
                listener.parserCompleteSuccess(data);
            } else {
                listener.parserCompleteFail(resultCode);
            }
        } catch(JSONException e){
            listener.parserCompleteFail(-2);
        }
    }

    /**
     * 处理向校长发邮箱返回的信息
     * @param json
     * @param listener
     */
    public static void postPersidentMailDataParse(JSONObject json, DataParserComplete listener){
        try{
            ZBLog.e("postPersidentMailDataParse", json.toString());
            int resultCode = json.getInt("msg");
            if (resultCode == Constant.RESPONSE_STATUS_SUCESS){
                // Success carries only the status code itself as the result object.
                listener.parserCompleteSuccess(resultCode);
            } else {
                listener.parserCompleteFail(resultCode);
            }
        } catch(JSONException e){
            listener.parserCompleteFail(-2);
        }
    }


    /**
     * Always returns -1. A JSON error dismisses the progress dialog and reports -2.
     */
    public static int parseSchoolNewsJsonData(ZBApplication app,String columnId, int page, JSONObject jsonobject,
                                              DataParserComplete listener){
        try {
            ZBLog.e("parseFeatureJsonData", jsonobject.toString());
            int result = jsonobject.getInt("msg");
            // Success is tested against the literal 1 here rather than
            // Constant.RESPONSE_STATUS_SUCESS.
            if (result == 1) {
                // "lastdate" comes with a success; a failure response without it reaches
                // parserCompleteFail.
                String lastdate = jsonobject.getString("lastdate");
                // The last date is stored under the column id itself as the key, which differs
                // from the suffixed keys used by the column-content parser.
                String lastworkdate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), columnId);
                if (lastdate.compareTo(lastworkdate) > 0) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), columnId, lastdate);
                }
                JSONArray jsonArray = jsonobject.getJSONArray("data");
                // A fresh list is built on each call, so features from earlier pages are not
                // merged in here as the other parsers do with caller lists.
                List<Feature> features = new ArrayList<Feature>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String id = jsonObject1.getString("id");
                    String url = jsonObject1.getString("url");
                    String icon = jsonObject1.getString("icon");
                    String summary = jsonObject1.getString("summary");
                    String title = jsonObject1.getString("title");
                    String date = jsonObject1.getString("date");
                    int isreview = jsonObject1.getInt("isreview");
                    int pcount = jsonObject1.getInt("pcount");
                    int rcount = jsonObject1.getInt("rcount");
                    Feature feature = new Feature(id, url, icon, summary, title, date, isreview, pcount, rcount);
                    // Only page one writes each feature to local storage through
                    // NewFeaturePersistence; every page still returns its features to the
                    // listener.
                    if (page == 1) {
                        NewFeaturePersistence.insertFeature(app.getApplicationContext(), columnId, feature);
                    }
                    features.add(feature);
                }

                listener.parserCompleteSuccess(features);
            } else {
                listener.parserCompleteFail(result);
            }
        } catch (JSONException e) {
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-2);
        }

        return -1;
    }





}
