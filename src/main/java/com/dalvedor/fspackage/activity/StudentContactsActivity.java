/*
 * Hosts StudentContactsFragment in R.id.contentLayout under an action bar whose back button
 * finishes the activity with a slide-out animation.
 */
package com.dalvedor.fspackage.activity;

import android.os.Bundle;
import android.view.View;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.fragment.StudentContactsFragment;

public class StudentContactsActivity extends BaseSunshineActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_contacts);
        initActionBar();
        StudentContactsFragment contactsFragment = new StudentContactsFragment();
        // replace swaps out any fragment already in contentLayout for the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, contactsFragment).commit();
    }

    private void initActionBar() {
        navTitleText.setText("通讯录");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentContactsActivity.this.finish();
                StudentContactsActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }
}
