/*
 * Caches features per user in the newfeature table. insertFeature writes a feature, or overwrites
 * every stored field of an existing one with the same userid and id. selectAllFeature returns at
 * most the ten newest by date, and updateOnlyPid sets the pcount of one feature.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.Feature;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturePersistence {
     private static final String  INSERT_NEWFEATURE="insert into newfeature(userid,id,url,icon,summary,title,date,pcount,rcount,isreview) values(?,?,?,?,?,?,?,?,?,?)";
     private static final String SELECT_ONLY_NEWFEATURE="select * from newfeature where userid=? and id=?";
     private static final String UPDATE_ONLY_NEWFEATURE="userid=? and id=?";
     /**
      * Orders by the stored date text, so newest-first holds only while all dates share one
      * sortable format such as YYYY-MM-DD. Rows beyond the first ten stay in the table but are not
      * returned.
      */
     private static final String SELECT_ALL_NEWFEATURE = "select * from newfeature where userid=? order by date desc limit  10";
     /**
      * Same where clause as UPDATE_ONLY_NEWFEATURE, kept as its own constant for updateOnlyPid.
      */
     private static final String  UPDATE_ONLY_NEWFEATURE_PCOUNT="userid=? and id=?";

    public static void insertFeature(Context context, String userid, Feature feature) {
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        Cursor cursor=dataBaseHelper.rawQueryquery(SELECT_ONLY_NEWFEATURE,new String[]{userid,feature.getId()});
        // An existing row has every column except userid and id overwritten, so a later call with
        // a changed title or changed counts replaces the stored values.
        if(cursor.getCount()==0){
            // The counts and isreview are bound as text here, while the update branch puts them
            // through ContentValues with the getters' own types.
            dataBaseHelper.insert(INSERT_NEWFEATURE,new String[]{userid,feature.getId(),feature.getUrl(),feature.getIcon(),feature.getSummary(),feature.getTitle(),feature.getDate(),feature.getPcount()+"",feature.getRcount()+"",feature.getIsreview()+""});
        }else{
            ContentValues contentValues=new ContentValues();
            contentValues.put("url",feature.getUrl());
            contentValues.put("icon",feature.getIcon());
            contentValues.put("summary",feature.getSummary());
            contentValues.put("title",feature.getTitle());
            contentValues.put("date",feature.getDate());
            contentValues.put("pcount",feature.getPcount());
            contentValues.put("rcount",feature.getRcount());
            contentValues.put("isreview",feature.getIsreview());
            dataBaseHelper.update("newfeature",contentValues, UPDATE_ONLY_NEWFEATURE,new String[]{userid,feature.getId()});
        }
        cursor.close();
    }

    public static List<Feature> selectAllFeature(Context context, String userid) {
        List<Feature> features=new ArrayList<>();
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        Cursor cursor=dataBaseHelper.rawQueryquery(SELECT_ALL_NEWFEATURE,new String[]{userid});
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            for(int i=0;i<cursor.getCount();i++){
                String id=cursor.getString(cursor.getColumnIndex("id"));
                String url=cursor.getString(cursor.getColumnIndex("url"));
                String icon=cursor.getString(cursor.getColumnIndex("icon"));
                String summary=cursor.getString(cursor.getColumnIndex("summary"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String date=cursor.getString(cursor.getColumnIndex("date"));
                int pcuont=cursor.getInt(cursor.getColumnIndex("pcount"));
                int rcount=cursor.getInt(cursor.getColumnIndex("rcount"));
                int isreview=cursor.getInt(cursor.getColumnIndex("isreview"));
                // The constructor takes isreview before pcount and rcount, an order that differs
                // from the column order in INSERT_NEWFEATURE, so the arguments must not be
                // reordered to match the table.
                Feature feature=new Feature(id, url, icon, summary, title, date, isreview,pcuont, rcount);
                features.add(feature);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return  features;
    }

    /**
     * 更新点赞数
     */
    public static void updateOnlyPid(Context context, String userid, String id, int count) {
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        ContentValues contentValues=new ContentValues();
        // Sets pcount to the given count rather than adding to it, so the caller passes the new
        // total; for example, count 5 stores 5 whatever value was there before.
        contentValues.put("pcount",count);
        dataBaseHelper.update("newfeature", contentValues, UPDATE_ONLY_NEWFEATURE_PCOUNT,new String[]{userid,id});
    }
}
