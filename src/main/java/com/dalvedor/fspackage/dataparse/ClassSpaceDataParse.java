/*
 * Turns class-space server responses into entity lists and hands them to a DataParserComplete
 * listener. Each method reads the integer msg; on success it builds entities from the data array
 * and calls parserCompleteSuccess, otherwise it passes msg to parserCompleteFail. A JSONException
 * anywhere is logged and reported to the listener as -2. The post parser also advances a per-user
 * setting, lastClassSpaceDate, from the response's lastdate.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.ClassSpace;
import com.dalvedor.fspackage.entity.Reply;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSpaceDataParse {

    /**
     * Results reach the caller only through the listener. The int returned is -1 on every path,
     * success included.
     */
    public static int parseClassSpaceListJsonData(ZBApplication app, int currentPage,
                                                  JSONObject jsonObject, DataParserComplete listener) {

        try {
            ZBLog.e("parseClassSpaceListJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            // This is read before msg is checked, so every response must carry lastdate. Without
            // it the parse fails and reports -2.
            String lastDate = jsonObject.getString("lastdate");
            if (msg == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                String lastWorkDate = ConfigFileUtils.getConfigInfo(app.getApplicationContext(), app.getUser_2().getUserid(), "lastClassSpaceDate");
                // The dates are compared as strings, so the stored value only moves forward in
                // string order. A string compare ranks "9" above "12", so this ordering holds only
                // while the server keeps one fixed-width format. The setting is saved before the
                // posts are parsed, so a JSONException later in the loop still leaves it advanced.
                if (lastDate.compareTo(lastWorkDate) > 0)
                    ConfigFileUtils.save(app.getApplicationContext(), app.getUser_2().getUserid(),
                            "lastClassSpaceDate", lastDate);

                List<ClassSpace> classSpaces = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String id = jsonObject1.getString("id");
                    String uid = jsonObject1.getString("uid");
                    String uname = jsonObject1.getString("uname");
                    String date = jsonObject1.getString("date");
                    String content = jsonObject1.getString("content");
                    int reply = jsonObject1.getInt("reply");
                    int support = jsonObject1.getInt("support");

                    // Each post's file array holds objects, and only their url fields are kept, in
                    // order. An empty array gives an empty image list, but a missing file key
                    // fails the whole response with -2.
                    JSONArray imgArray = jsonObject1.getJSONArray("file");
                    List<String> imgUrl = new ArrayList<>();
                    for (int j = 0; j < imgArray.length(); j++) {
                        JSONObject imgObject = imgArray.getJSONObject(j);
                        imgUrl.add(imgObject.getString("url"));
                    }

                    ClassSpace classSpace = new ClassSpace(id, uid, uname, date, content, reply, support, imgUrl);
                    classSpaces.add(classSpace);
                }
                listener.parserCompleteSuccess(classSpaces);


            } else {
                listener.parserCompleteFail(msg);
            }

        } catch (JSONException e) {
            ZBLog.e("ClassSpaceDataParse", e.toString());
            listener.parserCompleteFail(-2);
        }

        return -1;
    }

    /**
     * Parses a reply list the same way as the posts, but tests msg against
     * Constant.RESPONSE_STATUS_SUCESS and reads or writes no stored settings.
     */
    public static void classSpaceReplyListDataParse(JSONObject jsonObject, DataParserComplete listener){
        try {
            ZBLog.e("classSpaceReplyListDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {

                List<Reply> replies = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject replyObject = dataArray.getJSONObject(i);
                    String id = replyObject.getString("id");
                    String uid = replyObject.getString("uid");
                    String content = replyObject.getString("content");
                    String date = replyObject.getString("date");
                    String uname = replyObject.getString("uname");


                    Reply reply = new Reply(id, uid, content, date, uname);
                    replies.add(reply);
                }
                listener.parserCompleteSuccess(replies);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            ZBLog.e("ClassSpaceDataParse", e.toString());
            listener.parserCompleteFail(-2);
        }
    }

}
