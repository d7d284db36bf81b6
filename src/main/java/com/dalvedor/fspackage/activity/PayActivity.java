/*
 * Holds two fragments in one container and switches between them with a segmented control: the
 * left segment shows the payment-method fragment and the right one the payment-record fragment.
 * onCreate adds or restores the left fragment. onCheckedChanged hides one fragment and shows or
 * adds the other, and uses isLeft to ignore reselecting the side already shown. Both fragments
 * carry tags so findFragmentByTag finds them after the activity is recreated.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.fragment.PayRecordFragment;
import com.dalvedor.fspackage.fragment.PayWayFragment;
import com.dalvedor.fspackage.utils.NotRadiusSegmentedGroup;

public class PayActivity extends BaseSunshineActivity implements RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG_PAY_WAY = "payWayFragment";
	private static final String TAG_PAY_RECORD = "payRecordFragment";

	private NotRadiusSegmentedGroup segmentedGroup;
	private Fragment payWayFragment;
	private Fragment payRecordFragment;
	private boolean isLeft = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_pay);
		
		segmentedGroup = (NotRadiusSegmentedGroup) findViewById(R.id.segmentGroup);
		segmentedGroup.setTintColor(getResources().getColor(R.color.app_dark_bg), getResources().getColor(R.color.dark_title_text_color));
		// The default segment is checked before the listener is attached, so setup triggers no
		// onCheckedChanged call.
		segmentedGroup.check(R.id.payway);
		segmentedGroup.setOnCheckedChangeListener(this);
		
		FragmentManager fm = getSupportFragmentManager();
		payWayFragment = fm.findFragmentByTag(TAG_PAY_WAY);
		payRecordFragment = fm.findFragmentByTag(TAG_PAY_RECORD);
		// After recreation the fragment manager may already hold the tagged fragments. In that
		// case the method fragment is shown again and the record fragment hidden, which matches
		// isLeft starting as true.
		if (payWayFragment == null) {
			payWayFragment = new PayWayFragment();
			fm.beginTransaction().add(R.id.container, payWayFragment, TAG_PAY_WAY).commit();
		} else {
			FragmentTransaction restore = fm.beginTransaction().show(payWayFragment);
			if (payRecordFragment != null) {
				restore.hide(payRecordFragment);
			}
			restore.commit();
		}
		// The record fragment is only created here. It is added on the first switch to the right
		// segment.
		if (payRecordFragment == null) {
			payRecordFragment = new PayRecordFragment();
		}

	}

	private void initActionBar() {
		navTitleText.setText("豆币充值");
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PayActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});		
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		segmentedGroup.updateBackground();
		switch (checkedId) {
		case R.id.payway:
			if (!isLeft) {
				jumpToNextFragment(payRecordFragment, payWayFragment);
				isLeft = !isLeft;
			}
			break;
		case R.id.payrecord:
			if (isLeft) {
				jumpToNextFragment(payWayFragment, payRecordFragment);
				isLeft = !isLeft;
			}		
			break;
		default:
			break;
		}
	}
	
	public void jumpToNextFragment(Fragment from,Fragment to) {
		FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
		transation.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// A fragment added for the first time gets its tag here, so a later restore can find it.
		if (!to.isAdded()) {
			transation.hide(from).add(R.id.container, to, to == payRecordFragment ? TAG_PAY_RECORD : TAG_PAY_WAY).commit();
		}else {
			transation.hide(from).show(to).commit();
		}
	}

}
