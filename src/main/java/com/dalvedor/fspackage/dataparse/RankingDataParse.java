/*
 * Parses a leaderboard reply into one Ranking object for a DataParserComplete listener. The
 * top-level no and count go on the Ranking itself. Each element of list becomes a RankingEntity
 * with its own rank, user id, name and count. A status other than Constant.RESPONSE_STATUS_SUCESS
 * is passed to parserCompleteFail. A JSONException is reported as -2 and logged.
 */
package com.dalvedor.fspackage.dataparse;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.entity.Ranking;
import com.dalvedor.fspackage.entity.RankingEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :排行榜数据解析
 */
public class RankingDataParse {
    /**
     * The Ranking is filled only after the whole list parses, so a bad entry yields -2 rather than
     * a partly filled ranking.
     */
    public static void rankingDataParse(JSONObject jsonObject, DataParserComplete listener) {
        try {
            ZBLog.e("rankingDataParse", jsonObject.toString());
            int response = jsonObject.getInt("msg");
            if (response == Constant.RESPONSE_STATUS_SUCESS) {
                JSONObject rankObject = jsonObject.getJSONObject("data");
                Ranking ranking = new Ranking();
                int no = rankObject.getInt("no");
                // Counts are kept as strings both here and per entry; only the rank numbers are
                // read as int.
                String count = rankObject.getString("count");
                JSONArray rankingArray = rankObject.getJSONArray("list");
                List<RankingEntity> rankingEntities = new ArrayList<>();
                // Entries keep the server's order; an empty list still reports success with no
                // entities.
                for (int i = 0; i < rankingArray.length(); i++) {
                    JSONObject entityObject = rankingArray.getJSONObject(i);
                    int eno = entityObject.getInt("no");    //该学生的排名
                    String uid = entityObject.getString("uid");//该学生的id
                    String uname = entityObject.getString("uname");//该学生的姓名
                    String ecount = entityObject.getString("count");//该学生的统计数值
                    RankingEntity entity = new RankingEntity(eno, uid, uname, ecount);
                    rankingEntities.add(entity);
                }

                ranking.setNo(no);
                ranking.setCount(count);
                ranking.setRankingEntities(rankingEntities);

                listener.parserCompleteSuccess(ranking);
            } else {
                listener.parserCompleteFail(response);
            }
        } catch (JSONException e) {
            listener.parserCompleteFail(-2);
            ZBLog.e("RankingDataParse", e.toString());
        }
    }
}
