/*
 * Shows two fragments in R.id.container and switches between them with a segmented control in a
 * custom action bar view. isLeft records which one is visible, and the fragments are tagged with
 * their class names so both survive recreation. onCreate restores isLeft and the tagged fragments,
 * then re-applies hide/show. A segment change reaches onCheckedChanged, which calls
 * jumpToNextFragment and then flips isLeft.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.SegmentedGroup;
import com.dalvedor.fspackage.fragment.FileContainerFragment;
import com.dalvedor.fspackage.fragment.LocalFileFragment;

public class PickerFileActivity extends ActionBarActivity 
				implements  View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	private ActionBar actionBar;
	private SegmentedGroup segmentedGroup;
	private Fragment myfileFragment;
	private Fragment localFileFragment;
	/**
	 * True while FileContainerFragment is the visible one. It is flipped only after a switch
	 * transaction is committed, and it is saved in onSaveInstanceState.
	 */
	private boolean isLeft = true;
	private Button backBto;
	private static final String KEY_IS_LEFT = "isLeft";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_file);
		
		// Only myfileFragment is added here. localFileFragment is added to the container the first
		// time the user switches to it. On recreation the restored fragments are reused.
		FragmentManager fm = getSupportFragmentManager();
		if(savedInstanceState != null) {
			isLeft = savedInstanceState.getBoolean(KEY_IS_LEFT, true);
			// The tags are the class names used by the add calls here and in jumpToNextFragment
			// (toFragment.getClass().getName()), so lookups match what was added.
			myfileFragment = fm.findFragmentByTag(FileContainerFragment.class.getName());
			localFileFragment = fm.findFragmentByTag(LocalFileFragment.class.getName());
		}
		if(localFileFragment == null) {
			localFileFragment = new LocalFileFragment();
		}
		if(myfileFragment == null) {
			myfileFragment = new FileContainerFragment();
			fm.beginTransaction().add(R.id.container, myfileFragment, FileContainerFragment.class.getName()).commit();
		} else if(localFileFragment.isAdded()) {
			FragmentTransaction ft = fm.beginTransaction();
			if(isLeft) {
				ft.hide(localFileFragment).show(myfileFragment);
			} else {
				ft.hide(myfileFragment).show(localFileFragment);
			}
			ft.commit();
		}
		
		initActionBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_LEFT, isLeft);
	}
	
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.picker_file_actionbar);
		
		segmentedGroup = (SegmentedGroup) actionBar.getCustomView().findViewById(R.id.segmentGroup);
		// The initial segment is checked before the listener is registered below, so this check
		// does not reach onCheckedChanged or start a transaction.
		segmentedGroup.check(isLeft ? R.id.myFileRadioBtn : R.id.localFileRadioBtn);
		backBto = (Button) actionBar.getCustomView().findViewById(R.id.back);
	
		//注册事件
		segmentedGroup.setOnCheckedChangeListener(this);
	    backBto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Must come right after finish() so the exit animation replaces the default one.
			overridePendingTransition(R.anim.push_up_in,R.anim.push_down_out);
			break;

		}
	}
	
	/**
	 * 跳转到下一个Fragment
	 * @param toFragment 跳转的Fragment对象
	 */
	public void jumpToNextFragment(Fragment fromFragment,Fragment toFragment) {
	   // On the first visit the target is added with its class-name tag, which onCreate later
	   // looks up. Later visits only hide and show, so each fragment keeps its view and state.
	   FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	   fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	   if(!toFragment.isAdded()) {
		   fragmentTransaction.hide(fromFragment).add(R.id.container, toFragment, toFragment.getClass().getName()).commit();
	   } else {
		   fragmentTransaction.hide(fromFragment).show(toFragment).commit();
	   }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		segmentedGroup.updateBackground();
		// Re-selecting the segment that is already shown does nothing because of the isLeft
		// guards.
		switch (checkedId) {
		case R.id.myFileRadioBtn:
			if( !isLeft ){
				if( myfileFragment == null) {
					myfileFragment = new FileContainerFragment();
				}
				jumpToNextFragment(localFileFragment,myfileFragment);
				isLeft = !isLeft;
			}
			break;
		case R.id.localFileRadioBtn:
			if( isLeft) {
				jumpToNextFragment(myfileFragment,localFileFragment);
				isLeft = !isLeft;
			}
			break;
		}
	}
}
