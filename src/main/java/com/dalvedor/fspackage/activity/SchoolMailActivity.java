/*
 * Fetches a mail list from the server and shows it in a ListActivity. It shows a loading dialog
 * and then requests "mail/list?" with code "1000". When the response's msg field is "s", each
 * entry of its data array becomes a SchoolMail appended to the list the adapter wraps. Analytics
 * sessions are tracked in onResume and onPause.
 */
package com.dalvedor.fspackage.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.SchoolMailAdapter;
import com.dalvedor.fspackage.entity.SchoolMail;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMailActivity extends ListActivity implements ResponseCompleted {
    private ListView listView;
    private SchoolMailAdapter adapter;
    /**
     * This is the same list instance given to the adapter, so appending to it and calling
     * notifyDataSetChanged is enough to refresh the view.
     */
    private List<SchoolMail> objectLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_mail);
        listView = getListView();

        objectLists = new ArrayList<SchoolMail>();
        adapter = new SchoolMailAdapter(this, objectLists);
        listView.setAdapter(adapter);
        LoadDialog.show(this);
        RequestParams params = new RequestParams();
        params.put("code", "1000");
        NetworkDataEngine.getDataFromServer(this, "mail/list?", params, this);
    }

    @Override
    public void onResponseResult(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {
                // Only the value "s" leads to parsing; any other msg leaves the list unchanged,
                // although the dialog is still dismissed below.
                if (jsonObject.getString("msg").equals("s")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        // Each field lookup throws JSONException if its key is missing; entries
                        // parsed before that point remain in the list.
                        SchoolMail object = new SchoolMail(jo.getString("id"), jo.getString("title"), jo.getString("time"), jo.getInt("status"));
                        objectLists.add(object);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                MobclickAgent.reportError(this, "SchoolMailActivty onResponseResult:" + e.toString());
                ZBLog.e("Error:", e.toString());
                LoadDialog.dissPressbar();
            }
            // Dismisses the loading dialog for any non-null response, whether or not parsing
            // succeeded.
            LoadDialog.dissPressbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can measure time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
