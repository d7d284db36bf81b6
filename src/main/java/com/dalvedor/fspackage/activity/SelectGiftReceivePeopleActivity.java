/*
 * Lets the user pick a gift receiver from one of two fragments in the same container, switched by
 * a two-segment control. The friend fragment is added on first creation. The contact fragment is
 * created up front but added only on the first switch to it. After that, switching hides one
 * fragment and shows the other, so each fragment keeps its state. Fragments are looked up by their
 * class-name tag, so a recreated activity reuses the ones the fragment manager restored.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.fragment.GiftContactFragment;
import com.dalvedor.fspackage.fragment.GiftFriendFragment;
import com.dalvedor.fspackage.utils.NotRadiusSegmentedGroup;

public class SelectGiftReceivePeopleActivity extends BaseSunshineActivity implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * True while the friend fragment is the one shown; it starts true because the friend segment
     * is checked at creation.
     */
    private boolean isLeft = true;
    private NotRadiusSegmentedGroup segmentedGroup;
    private Fragment friendFragment, contactFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_select_gift_receive);
        segmentedGroup = (NotRadiusSegmentedGroup) findViewById(R.id.segmentGroup);
        segmentedGroup.setTintColor(getResources().getColor(R.color.app_dark_bg),
                getResources().getColor(R.color.dark_title_text_color));
        // The segment is checked before the listener is attached, so this initial selection does
        // not trigger a fragment switch.
        segmentedGroup.check(R.id.friend);
        segmentedGroup.setOnCheckedChangeListener(this);

        // The tag lookup returns the fragment restored after recreation, which prevents a second
        // copy from being added.
        friendFragment = getSupportFragmentManager()
                .findFragmentByTag(GiftFriendFragment.class.getName());
        contactFragment = getSupportFragmentManager()
                .findFragmentByTag(GiftContactFragment.class.getName());
        // The contact fragment is created here but not added; jumpToNextFragment adds it on the
        // first switch.
        if (contactFragment == null) {
            contactFragment = new GiftContactFragment();
        }
        if (friendFragment == null) {
            friendFragment = new GiftFriendFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, friendFragment, GiftFriendFragment.class.getName())
                    .commit();
        }

    }

    private void initActionBar() {
        navTitleText.setText("选择接收人");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        segmentedGroup.updateBackground();
        switch (checkedId) {
            case R.id.friend:
                // Reselecting the segment that is already shown does nothing; a real switch flips
                // isLeft.
                if (!isLeft) {
                    jumpToNextFragment(contactFragment, friendFragment);
                    isLeft = isLeft ? false : true;
                }
                break;
            case R.id.contact:
                if (isLeft) {
                    jumpToNextFragment(friendFragment, contactFragment);
                    isLeft = isLeft ? false : true;
                }
                break;
            default:
                break;
        }
    }

    public void jumpToNextFragment(Fragment from, Fragment to) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The first time, the target fragment is added with its class-name tag, the same tag
        // onCreate looks up; after that, show is enough.
        if (!to.isAdded()) {
            ft.hide(from).add(R.id.container, to, to.getClass().getName()).commit();
        } else {
            ft.hide(from).show(to).commit();
        }
    }
}
