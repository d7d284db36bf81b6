/*
 * Runs a teacher contacts screen where a segmented control in a custom action bar switches between
 * a colleague list and a class list, both hosted in R.id.container. onCreate either reuses
 * fragments the FragmentManager restored under their class-name tags or creates new ones, and
 * shows the colleague list first. onCheckedChanged then calls jumpToNextFragment, which hides the
 * current fragment and shows the other one, adding it on first use. The isLeft field records which
 * list is visible, so selecting the tab that is already shown does nothing.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.SegmentedGroup;
import com.dalvedor.fspackage.fragment.ClassContactsFragment;
import com.dalvedor.fspackage.fragment.ColleagueContactsFragment;

public class TeacherAddressBookActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener
{
    private ImageButton backBto;
    private SegmentedGroup segmentedGroup;
    private ActionBar actionBar;
    private Fragment colleagueFragment;
    private Fragment classContactsFragment;
    /**
     * True while the colleague fragment is visible. It is flipped after every switch in
     * onCheckedChanged.
     */
    private boolean isLeft=true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_file);
        FragmentManager fragmentManager=getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager still holds fragments added under
        // their class-name tags. Looking them up here avoids adding a second copy to the
        // container.
        colleagueFragment=fragmentManager.findFragmentByTag(ColleagueContactsFragment.class.getName());
        if (colleagueFragment==null)colleagueFragment=new ColleagueContactsFragment();
        // The field is still null at this point in a new instance, so this lookup always runs.
        if (classContactsFragment==null)classContactsFragment=fragmentManager.findFragmentByTag(ClassContactsFragment.class.getName());
        if (classContactsFragment==null)classContactsFragment=new ClassContactsFragment();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // On a fresh start only the colleague list is added, and the class list is added on the
        // first switch. On a restore the class list is hidden, which matches isLeft=true and the
        // segment checked in initActionBar.
        if (!colleagueFragment.isAdded())
        {
            transaction.add(R.id.container,colleagueFragment,ColleagueContactsFragment.class.getName()).commit();
        }
        else
        {
            if (classContactsFragment.isAdded())transaction.hide(classContactsFragment);
            transaction.show(colleagueFragment).commit();
        }
        initActionBar();
    }


    private void initActionBar()
    {
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_teacher_contacts);
        segmentedGroup=(SegmentedGroup)actionBar.getCustomView().findViewById(R.id.teacherSegmentGroup);
        // The colleague segment is checked before the listener is attached at the next step, so
        // this initial check does not trigger onCheckedChanged or a fragment switch.
        segmentedGroup.check(R.id.colleagueRadioBtn);
        backBto=(ImageButton)actionBar.getCustomView().findViewById(R.id.backImageBtn);
        segmentedGroup.setOnCheckedChangeListener(this);
        backBto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backImageBtn:
                finish();
                // Passing 0 gives the activity revealed underneath no enter animation, while this
                // one slides out to the right.
                overridePendingTransition(0,R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Both fragments stay in the FragmentManager and are only hidden or shown, so each one keeps
     * its views and state between switches. The add uses the class-name tag, which the lookup in
     * onCreate depends on.
     */
    public void jumpToNextFragment(Fragment formerFragment,Fragment nextFragment)
    {
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
        if(!nextFragment.isAdded())
        {
            transaction.hide(formerFragment).add(R.id.container, nextFragment, nextFragment.getClass().getName()).commit();
        }
        else
        {
            transaction.hide(formerFragment).show(nextFragment).commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        segmentedGroup.updateBackground();
        switch (checkedId)
        {
            case R.id.colleagueRadioBtn:
                // Acts only when the class list is showing, so re-selecting the colleague tab is
                // ignored.
                if(!isLeft)
                {
                    if(colleagueFragment==null)
                    {
                        colleagueFragment=new ColleagueContactsFragment();
                    }
                    jumpToNextFragment(classContactsFragment,colleagueFragment);
                    // Same effect as isLeft=!isLeft, so isLeft here becomes true.
                    isLeft=isLeft?false:true;
                }
                break;
            case R.id.classRadioBtn:
                if(isLeft)
                {
                    jumpToNextFragment(colleagueFragment,classContactsFragment);
                    isLeft=isLeft?false:true;
                }
                break;
            default:
                break;
        }
    }

}
