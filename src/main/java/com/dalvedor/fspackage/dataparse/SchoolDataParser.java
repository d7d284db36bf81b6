/*
 * Turns a server response of groups of people into SectionEntity objects and passes them to a
 * DataParserComplete listener one group at a time. Both methods read the same shape: a "msg"
 * status, a "data" array of groups, and inside each group a nested array of members that become
 * ChildItemEntity rows. For each group the listener gets parserCompleteSuccess with one
 * SectionEntity. After every group has been sent, it gets a final parserCompleteSuccess("done"),
 * so a caller collects sections until that marker arrives. A status other than success, or any
 * missing key or wrong type, ends in parserCompleteFail instead.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.ChildItemEntity;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDataParser {

    /**
     * Builds department sections: each "data" entry supplies deptid, deptname, deptno and a
     * "tlist" of teachers.
     */
    public static void schoolDataParser(ZBApplication app, JSONObject jsonObject, DataParserComplete complete){

        try{
            ZBLog.e("schoolDataParser", jsonObject.toString());
            // getInt throws JSONException if "msg" is absent or not numeric, which lands in the
            // catch and reports -2 rather than a server code.
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String schoolDate = jsonObject.getString("date");
                String did, dname; int no; JSONArray jarray; JSONObject jobject;
                String teacherid, teachername, phone; int teacherno;
                for (int i=0; i<jsonArray.length(); i++){
                    jobject = jsonArray.getJSONObject(i);
                    did = jobject.getString("deptid");
                    dname = jobject.getString("deptname");
                    // The department number is shifted by 20000, so a deptno of 5 becomes 20005;
                    // the class parser adds 30000 instead, so the same raw number gives different
                    // values in the two methods.
                    no = jobject.getInt("deptno") + 20000;
                    jarray = jobject.getJSONArray("tlist");
                    ArrayList<ChildItemEntity> entities =new ArrayList<ChildItemEntity>();
                    for (int j=0; j<jarray.length();j++){
                        JSONObject object = jarray.getJSONObject(j);
                        teacherno = object.getInt("teacherno");
                        teacherid = object.getString("teacherid");
                        teachername = object.getString("teachername");
                        phone = object.getString("phone");
                        ChildItemEntity entity = new ChildItemEntity(teacherid, teachername, phone, teacherno, false);
                        entities.add(entity);
                    }
                    SectionEntity entity = new SectionEntity(did, dname, no, false, entities);
                    // Each section is delivered as soon as it is built, so if a later group fails
                    // to parse, the listener has already received the earlier sections before
                    // parserCompleteFail(-2).
                    complete.parserCompleteSuccess(entity);
                }
                // The string marker follows the last section and is the only success call when
                // "data" is empty.
                complete.parserCompleteSuccess("done");
            } else {
                // The server's own status code is passed on unchanged.
                complete.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            complete.parserCompleteFail(-2);
            ZBLog.e("RankingDataParse", e.toString());
        }
    }

    /**
     * Same flow as schoolDataParser but for classes: reads classid, classname, classno and an
     * "slist" of students.
     */
    public static void schoolClassParser(ZBApplication app, JSONObject jsonObject, DataParserComplete complete){

        try{
            ZBLog.e("schoolClassParser", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String schoolDate = jsonObject.getString("date");
                ArrayList<SectionEntity> sectionEntityList = new ArrayList<SectionEntity>();
                String did, dname; int no; JSONArray jarray; JSONObject jobject;
                String teacherid, teachername, phone; int teacherno;
                for (int i=0; i<jsonArray.length(); i++){
                    jobject = jsonArray.getJSONObject(i);
                    did = jobject.getString("classid");
                    dname = jobject.getString("classname");
                    no = jobject.getInt("classno") + 30000;
                    jarray = jobject.getJSONArray("slist");
                    ArrayList<ChildItemEntity> entities =new ArrayList<ChildItemEntity>();
                    for (int j=0; j<jarray.length();j++){
                        JSONObject object = jarray.getJSONObject(j);
                        // Student fields go into the same ChildItemEntity constructor positions
                        // that teacher fields use above: id, name, phone, number, then false.
                        teacherno = object.getInt("studentno");
                        teacherid = object.getString("studentid");
                        teachername = object.getString("studentname");
                        phone = object.getString("phone");
                        ChildItemEntity entity = new ChildItemEntity(teacherid, teachername, phone, teacherno, false);
                        entities.add(entity);
                    }
                    SectionEntity entity = new SectionEntity(did, dname, no, false, entities);
                    complete.parserCompleteSuccess(entity);
                }
                complete.parserCompleteSuccess("done");
            } else {
                complete.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            complete.parserCompleteFail(-2);
            ZBLog.e("RankingDataParse", e.toString());
        }
    }
}
