/*
 * Hosts two contact lists, teachers and classmates, in one container and swaps between them with a
 * segmented control in a custom action bar. Fragments are tagged with their class names so
 * onCreate can pick them up after recreation. The teacher list starts visible and the class list
 * is added lazily. isLeft records which one is showing, and onCheckedChanged uses it to call
 * jumpToNextFragment only when the visible side actually changes.
 */
package com.dalvedor.chat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.BaseActivity;
import com.dalvedor.fspackage.customui.SegmentedGroup;
import com.dalvedor.fspackage.fragment.StudentListFrament;
import com.dalvedor.fspackage.fragment.TeacherContactsFragment;

public class StudentAddressBookActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private RadioButton teacherRadioBtn;
	private RadioButton classRadioBtn;
	private SegmentedGroup segmentedGroup;
	private ActionBar actionBar;
	private ImageButton backBto;
	private Fragment classFragment;
	private Fragment teacherFragment;
	/**
	 * True while the teacher fragment is the visible one; it starts true to match the teacher list
	 * that onCreate adds or shows.
	 */
	private boolean isLeft = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_file);
		// These look-ups use the same class-name tags that the add calls here and in
		// jumpToNextFragment assign.
		teacherFragment = getSupportFragmentManager().findFragmentByTag(TeacherContactsFragment.class.getName());
		classFragment = getSupportFragmentManager().findFragmentByTag(StudentListFrament.class.getName());
		// Only the teacher fragment is added here. The class fragment is added on the first
		// switch, through jumpToNextFragment. Restored fragments are reused and the teacher one is shown.
		if(teacherFragment == null){
			teacherFragment = new TeacherContactsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, teacherFragment, TeacherContactsFragment.class.getName()).commit();
		} else if(classFragment != null){
			getSupportFragmentManager().beginTransaction().show(teacherFragment).hide(classFragment).commit();
		}
		if(classFragment == null){
			// A fresh class fragment is only created here, not added; isAdded stays false until
			// the first switch to it.
			classFragment = new StudentListFrament();
		}
		initActionBar();
		
	}
	
	/**
	 * 初始化管理导入的Actionbar
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// Only the custom view is displayed, so title, logo and home-as-up give way to the
		// inflated layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_teacher_contacts);
		
		segmentedGroup = (SegmentedGroup) actionBar.getCustomView().findViewById(R.id.teacherSegmentGroup);
		// The default choice is checked before the listener is attached at the end, so this call
		// does not run onCheckedChanged or move fragments.
		segmentedGroup.check(R.id.colleagueRadioBtn);
		
		backBto = (ImageButton) actionBar.getCustomView().findViewById(R.id.backImageBtn);
		
		teacherRadioBtn = (RadioButton) actionBar.getCustomView().findViewById(R.id.colleagueRadioBtn);
		classRadioBtn = (RadioButton) actionBar.getCustomView().findViewById(R.id.classRadioBtn);
		
		teacherRadioBtn.setText("任课老师");
		classRadioBtn.setText("班级同学");
		
		segmentedGroup.setOnCheckedChangeListener(this);
		
		backBto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageBtn:
			finish();
			// The back button closes the screen with the slide-right animation pair.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	
	/**
	 * Hides curr, then adds toFragment to the container tagged with its class name, or just shows
	 * it if it is already added. Both paths commit one faded transaction. Each fragment is added
	 * once, so later switches only toggle visibility and each list keeps its state.
	 */
	public void jumpToNextFragment(Fragment curr, Fragment toFragment) {
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(
					android.R.anim.fade_in
					, android.R.anim.fade_out
					);
			if(!toFragment.isAdded()) {
				fragmentTransaction.hide(curr).add(R.id.container, toFragment, toFragment.getClass().getName()).commit();
			} else {
				fragmentTransaction.hide(curr).show(toFragment).commit();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The background refresh runs on every change, before the guards, so the segments redraw
		// even when no fragment switch happens.
		segmentedGroup.updateBackground();
		switch (checkedId) {
		case R.id.colleagueRadioBtn:
			// The guard skips the transaction when the teacher list is already visible; otherwise
			// the class list is hidden, the teacher list shown and isLeft flipped.
			if(!isLeft) {
				if(teacherFragment == null){
					teacherFragment = new TeacherContactsFragment();
				}
				jumpToNextFragment(classFragment, teacherFragment);
				// Flips the flag, e.g. false becomes true once teachers are showing again.
				isLeft = isLeft?false:true;
			}
			break;
		case R.id.classRadioBtn:
			// Mirror case: switches only while the teacher side is showing, and the first time
			// through it adds the class fragment.
			if(isLeft) {
				jumpToNextFragment(teacherFragment, classFragment);
				isLeft = isLeft?false:true;
			}
			break;
		}
		
	}
	
}
