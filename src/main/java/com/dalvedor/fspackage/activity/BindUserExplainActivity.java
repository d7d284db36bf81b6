/*
 * Shows a binding explanation screen whose two buttons both open NMainActivity and then close this
 * screen. The bind button passes true in the "BindExplain" extra and the cancel button passes
 * false. The back key is consumed, so the user can only leave through one of the two buttons.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dalvedor.fspackage.R;

public class BindUserExplainActivity extends BaseActivity implements View.OnClickListener {
	private Button bindBto;
	private Button noBindBto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		getSupportActionBar().setTitle("账号绑定");
		setContentView(R.layout.activity_bind_guide);
		bindBto = (Button) findViewById(R.id.bindBto);
		noBindBto = (Button) findViewById(R.id.cancelBto);
		bindBto.setOnClickListener(this);
		noBindBto.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindBto:
			// 跳转到主页
			intentEngine(NMainActivity.class, true);
			break;

		case R.id.cancelBto:
			// 取消绑定，跳转到主页
			intentEngine(NMainActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转引擎
	 * 
	 * @param activity
	 */
	private void intentEngine(Class activity, boolean bindTag) {
		Intent intent = new Intent(this, activity);
		// SINGLE_TOP reuses an NMainActivity already on top of the task instead of stacking a
		// second one. finish() then removes this screen, so going back from the main screen does
		// not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("BindExplain", bindTag);
		startActivity(intent);
		finish();
	}
}
