/*
 * Keeps a per-user list of function models in the model table. insetModel adds a model once per
 * userid and code, selectModelByUserid reads them back as FunctionModel objects, and
 * deleteModelByUserid removes all of a user's rows.
 */
package com.dalvedor.fspackage.dbmanager;

import android.content.Context;
import android.database.Cursor;

import com.dalvedor.fspackage.database.utils.DataBaseHelper;
import com.dalvedor.fspackage.entity.FunctionModel;

import java.util.ArrayList;
import java.util.List;

public class ModelPersistence {
    private static final String SELELCT_ALL_BY_USERID="select * from model where userid=?";
    private static final String INSERT_MODEL="insert into model (userid,name,code,no) values (?,?,?,?) ;";
    private static final String SELECT_ONLY_BY_ID="select * from model where  userid=? and code=?";
    private static final String DELETE_ALL_MODEL="delete from model where userid=?";
    public static void insetModel(Context context, String userid,FunctionModel functionModel){
      DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
      // Insert-only: when a row with this userid and code already exists, its name and no are left
      // as stored and are not refreshed from functionModel.
      Cursor cursor=dataBaseHelper.rawQueryquery(SELECT_ONLY_BY_ID,new String[]{userid,functionModel.getCode()});
      if(cursor.getCount()==0){
          // no is bound as text through +"" here and read back with getInt in selectModelByUserid.
          dataBaseHelper.insert(INSERT_MODEL,new String[]{userid,functionModel.getName(),functionModel.getCode(),functionModel.getNo()+""});
      }
        cursor.close();
    }

    public static List<FunctionModel> selectModelByUserid(Context context, String userid) {
        List<FunctionModel> allFunctionModels=new ArrayList<>();
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        // The query has no order clause, so the list follows whatever row order the cursor
        // returns, and it is empty when the user has no rows.
        Cursor cursor=dataBaseHelper.rawQueryquery(SELELCT_ALL_BY_USERID,new String[]{userid});
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            for(int i=0;i<cursor.getCount();i++){
                String name=cursor.getString(cursor.getColumnIndex("name"));
                int no=cursor.getInt(cursor.getColumnIndex("no"));
                String  code=cursor.getString(cursor.getColumnIndex("code"));
                FunctionModel functionModel=new FunctionModel(no,name,code);
                allFunctionModels.add(functionModel);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return allFunctionModels;
    }

    public static void deleteModelByUserid(Context context, String userid) {
        DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
        // Removes every model row of the user, whatever its code.
        dataBaseHelper.executeSQL(DELETE_ALL_MODEL,new String[]{userid});
    }
}
