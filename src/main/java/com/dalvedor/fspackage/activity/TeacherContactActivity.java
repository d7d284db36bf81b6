/*
 * Shows a teacher contacts screen where two buttons switch between a colleague list and a class
 * list in R.id.contactContect, while an indicator image slides between the left and right halves
 * of the screen. isCurrentShowClass records which list is shown and is kept across recreation
 * through the saved-state bundle. isleft separately tracks where the indicator sits. Each switch
 * replaces the container with a new fragment instance, so the list being left is torn down rather
 * than hidden.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.fragment.ContactsClassFragment;
import com.dalvedor.fspackage.fragment.ContactsColleagueFragment;
import com.dalvedor.fspackage.utils.ZBLog;

public class TeacherContactActivity extends BaseSunshineActivity implements  View.OnClickListener
{
    private static final String TAG = "TeacherContactActivity";
    private ImageView animImg;
    /**
     * Indicator position, true for the left half. onClick checks it separately from
     * isCurrentShowClass, so the slide and the fragment change can each happen on their own.
     */
    private boolean isleft=true;
    /**
     * Screen width in pixels, set by inntAnim. Half of it is the indicator's right-hand offset.
     */
    private float width;
    private Button colleagueBtn;
    private Button classBtn;
    private Animation leftanimation;
    private Animation rightanimation;
    private boolean isCurrentShowClass;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.fragment_contacts_teach);
        isCurrentShowClass=false;
        colleagueBtn=(Button)findViewById(R.id.colleagueBtn);
        classBtn=(Button)findViewById(R.id.classBtn);
        animImg=(ImageView)findViewById(R.id.animImg);
        colleagueBtn.setOnClickListener(this);
        classBtn.setOnClickListener(this);
        // Always starts on the colleague list. onResume moves to the class list when the restored
        // flag asks for it.
        jumpToNextFragment(new ContactsColleagueFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        ZBLog.e(TAG, "onResume");
        ZBLog.e(TAG,"isCurrentShowClass= "+isCurrentShowClass);
        // After onRestoreInstanceState sets the flag, the class fragment is rebuilt here. The
        // indicator is held at the right half, and setFillAfter keeps it there once the animation
        // ends.
        // The slide animations are rebuilt on every resume from the current screen width.
        inntAnim();
        if (isCurrentShowClass){
            // Skips the replace when a class fragment already fills the container, so it is not
            // rebuilt on every resume.
            if (!(getSupportFragmentManager().findFragmentById(R.id.contactContect) instanceof ContactsClassFragment)) {
                jumpToNextFragment(new ContactsClassFragment());
            }
            isleft=false;
            // The start and end x offsets are both width/2, so nothing moves. For example, on a
            // 1080-pixel-wide screen the indicator is placed 540 pixels to the right.
            TranslateAnimation translateAnimation=new TranslateAnimation(width/2,width/2,0,0);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            animImg.setAnimation(translateAnimation);
        }
    }

    private void initActionBar()
    {
        navTitleText.setText("通讯录");
        navLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TeacherContactActivity.this.finish();
                TeacherContactActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
            }
        });
    }

    /**
     * Replace removes whatever the container holds. No back-stack entry is added, so earlier lists
     * cannot be returned to by popping.
     */
    private void jumpToNextFragment(Fragment fragment)
    {
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
        transaction.replace(R.id.contactContect,fragment);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The key must match the one read in onRestoreInstanceState.
        outState.putBoolean("isCurrentShowClass",isCurrentShowClass);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        isCurrentShowClass=savedInstanceState.getBoolean("isCurrentShowClass");
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId()==R.id.colleagueBtn)
        {
            if (!isleft)
            {
                // Slides from width/2 back to 0, and setFillAfter leaves the indicator on the
                // left.
                animImg.startAnimation(leftanimation);
                isleft=isleft?false:true;
            }

            // Replaces only when the class list is showing, so tapping the colleague button again
            // does not recreate its fragment.
            if (isCurrentShowClass){
                isCurrentShowClass=false;
                jumpToNextFragment(new ContactsColleagueFragment());
            }

        }
        else if(v.getId()==R.id.classBtn)
        {
            if (isleft)
            {
                ZBLog.e("isleft= ",""+isleft);
                animImg.startAnimation(rightanimation);
                isleft=isleft?false:true;
            }
            // Same guard as the colleague branch, so the class fragment is created only when
            // switching to it.
            if (!isCurrentShowClass){
                isCurrentShowClass=true;
                jumpToNextFragment(new ContactsClassFragment());
            }

        }
    }
    /**
     * Builds the two 500 ms slides between offsets 0 and width/2. For example, at 720 pixels wide
     * the right slide moves 0→360 and the left slide moves 360→0.
     */
    public void inntAnim()
    {
        DisplayMetrics metrics=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width=metrics.widthPixels;
        leftanimation=new TranslateAnimation(width/2,0,0,0);
        leftanimation.setDuration(500);
        leftanimation.setFillAfter(true);

        rightanimation =new TranslateAnimation(0,width/2,0,0);
        rightanimation.setDuration(500);
        rightanimation.setFillAfter(true);

    }
}
