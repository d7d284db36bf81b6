package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:PrincipalEmailDataParse </p>
 * <p>Description: 校长信箱邮件数据解析 </p>
 */
public class PrincipalEmailDataParse {
    /**
     * 校长信箱邮件最新一条数据解析
     *
     * @param jsonObject
     * @param listener
     * @return
     */
    public static int principalEmailJsonData(JSONObject jsonObject, DataParserComplete listener) {
        // The JSON keys retime, name and recontent are passed on under time, name and content. A
        // parse error dismisses the progress dialog and reports a failure with -1.
        try {
            ZBLog.e("reportJsonData", jsonObject.toString());
            int msg = jsonObject.getInt("msg");
            if (msg == 1) {
                HashMap<String, String> result = new HashMap<>();
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                String retime = jsonObject1.getString("retime");
                String rename = jsonObject1.getString("name");
                String recontent = jsonObject1.getString("recontent");
                result.put("time", retime);
                result.put("name", rename);
                result.put("content", recontent);
                listener.parserCompleteSuccess(result);
            } else {
                listener.parserCompleteFail(msg);
            }
        } catch (JSONException e) {
            LoadDialog.dissPressbar();
            listener.parserCompleteFail(-1);
        }
        return -1;
    }
}
