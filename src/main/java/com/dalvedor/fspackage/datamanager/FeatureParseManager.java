/*
 * Loads the column list and one page of a column's articles with GET requests through
 * JsonHttpRequestEngine.httpGetWeb. Unlike the POST managers, fields go as separate request
 * parameters rather than one JSON string, and no key is sent. loadFeature first reads two dates
 * stored per user id through ConfigFileUtils and sends them with the page. Its callback passes the
 * page and the caller's list to FeatureDataParse.featrueDataParse. A null or non-JSONObject result
 * reports parserCompleteFail(-1).
 */
package com.dalvedor.fspackage.datamanager;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.FeatureDataParse;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.RequestResponseComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.VersionUtils;

import org.json.JSONObject;

import java.util.List;

public class FeatureParseManager {

    /**
     * Relative paths with no leading slash, passed unchanged to httpGetWeb.
     */
    public static final String RECOMMEND_INFO_PATH = "article/column?";
    public static final String NEW_SCHOOL_COLUMN_LIST_PATH = "article/ncontent?";

    /**
     * Sends only code and version; a JSONObject response goes to featureColumnDataParse.
     */
    public static void loadFeatureColumn(final ZBApplication application,final DataParserComplete complete)  //栏目
    {
        RequestParams params = new RequestParams();
        params.put("code", "9999");
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpGetWeb(RECOMMEND_INFO_PATH, params, new RequestResponseComplete() {
            @Override
            public void response(int status, Object result) {
                if (result != null && (result instanceof JSONObject)) {
                    FeatureDataParse.featureColumnDataParse((JSONObject) result, complete);
                } else {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }

    /**
     * npage is a String sent unchanged as "page", and the raw List is handed through to the parser
     * along with the same npage.
     */
    public static void loadFeature(final ZBApplication application,final String aid,final String npage,final List list,
                                  final DataParserComplete complete)    //加载数据
    {
        // Both dates are looked up under the current user's id, with the keys featureNewestDate
        // and featureDelDate.
        String newstime = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), "featureNewestDate");
		String deletetime = ConfigFileUtils.getConfigInfo(application.getApplicationContext(), application.getUser_2().getUserid(), "featureDelDate");
		if(newstime.length() == 0)
        {
			newstime = "";
		}
		// An empty delete date falls back to 1900-01-01, so deldate is never sent empty. For
		// example, a user with neither date stored sends date as an empty string and
		// deldate=1900-01-01.
		if(deletetime.length() == 0)
		{
			deletetime = "1900-01-01";
		}
        RequestParams params = new RequestParams();
        params.put("cid",aid); //栏目ID
        params.put("code","9999");
        params.put("page",npage);
        params.put("date",newstime);         //最新更新的时间
        params.put("deldate",deletetime);    //删除的数据时间
        params.put("v", VersionUtils.getVersionName(application.getApplicationContext()));

        JsonHttpRequestEngine.httpGetWeb(NEW_SCHOOL_COLUMN_LIST_PATH,params,new RequestResponseComplete() {
            @Override
            public void response(int status, Object result)
            {
                if(result != null && (result instanceof JSONObject))
                {
                    FeatureDataParse.featrueDataParse(application,npage,list,(JSONObject) result,complete);
                }
                else
                {
                    complete.parserCompleteFail(-1);
                }
            }
        });
    }
}
