/*
 * Parsers for several separate server responses: function models, new-feature lists, feedback,
 * server time, scan results, a teacher's classes, activities and message statistics. Each one
 * takes a JSONObject and checks a status field, which is msg everywhere except activities, where
 * it is code. On success it builds result objects and passes them to a DataParserComplete
 * listener; otherwise it forwards the status to parserCompleteFail. The model and feature parsers
 * also keep per-user date settings through ConfigFileUtils and refresh local caches through
 * ModelPersistence or NewFeaturePersistence. Every method that returns an int returns -1, so
 * callers get results only through the listener.
 */
package com.dalvedor.fspackage.dataparse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dbmanager.ModelPersistence;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.entity.ActivityEntity;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.FunctionModel;
import com.dalvedor.fspackage.entity.StatisticsEntity;
import com.dalvedor.fspackage.entity.TeachClassEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataParser {

    public static int parseModelJsonData(ZBApplication app, JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("parseModelJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");

            if (msg == 1) {
                String updateDate = jsonObject.getString("lastdate");
                String oldDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "modelLastDate");
                // lastdate is stored only when it sorts after the saved value as a string and is
                // not the literal text "null". Because the single & is used, both tests always
                // run. Because the compare is by string, a saved "12" would be replaced by "9",
                // since '9' sorts after '1'.
                boolean isNewer = (updateDate.compareTo(oldDate) > 0);

                boolean notNull = !updateDate.equals("null");
                if (isNewer & notNull) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "modelLastDate", updateDate);
                }

                List<FunctionModel> models = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The user's cached models are cleared only when the server sends at least one
                // model, so an empty data array keeps the old cache. After clearing, rows are
                // reinserted one at a time, so a JSONException partway through leaves only the
                // models before it stored.
                if (jsonArray.length() > 0) {
                    ModelPersistence.deleteModelByUserid(app.getApplicationContext(), app.getUser_2().getUserid());
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String name = jsonObject1.getString("name");
                    String code = jsonObject1.getString("code");
                    int no =  jsonObject1.getInt("no");
                    FunctionModel model = new FunctionModel(no, name, code);
                    models.add(model);
                    ModelPersistence.insetModel(app.getApplicationContext(), app.getUser_2().getUserid(), model);
                }
                listener.parserCompleteSuccess(models);

            } else {
                listener.parserCompleteFail(msg);
            }

        } catch (JSONException e) {

            // On a parse failure this closes the progress dialog, logs and reports -1 to the
            // listener.
            LoadDialog.dissPressbar();
            e.printStackTrace();
            listener.parserCompleteFail(-1);
        }


        return -1;

    }

    /**
     * currentPage only controls caching. Features on page 1 are written to NewFeaturePersistence;
     * features on later pages are returned without being stored.
     */
    public static int parseFeatureJsonData(ZBApplication app, int currentPage,
                                           JSONObject jsonObject, DataParserComplete listener) {

        try {
            ZBLog.e("parseFeatureJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            // lastdate is read before msg is tested, so a response without it fails with -1 even
            // when msg is not 1.
            String lastDate = jsonObject.getString("lastdate");
            if (msg == 1) {//make sure server repsone data is correct



                String lastWorkDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "lastNewFeatureDate");
                // Unlike parseModelJsonData, there is no "null" test here, so a literal "null"
                // lastdate is saved whenever it sorts after the stored value.
                if (lastDate.compareTo(lastWorkDate) > 0)
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(),
                            "lastNewFeatureDate",lastDate);

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<Feature> features = new ArrayList<>();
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
                    Feature feature = new Feature(id, url, icon,
                            summary, title, date, isreview, pcount, rcount);
                    if (currentPage == 1) {
                        NewFeaturePersistence.insertFeature(app.getApplicationContext(),
                                app.getUser_2().getUserid(), feature);
                    }
                    features.add(feature);
                }
                listener.parserCompleteSuccess(features);
            } else {
                listener.parserCompleteFail(msg);
            }

        } catch (JSONException e) {
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-1);
        }
        return -1;
    }

    public static int feedbackJsonData(JSONObject jsonObject, DataParserComplete listener) {
        try {

            ZBLog.e("feedbackJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                // On success the listener receives the msg value itself, the Integer 1, rather
                // than any parsed data.
                listener.parserCompleteSuccess(msg);
            } else {
                listener.parserCompleteFail(msg);
            }

        } catch (JSONException e) {
            LoadDialog.dissPressbar();
        }

        return -1;

    }

    public static void serviceSystemTimeDataParser(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("feedbackJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                // The server time is passed on as the raw string from the date field, without
                // being parsed.
                String systemtime = jsonObject.getString("date");
                listener.parserCompleteSuccess(systemtime);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-1);
        }
    }

    /**
     * Follows the same flow as parseModelJsonData. The difference is that models are cached under
     * the user id with "userinfo" appended, which keeps this set apart from the same user's plain
     * models. Its date setting is userinfoModelLastDate.
     */
    public static int parseUserInfoModelJsonData(ZBApplication app, JSONObject jsonObject, DataParserComplete listener) {
        try {

            ZBLog.e("parseUserInfoModelJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");

            if (msg == 1) {

                String updateDate = jsonObject.getString("lastdate");
                String oldDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "userinfoModelLastDate");

                if (updateDate.compareTo(oldDate) > 0 & !updateDate.equals("null")) {
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(), "userinfoModelLastDate", updateDate);
                }

                List<FunctionModel> models = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() > 0) {
                    ModelPersistence.deleteModelByUserid(app.getApplicationContext(),
                            app.getUser_2().getUserid() + "userinfo");
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String name = jsonObject1.getString("name");
                    String code = jsonObject1.getString("code");
                    int no =  jsonObject1.getInt("no");
                    FunctionModel model = new FunctionModel(no, name, code);
                    models.add(model);
                    ModelPersistence.insetModel(app.getApplicationContext(), app.getUser_2().getUserid() + "userinfo", model);
                }
                listener.parserCompleteSuccess(models);

            } else {
                listener.parserCompleteFail(msg);
            }

        } catch (JSONException e) {
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-1);
        }


        return -1;

    }

    //解析扫码后的数据
    public static void aboutSacnJsonData(JSONObject jsonObject, DataParserComplete listener) {

        try {
            ZBLog.e("aboutSacnJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                // The listener gets a map with three keys. lastdate comes from the top level of
                // the response, while codeurl and shareurl come from the nested data object.
                HashMap<String, String> result = new HashMap<>();

                String lastdate = jsonObject.getString("lastdate");
                JSONObject dataObject = jsonObject.getJSONObject("data");

                String codeurl = dataObject.getString("codeurl");
                String shareurl = dataObject.getString("shareurl");

                result.put("lastdate", lastdate);
                result.put("codeurl", codeurl);
                result.put("shareurl", shareurl);

                listener.parserCompleteSuccess(result);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-1);
        }
    }

    public static void classGetByTeacherDataParser(JSONObject jsonObject, DataParserComplete listener) {
        try {
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<TeachClassEntity> teachClasses = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    String classid = json.getString("id");
                    String className = json.getString("name");
                    int leader = json.getInt("isleader");

                    TeachClassEntity tClass = new TeachClassEntity(classid, className);
                    // isleader is an int flag. Only the value 1 marks the teacher as class leader;
                    // any other number gives false.
                    tClass.setIsLeader(leader == 1);

                    teachClasses.add(tClass);
                }
                listener.parserCompleteSuccess(teachClasses);

            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-1);

        }
    }

    //活动列表
    public static void activityListDataParser(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("活动响应数据为:", jsonObject.toString());
            // This endpoint uses code as its status and rows for its list, not msg and data like
            // the other parsers.
            int code = jsonObject.getInt("code");
            if (code==1) {
                String str = jsonObject.getString("rows");
                // The rows value is fetched as JSON text and given to Gson, which maps each
                // element to an ActivityEntity by reflection. The anonymous TypeToken keeps the
                // generic List<ActivityEntity> type for Gson.
                List<ActivityEntity> list = new Gson().fromJson(str, new TypeToken<List<ActivityEntity>>() {}.getType());
                listener.parserCompleteSuccess(list);
            }else {
                listener.parserCompleteFail(code);
            }

        } catch (JSONException e) {
            listener.parserCompleteFail(-1);

        }
    }

    public static void messageStatisticsDataParser(JSONObject jsonObject, DataParserComplete listener){
        try {
            ZBLog.e("统计数据", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<StatisticsEntity> statisticsEntities=new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    // Each statistics entry carries two ints, v and t, which are copied into a new
                    // StatisticsEntity through setType and setValue.
                    int type = json.getInt("v");
                    int value = json.getInt("t");
                    StatisticsEntity sta=new StatisticsEntity();
                    sta.setType(type);
                    sta.setValue(value);
                    statisticsEntities.add(sta);
                }
                listener.parserCompleteSuccess(statisticsEntities);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-1);

        }
    }
}
