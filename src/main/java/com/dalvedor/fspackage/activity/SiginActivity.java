/*
 * Lets the user sign in for the day. onCreate shows today's date and wires the button. onClick
 * disables the button, shows the progress dialog and posts the request. onResponseResult, called
 * back through ResponseCompleted, closes the dialog and settles the button's state. After a
 * success the button stays disabled, so only one sign-in goes through per visit to the screen;
 * every other outcome enables it again for a retry.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.URLS;
import com.dalvedor.fspackage.network.utils.NetworkDataEngine;
import com.dalvedor.fspackage.network.utils.ResponseCompleted;
import com.dalvedor.fspackage.utils.AppMsgUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.LoadDialog;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：签到
 * Shows today's date and a sign-in button that posts to arrived/exe? (URLS.SIGIN_PATH) with the
 * user's key, school code and id; msg 1 is success.
 */
public class SiginActivity extends BaseSunshineActivity implements View.OnClickListener, ResponseCompleted {
	private static final String TAG = "SiginActivity";
	private Button siginBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_sigin);
		TextView dateText = (TextView) findViewById(R.id.siginDateText);
		dateText.setText(DateUtils.dateToString(new Date()));
		siginBtn = (Button) findViewById(R.id.siginBtn);
		siginBtn.setOnClickListener(this);
	}

	private void initActionBar() {
		navTitleText.setText("签到");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.siginBtn) {
			// Disabled before the request is sent, so a second tap cannot post again while the
			// first one is pending.
			siginBtn.setEnabled(false);
			LoadDialog.showPressbar(this);
			RequestParams params = new RequestParams();
			// The key is derived from the user id by KeyUtils and is sent together with that same
			// id and the school code.
			params.put("key", new KeyUtils().getKey(app.getUser_2().getUserid()));
			params.put("code", app.getUser_2().getSchoolCode());
			params.put("userid", app.getUser_2().getUserid());
			NetworkDataEngine.postDataToServer(this, URLS.SIGIN_PATH, params, this);
		}
	}

	@Override
	public void onResponseResult(JSONObject jsonObject) {
		LoadDialog.dissPressbar();
		// A null result leaves nothing to read, so the button is simply enabled again for another
		// try, with no message shown.
		if (jsonObject == null) {
			siginBtn.setEnabled(true);
			return;
		}
		ZBLog.e(TAG, jsonObject.toString());
		try {
			// getInt throws JSONException when msg is missing or is not a number, and that case
			// ends in the catch below.
			if (jsonObject.getInt("msg") == Constant.RESPONSE_STATUS_SUCESS) {
				// On success the button keeps the disabled state set in onClick, and only its
				// label changes.
				siginBtn.setText("已签到");
				AppMsgUtils.showConfirm(this, "签到成功");
			} else {
				siginBtn.setEnabled(true);
				AppMsgUtils.showAlert(this, getString(R.string.error_alert_string));
			}
		} catch (JSONException e) {
			siginBtn.setEnabled(true);
			ZBLog.e(TAG, e.toString());
		}
	}
}
