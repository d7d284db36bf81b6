/*
 * Shows a list of votes fetched from the server. onCreate binds an adapter to an empty list, shows
 * a progress dialog and requests "vote/list?" with code "1000", naming this activity as the
 * receiver. onResponseResult builds one Votes object per element of the "data" array when "msg"
 * equals "s", then refreshes the adapter. onResume and onPause report the session to
 * MobclickAgent.
 */
package com.dalvedor.fspackage.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.adapter.VoteListAdapter;
import com.dalvedor.fspackage.entity.Votes;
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

/***
 * 功能：投票列表界面
 * 
 */
public class VoteListActivity extends ListActivity implements
		ResponseCompleted {
	private ListView listView;
	private List<Votes> votesList;
	private VoteListAdapter voteListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		listView = this.getListView();
		// The adapter holds this same list instance, so entries added later appear once
		// notifyDataSetChanged is called.
		votesList = new ArrayList<Votes>();
		voteListAdapter = new VoteListAdapter(this, votesList);
		listView.setAdapter(voteListAdapter);

		LoadDialog.showPressbar(this);
		RequestParams params = new RequestParams();
		params.put("code", "1000");
		NetworkDataEngine.getDataFromServer(this, "vote/list?", params, this);

	}

	@Override
	public void onResponseResult(JSONObject result) {
		if (result != null) {
			try {
				// Any other "msg" value leaves the list empty, but the progress dialog is still
				// closed below.
				if (result.getString("msg").equals("s")) {
					JSONArray array = result.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						// "Status" and "type" are read as ints and the other fields as strings; a
						// missing key throws JSONException and ends the loop.
						Votes votes = new Votes(jsonObject.getString("id"),
								jsonObject.getString("title"),
								jsonObject.getString("fdate"),
								jsonObject.getString("tdate"),
								jsonObject.getString("username"),
								jsonObject.getInt("Status"),
								jsonObject.getString("isexist"),
								jsonObject.getInt("type"));
						votesList.add(votes);
					}
					voteListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				MobclickAgent.reportError(this, "VoteListActivity onResponseResult:"+ e.toString());
				ZBLog.e("Error:", e.toString());
				LoadDialog.dissPressbar();
			}
			LoadDialog.dissPressbar();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
