/*
 * Notice screen built on the shared action bar: the left button closes it with a slide animation,
 * and teachers also get a right button that opens the new-notice screen.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvedor.fspackage.R;

public class BaseSunshineDemoActivity extends BaseSunshineActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView; it only touches action-bar views, which exist once
		// super.onCreate returns.
		initActionBar();
		setContentView(R.layout.fragment_notice);
	}

	private void initActionBar() {
		navTitleText.setText("通知公告");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseSunshineDemoActivity.this.finish();
				BaseSunshineDemoActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		// Visibility is set only for teachers; for other users the button keeps the state the
		// action bar layout gives it.
		if (app.isTeacher()) {
			navRightBtn.setVisibility(View.VISIBLE);
			navRightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseSunshineDemoActivity.this,
							NewNoticeActivity.class);
					// With CLEAR_TOP, if NewNoticeActivity is already in the task, the activities
					// above it are finished instead of a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					BaseSunshineDemoActivity.this.startActivity(intent);
					BaseSunshineDemoActivity.this.overridePendingTransition(
							R.anim.push_up_in, R.anim.push_down_out);
				}
			});
		}
	}
}
